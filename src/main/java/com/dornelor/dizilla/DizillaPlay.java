/*
 * Resolves a playable video stream for one episode through three chained HTTP requests, then opens
 * the player. onCreate reads the title and page URL from the Intent and calls fetchPage. Its
 * success handler finds the embed iframe and calls fetchEmbed, whose success handler finds a JSON
 * path and calls fetchStreamAndPlay. That method picks a file by quality label and starts
 * PlayerActivity. Each step hands its result to the next through the embedUrl and jsonUrl fields,
 * so a later step starts only after the earlier one has stored a value. A failed request or a
 * missing match ends the chain with a data error toast.
 */
package com.dornelor.dizilla;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dornelor.pro.PlayerActivity;
import com.dornelor.pro.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.security.Security;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.conscrypt.Conscrypt;

public class DizillaPlay extends AppCompatActivity {

    ProgressBar progressBar;
    /**
     * title is only passed on to the player as channelName. embedUrl and jsonUrl stay null until
     * fetchPage and fetchEmbed set them, and their null checks decide whether the chain continues.
     */
    String title, embedUrl, pageUrl, jsonUrl ;


    /**
     * Sends browser-like headers (a fixed User-Agent, an Accept-Language list, a fixed Referer and
     * no-cache) and shows the spinner once the request starts.
     */
    private void fetchPage() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:73.0) Gecko/20100101 Firefox/73.0");
        client.addHeader("accept-language", "tr-TR,tr;q=0.9,en-US;q=0.8,en;q=0.7,la;q=0.6,de;q=0.5,zh-CN;q=0.4,zh-TW;q=0.3,zh;q=0.2");
        client.addHeader("Referer", "https://dizilla.net/");
        client.addHeader("upgrade-insecure-requests", "1");
        client.addHeader("Cache-Control", "no-cache");

        client.get(pageUrl.replace("\\/","/"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Both a failed request and the no-match case below call this handler, the latter
                // with a null error, so both show the same toast while the spinner stays visible.
                Toast.makeText(DizillaPlay.this.getApplicationContext(), DizillaPlay.this.getString(R.string.data_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                DizillaPlay.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The iframe src is protocol-relative, so "https:" is prefixed. If several iframes
                // match, the last one wins. If none match, the page is reported like a failed
                // request.
                Matcher matcher = Pattern.compile("position:relative;\">\\s+<iframe src=\"(.*?)\"").matcher(new String(responseBody));
                while (matcher.find()) {
                    embedUrl = "https:" + matcher.group(1);
                }
                if (embedUrl != null) fetchEmbed(); else onFailure(statusCode, headers, responseBody, null);
            }
        });
    }

    /**
     * Requests the embed page found by fetchPage, using the same User-Agent and Referer. Unlike
     * fetchPage, its onStart leaves the spinner as it is.
     */
    private void fetchEmbed() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:73.0) Gecko/20100101 Firefox/73.0");
        client.addHeader("Referer", "https://dizilla.net/");
        client.addHeader("Cache-Control", "no-cache");
        client.get(embedUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(DizillaPlay.this.getApplicationContext(), DizillaPlay.this.getString(R.string.data_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The JSON path is taken from the getJSON call that follows "var Expire = false;".
                // It is relative, so the host is prefixed below. The last match wins; with no
                // match the page is reported like a failed request.
                Matcher matcher = Pattern.compile("var\\s+Expire\\s+=\\s+false;\\s+\\$.getJSON\\(\\'(.*?)\\'").matcher(new String(responseBody));
                while (matcher.find()) {
                    // The dizilla.files.base system property can replace the host part; otherwise
                    // the default base is used. For example, a captured "/a.json" becomes the base
                    // followed by "/a.json".
                    jsonUrl = System.getProperty("dizilla.files.base", "https://filese.me") + matcher.group(1);
                }
                if (jsonUrl != null) fetchStreamAndPlay(); else onFailure(statusCode, headers, responseBody, null);
            }
        });
    }

    /**
     * Fetches the JSON located by fetchEmbed, picks one stream file from it and hands that file to
     * the player screen.
     */
    private void fetchStreamAndPlay() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:73.0) Gecko/20100101 Firefox/73.0");
        client.addHeader("Referer", "https://dizilla.net/");
        client.addHeader("Cache-Control", "no-cache");
        client.get(jsonUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(DizillaPlay.this.getApplicationContext(), DizillaPlay.this.getString(R.string.data_error), Toast.LENGTH_LONG).show();
            }


            @Override
            public void onStart() {
                super.onStart();
                // Only logs a string resource when the request begins; nothing on screen changes.
                Log.d("data_cek", DizillaPlay.this.getString(R.string.data_cek));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The spinner is hidden as soon as a body arrives, whichever branch below is then
                // taken.
                progressBar.setVisibility(View.GONE);
                String data = new String(responseBody);
                // Prefer 720p, then 360p, then 1080p
                Matcher matcher720p = Pattern.compile("label\":\"720p\",\"file\":\"(.*?)\"").matcher(data);
                // Only the first entry with this label is used. Its file value has escaped slashes
                // undone before it becomes the player URL.
                if (matcher720p.find()) {
                    data = matcher720p.group(1).replace("\\/","/");
                    Intent intent = new Intent(DizillaPlay.this.getApplicationContext(), PlayerActivity.class);
                    // The streamUrl extra carries fixed text. The chosen URL goes as the ExoUrl
                    // extra and as the Intent data, together with the header values the player
                    // should send.
                    intent.putExtra("streamUrl", "EstreamUrl");
                    intent.putExtra("istekYap", "dizilla.net");
                    intent.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:73.0) Gecko/20100101 Firefox/73.0");
                    intent.putExtra("referer", "https://dizilla.net/");
                    intent.putExtra("channelName", DizillaPlay.this.title);
                    intent.putExtra("ExoUrl", data);
                    intent.putExtra("prefer_extension_decoders", false);
                    intent.putExtra("abr_algorithm", "default");
                    intent.setData(Uri.parse(data));
                    intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                    DizillaPlay.this.startActivity(intent);
                }

                else
                {
                    // Reached only when no 720p entry exists. This branch and the 1080p branch
                    // build the same Intent as above, each with its own URL.
                    Matcher matcher360p = Pattern.compile("label\":\"360p\",\"file\":\"(.*?)\"").matcher(data);
                    if (matcher360p.find()) {
                        data = matcher360p.group(1).replace("\\/","/");
                        Intent intent = new Intent(DizillaPlay.this.getApplicationContext(), PlayerActivity.class);
                        intent.putExtra("streamUrl", "EstreamUrl");
                        intent.putExtra("istekYap", "dizilla.net");
                        intent.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:73.0) Gecko/20100101 Firefox/73.0");
                        intent.putExtra("referer", "https://dizilla.net/");
                        intent.putExtra("channelName", DizillaPlay.this.title);
                        intent.putExtra("ExoUrl", data);
                        intent.putExtra("prefer_extension_decoders", false);
                        intent.putExtra("abr_algorithm", "default");
                        intent.setData(Uri.parse(data));
                        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                        DizillaPlay.this.startActivity(intent);
                    }

                    else
                    {
                        Matcher matcher1080p = Pattern.compile("label\":\"1080p\",\"file\":\"(.*?)\"").matcher(data);
                        if (matcher1080p.find()) {
                            data = matcher1080p.group(1).replace("\\/","/");
                            Intent intent = new Intent(DizillaPlay.this.getApplicationContext(), PlayerActivity.class);
                            intent.putExtra("streamUrl", "EstreamUrl");
                            intent.putExtra("istekYap", "dizilla.net");
                            intent.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:73.0) Gecko/20100101 Firefox/73.0");
                            intent.putExtra("referer", "https://dizilla.net/");
                            intent.putExtra("channelName", DizillaPlay.this.title);
                            intent.putExtra("ExoUrl", data);
                            intent.putExtra("prefer_extension_decoders", false);
                            intent.putExtra("abr_algorithm", "default");
                            intent.setData(Uri.parse(data));
                            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                            DizillaPlay.this.startActivity(intent);
                        }
                        else {
                            // If none of the three labels is present, the chain ends here with the
                            // toast and no player is started.
                            Toast.makeText(DizillaPlay.this.getApplicationContext(), DizillaPlay.this.getString(R.string.data_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made full screen before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dizilla_play);


        // Puts Conscrypt first among security providers before the first request of the chain is
        // sent.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        progressBar = findViewById(R.id.progressBar);
        // Both a_name and a_url are required. If the Intent has no extras at all, getExtras
        // returns null and this line throws.
        title = getIntent().getExtras().getString("a_name");
        pageUrl = getIntent().getExtras().getString("a_url");
        fetchPage();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app, for example by pressing Home, is handled like Back, so this screen
        // closes instead of staying in the background.
        onBackPressed();
    }
}
