package com.dornelor.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.security.Security;
import java.util.ArrayList;

import adapters.SearchResultAdapter;
import models.SeriesItem;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONObject;

import util.ApiClient;
import util.AppInitializer;
import util.DeviceGate;
import util.EndlessScrollListener;

/**
 * The series related to a post (extra "postId", and "postCatId" where a caller gives one; SeriesDetails doesn't), in
 * RelatedAllMovie's pattern: get_related_post with type "series" and page, a three-column grid whose load-more footer
 * (view type 0) spans the row, the not-found view for a reply item with "status", and a click opens SeriesDetails.
 */
public class RelatedAllSeriesActivity extends AppCompatActivity {
    private final ArrayList<SeriesItem> series = new ArrayList<>();
    private SearchResultAdapter adapter;
    private RecyclerView recyclerView;
    private View progressBar;
    private View notFoundLayout;
    private String postId, postCatId;
    private final int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_related);
        AppInitializer.init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.related_series));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        postId = getIntent().getStringExtra("postId");
        postCatId = getIntent().getStringExtra("postCatId");
        notFoundLayout = findViewById(R.id.lyt_not_found);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0 ? 3 : 1;
            }
        });
        if (DeviceGate.passes(this)) {
            loadRelatedSeries();
        }
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (adapter != null) adapter.hideLoading();
            }
        });
    }

    private void loadRelatedSeries() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        JsonObject params = new JsonObject();
        params.addProperty("method_name", "get_related_post");
        params.addProperty("post_id", postId);
        params.addProperty("type", "series");
        params.addProperty("cat_id", postCatId);
        params.addProperty("page", page);
        ApiClient.post(this, params, this::showResults);
    }

    private void showResults(JSONArray data) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (data == null) {
            notFoundLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            if (object != null && !object.has("status")) {
                SeriesItem item = new SeriesItem();
                item.setId(object.optString("id"));
                item.setSeriesName(object.optString("series_name"));
                item.setSeriesPoster(object.optString("series_poster"));
                series.add(item);
            }
        }
        if (series.isEmpty()) {
            notFoundLayout.setVisibility(View.VISIBLE);
            if (adapter != null) adapter.hideLoading();
            return;
        }
        notFoundLayout.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new SearchResultAdapter(this, series);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        adapter.setOnItemClickListener(this::openSeriesDetails);
    }

    private void openSeriesDetails(int position) {
        Intent intent = new Intent(this, SeriesDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Id", series.get(position).getId());
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
