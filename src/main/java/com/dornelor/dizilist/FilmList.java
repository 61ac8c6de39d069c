/*
 * Fetches a page from a URL passed in the launching intent, pulls name/url pairs out of the
 * response text with a regex and lists them in a RecyclerView. onCreate reads the extras and finds
 * the views, then calls loadFilms, which shows the progress bar and queues an OkHttp request. The
 * callback runs off the UI thread, appends matches to the shared films list, then posts showFilms
 * to the UI thread to swap the spinner for the list.
 */
package com.dornelor.dizilist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.conscrypt.Conscrypt;

public class FilmList extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<FilmItem> films;
    String streamUrl;
    String userAgent;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dizilla_list);
        // Position 1 makes Conscrypt the preferred provider for TLS connections opened after this
        // call.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        Intent intent = getIntent();
        streamUrl = intent.getStringExtra("streamUrl");
        intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        intent.getStringExtra("referer");


        // The callback appends to this list, so it must exist before loadFilms runs.
        films = new ArrayList<>();

        recyclerView = findViewById(R.id.recyclerviewid);

        progressBar = findViewById(R.id.progressBar);

        // loadFilms uses progressBar and recyclerView, so both must be found first.
        loadFilms();
    }

    private void showFilms(List<FilmItem> filmLists){

       FilmAdapter adapter = new FilmAdapter(this,filmLists);
       recyclerView.setLayoutManager(new LinearLayoutManager(this));
       recyclerView.setAdapter(adapter);

       progressBar.setVisibility(View.GONE);
       recyclerView.setVisibility(View.VISIBLE);
    }

    public void loadFilms(){

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        OkHttpClient client = new OkHttpClient.Builder().build();
        Request.Builder builder = new Request.Builder();
        // OkHttp throws here on a null or non-http(s) URL, on the UI thread.
        builder.url(streamUrl);

        builder.addHeader("User-Agent", userAgent );
        builder.addHeader("accept-language","tr-TR,tr;q=0.9,en-US;q=0.8,en;q=0.7,la;q=0.6,de;q=0.5,zh-CN;q=0.4,zh-TW;q=0.3,zh;q=0.2");
        builder.addHeader("upgrade-insecure-requests","1");
        builder.addHeader("Cache-Control","no-cache");
        builder.get();

        // enqueue runs the callback on an OkHttp worker thread, so all view work goes through
        // runOnUiThread.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call shows the data error and the (empty) list, as a parse error does.
                call.cancel();
                runOnUiThread(() -> showDataError());
                runOnUiThread(() -> updateFilmList());
            }
            void showDataError(){
                Toast.makeText(getApplicationContext(), getString(R.string.data_error), Toast.LENGTH_LONG).show();
            }
            void updateFilmList(){
                showFilms(films);
            }
            @Override
            public void onResponse(Call call, Response response) {
                try{
                    String resp = response.body().string();

                    // Extracts the "name" / "url" pairs from the response
                    String paternAd= "name\":\\s+\"(.*?)\",\\s+\"url\":\\s+\"(.*?)\"";

                    Pattern adPattern = Pattern.compile(paternAd);
                    Matcher adMatcher = adPattern.matcher(resp);
                    while (adMatcher.find()){
                        FilmItem item = new FilmItem();
                        item.setName(adMatcher.group(1));
                        item.setUrl(adMatcher.group(2));

                        films.add(item);
                    } }
                catch(Exception exception){
                    exception.printStackTrace();
                    // Items matched before the exception stay in films and are still shown.
                    runOnUiThread(() -> showDataError());
                }
                // Data loaded, update the list on the UI thread
                runOnUiThread(() -> updateFilmList());
            }
        });
    }
}
