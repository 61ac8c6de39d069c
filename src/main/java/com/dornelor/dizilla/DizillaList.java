/*
 * Loads the season list for one show and displays it. onCreate takes the page URL and User-Agent
 * from the launching Intent, then calls loadSeasons, which shows the spinner and fetches the page
 * asynchronously with OkHttp. The response callback runs on a background thread. It pulls season
 * names and URLs out of the page's JSON-LD block into the shared items list. It then passes that
 * list to showItems on the UI thread, which replaces the spinner with the RecyclerView.
 */
package com.dornelor.dizilla;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.conscrypt.Conscrypt;
import org.json.JSONObject;

public class DizillaList extends AppCompatActivity {

    /**
     * These are filled from Intent extras in onCreate; the request below reads only streamUrl and
     * userAgent.
     */
    String streamUrl, istekYap, userAgent, referer;
    /**
     * Created empty in onCreate before loadSeasons runs, appended to on the OkHttp callback
     * thread, then handed to the UI thread for display.
     */
    private List<DizillaItem> items;
    private RecyclerView recyclerView;
    /**
     * These hold the most recently matched season while each DizillaItem is built.
     */
    String seasonUrl;
    String seasonName;
    ProgressBar progressBar;

    /**
     * A new adapter is built on every call, so the list shows whatever items holds at that moment,
     * which may be nothing.
     */
    private void showItems(List<DizillaItem> items) {
        DizillaAdapter dizillaAdapter = new DizillaAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(dizillaAdapter);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void loadSeasons(){
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // insertProviderAt returns -1 and changes nothing if a provider with the same name is
        // already installed, so repeated loads keep the existing order.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(streamUrl);
        builder.addHeader("User-Agent", userAgent);
        builder.addHeader("Cache-Control", "no-cache");
        builder.get();
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String html = response.body().string();
                try {
                    // Season names and URLs are read from the page's JSON-LD block
                    Pattern ldJsonPattern = Pattern.compile("<script type=\"application\\/ld\\+json\">(.*?)<\\/script>");
                    // Without DOTALL, '.' does not match line breaks, so only a block written on
                    // one line can match, and only the first such block is used.
                    Matcher ldJsonMatcher = ldJsonPattern.matcher(html);
                    if (ldJsonMatcher.find()) {
                        JSONObject json = new JSONObject(ldJsonMatcher.group(1));
                        Pattern namePattern = Pattern.compile("name\":\"(.*?)\"");
                        // getString turns the containsSeason value into its JSON text. The two
                        // regexes scan that text for name and url values instead of walking the
                        // parsed structure.
                        Matcher nameMatcher = namePattern.matcher(json.getString("containsSeason"));

                        Pattern urlPattern = Pattern.compile("url\":\"(.*?)\"");
                        Matcher urlMatcher = urlPattern.matcher(json.getString("containsSeason"));

                        // The non-short-circuit | advances both matchers on every pass, so the nth
                        // name is paired with the nth URL. The loop goes on while either matcher
                        // still finds a match. If one has run out, its group call throws, and the
                        // catch below ends parsing while keeping the items already added.
                        while (nameMatcher.find() | urlMatcher.find()) {
                            // Each pattern has exactly one group, so each of these loops runs once
                            // and takes that captured value.
                            for ( int group = 1; group <= nameMatcher.groupCount(); group++) {
                                 seasonName = nameMatcher.group(group);
                            }
                            for ( int group = 1; group <= urlMatcher.groupCount(); group++) {
                                 seasonUrl = urlMatcher.group(group);
                            }
                            DizillaItem item = new DizillaItem();

                            item.setName(seasonName);
                            item.setUrl(seasonUrl);
                            items.add(item);
                        }
                    }
                    else
                    {
                        Log.d("HATA","HATA");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("HATA","HATA");
                }

                // This runs after parsing succeeds or fails, so the spinner gives way to the list
                // even when no season was found.
                runOnUiThread(() -> showItems(items));
            }

            @Override
            public void onFailure(Call call, IOException iOException) {
                // A failed request still calls showItems, so the spinner is cleared and the list,
                // normally empty here, is shown under the toast.
                call.cancel();
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.data_error), Toast.LENGTH_LONG).show();
                    showItems(items);
                });
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dizilla_list);
        Intent intent = getIntent();
        streamUrl = intent.getStringExtra("streamUrl");
        istekYap = intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        referer = intent.getStringExtra("referer");
        // Must exist before loadSeasons runs, because its callback appends to it.
        this.items=new ArrayList<>();
        this.recyclerView = findViewById(R.id.recyclerviewid);
        this.progressBar = findViewById(R.id.progressBar);
        loadSeasons();
    }

}
