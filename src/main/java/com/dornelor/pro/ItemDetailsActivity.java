package com.dornelor.pro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.security.Security;

import k2.DefaultPlayerFragment;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONObject;

import util.ApiClient;
import util.AppInitializer;
import util.DeviceGate;

/**
 * The plainest form of a details screen beside SeriesDetails, for one item of the single-endpoint API opened with
 * the extra "Id": after the device gate it fetches the item by its id, shows its title, and puts the shared player
 * fragment (k2.DefaultPlayerFragment: the poster until it plays) into R.id.playerView to play its stream. A reply
 * item with "status" shows the not-found view. MovieDetails and TVDetails name the method and the fields.
 */
public abstract class ItemDetailsActivity extends AppCompatActivity {
    /** method_name, the id parameter, and the title, poster and stream fields of the reply item. */
    protected abstract String[] api();

    private TextView title;
    private View progressBar;
    private View notFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);
        AppInitializer.init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        title = findViewById(R.id.textTitle);
        progressBar = findViewById(R.id.progressBar);
        notFound = findViewById(R.id.lyt_not_found);
        if (DeviceGate.passes(this)) {
            load(getIntent().getStringExtra("Id"));
        }
    }

    private void load(String id) {
        String[] api = api();
        progressBar.setVisibility(View.VISIBLE);
        JsonObject params = new JsonObject();
        params.addProperty("method_name", api[0]);
        params.addProperty(api[1], id);
        ApiClient.post(this, params, this::show);
    }

    private void show(JSONArray data) {
        progressBar.setVisibility(View.GONE);
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (data == null) {
            notFound.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject item = data.optJSONObject(0);
        if (item == null || item.has("status")) {
            notFound.setVisibility(View.VISIBLE);
            return;
        }
        String[] api = api();
        title.setText(item.optString(api[2]));
        setTitle(item.optString(api[2]));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.playerView, DefaultPlayerFragment.newInstance(item.optString(api[4]), item.optString(api[3]), false))
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
