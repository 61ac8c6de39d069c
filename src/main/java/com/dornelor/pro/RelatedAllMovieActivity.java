/*
 * Shows a three-column grid of movies related to one post, fetched from an encrypted API. onCreate
 * reads the post and category ids from the launching intent, then runs a chain of device checks:
 * root, system proxy, modified APK and three VPN tests. Any hit shows a dialog that cannot be
 * dismissed, and its OK button ends the process; only when every check passes and a network is
 * available does it call loadRelatedMovies. That method posts a Base64 body with a fresh random
 * key, decrypts the reply twice with that key and fills the shared movies list. On a transport
 * failure or non-success status it retries once through loadRelatedMoviesViaProxy, whose own
 * failure shows an error instead, and both paths end in updateMovieList, which hides the spinner
 * and builds or refreshes the adapter on the UI thread.
 */
package com.dornelor.pro;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import adapter.MovieAdapter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;

import model.Movie;

import util.AesCipher;
import util.AppConstants;
import util.AppInitializer;
import util.Base64Util;
import util.EndlessScrollListener;
import util.SecurityChecker;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the fetched movies in one list that the network callbacks append to and the adapter
 * displays by reference.
 */
public class RelatedAllMovieActivity extends AppCompatActivity {

    /**
     * Both come from intent extras and go unchanged into every request body as post_id and cat_id;
     * a missing extra is null, and Gson's addProperty then writes a JSON null for that property.
     */
    String postId, postCatId;

    /**
     * Created once in onCreate and only appended to; the adapter is built over this same list, so
     * notifyDataSetChanged is enough to show new items.
     */
    ArrayList<Movie> movies;

    public RecyclerView recyclerView;

    /**
     * Null until the first non-empty result reaches refreshAdapter, which is why the network
     * callbacks null-check it before hiding the loading row.
     */
    MovieAdapter adapter;
    private LinearLayout notFoundLayout;
    private ProgressBar progressBar;
    /**
     * True until refreshAdapter creates the adapter; after that, refreshes reuse the existing
     * adapter.
     */
    boolean firstLoad = true;
    boolean loadingMore = false;

    /**
     * Sent as the page property in each request; nothing in this class changes it, so every
     * request asks for page 1.
     */
    private int page = 1;

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_related);

        AppInitializer.init(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.related_movie));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Puts Conscrypt first in the process-wide JCA provider list, so later provider lookups
        // prefer it; if a provider with the same name is already installed, insertProviderAt
        // returns -1 and changes nothing, so recreating the activity is harmless.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        Intent intent = getIntent();
        postId = intent.getStringExtra("postId");
        postCatId = intent.getStringExtra("postCatId");

        movies = new ArrayList<>();

        notFoundLayout = findViewById(R.id.lyt_not_found);
        progressBar = findViewById(R.id.progressBar);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns; the span lookup below lets some rows take the full width.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 0 span all 3 columns as a full-width row, and every other
                // type fills one cell; RecyclerView only asks for spans once it has an adapter,
                // which refreshAdapter assigns.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 3;
                    default:
                        return 1;
                }

            }
        });

        // system proxy settings must match the expected value
        String proxySetting =  System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROPERTY_SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        // The proxySetting string above is never null: System.getProperty returns null for an
        // unset property and string concatenation renders it as the text null, so the equals check
        // below cannot throw.
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());
        // Root is tested first and wins; only on an unrooted device are proxy, APK and the VPN
        // tests checked in turn, and the first hit picks the dialog and skips the rest.
        if (SecurityChecker.isRooted(getApplicationContext())) {
            // device is rooted
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.root_yasak_baslik));
            adb.setIcon(R.mipmap.ic_launcher);
            // Not cancelable, so back or an outside tap cannot dismiss it; the only way out is OK,
            // whose System.exit(0) ends the whole process, not just this activity.
            adb.setCancelable(false);
            adb.setMessage(getString(R.string.root_yasak));
            adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    System.exit(0);
                }
            });
            adb.create().show();
        }else {
            // device is not rooted
            if (proxySetting.equals(AppConstants.NO_PROXY_VALUE)) {
                // This is the only check that uses the SecurityChecker instance created above; the
                // others are static calls.
                if (securityChecker.isApkModified()) {
                    //insecure
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.apk_yasak_baslik));
                    adb.setIcon(R.mipmap.ic_launcher);
                    adb.setCancelable(false);
                    // The message comes from a static field on SecurityChecker rather than from a
                    // string resource.
                    adb.setMessage(SecurityChecker.apkWarning);
                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            System.exit(0);
                        }
                    });
                    adb.create().show();
                } else {
                    // Three separate VPN tests run in sequence, and each leads to the same dialog;
                    // loading starts only if none of them reports a VPN.
                    if (SecurityChecker.isVpnActive(getApplicationContext())) {
                        //found vpn
                        AlertDialog.Builder adb = new AlertDialog.Builder(this);
                        adb.setTitle(getString(R.string.vpn_yasak_baslik));
                        adb.setIcon(R.mipmap.ic_launcher);
                        adb.setCancelable(false);
                        adb.setMessage(getString(R.string.vpn_yasak));
                        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                System.exit(0);
                            }
                        });
                        adb.create().show();
                    } else {
                        if (SecurityChecker.isVpnInterfaceUp()) {
                            //found vpn
                            AlertDialog.Builder adb =new AlertDialog.Builder(this);
                            adb.setTitle(getString(R.string.vpn_yasak_baslik));
                            adb.setIcon(R.mipmap.ic_launcher);
                            adb.setCancelable(false);
                            adb.setMessage(getString(R.string.vpn_yasak));
                            adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    System.exit(0);
                                }
                            });
                            adb.create().show();
                        } else {
                            if (SecurityChecker.isVpnRouteActive()) {
                                //found vpn
                                AlertDialog.Builder adb =new AlertDialog.Builder(this);
                                adb.setTitle(getString(R.string.vpn_yasak_baslik));
                                adb.setIcon(R.mipmap.ic_launcher);
                                adb.setCancelable(false);
                                adb.setMessage(getString(R.string.vpn_yasak));
                                adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        System.exit(0);
                                    }
                                });
                                adb.create().show();
                            } else {
                                // This is the only place where loading starts; with no network, a
                                // short toast is shown and no request or retry is made.
                                if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                                    loadRelatedMovies();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } else {
                //insecure
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(getString(R.string.proxy_yasak_baslik));
                adb.setIcon(R.mipmap.ic_launcher);
                adb.setCancelable(false);
                adb.setMessage(getString(R.string.proxy_yasak));
                adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        System.exit(0);
                    }
                });
                adb.create().show();
            }
        }

        // Attached on every path through the checks above, including after a blocking dialog was
        // shown.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            private void resetAdapter() {
                adapter.hideLoading();
            }

            // Reaching the end of the list only hides the adapter's loading row, posted to the UI
            // thread; no further page is fetched from here.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetAdapter();
                    }
                });
            }
        });
    }

    /**
     * Sends the request with enqueue, so the method returns at once and the result arrives in the
     * callback on an OkHttp worker thread.
     */
    public void loadRelatedMovies() {

        // setLoading posts its work to the UI thread, so it can be called from any thread; true
        // shows the spinner and hides both the list and the not-found view.
        setLoading(true);

        String keyChars = AppConstants.KEY_CHARS_START + AppConstants.KEY_CHARS_MIDDLE + AppConstants.KEY_CHARS_END;

        // random per-request key, sent in the headers and used to decrypt the reply
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        // Each of the 16 characters is drawn uniformly from the concatenated alphabet; because the
        // key is new per call and captured by this callback, only this callback can decrypt its
        // own reply.
        for (int i = 0; i < 16; i++) {
            sb.append(keyChars.charAt(random.nextInt(keyChars.length())));
        }
        final String key = sb.toString();

        // Connections to PIN_HOST succeed only if the server chain contains a key whose hash
        // matches PIN_HASH; a mismatch fails the call into onFailure, which leads to the proxy
        // retry.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(AppConstants.PIN_HOST, AppConstants.PIN_HASH)
                .build();

        final MediaType mediaType
                = MediaType.parse(AppConstants.MEDIA_TYPE);

        Gson gson = new Gson();
        // The request JSON starts from whatever fields Gson serializes from a fresh Base64Util
        // instance, and the five request properties are then added to it.
        JsonObject object = (JsonObject) gson.toJsonTree(new Base64Util());

        object.addProperty("method_name", "get_related_post");
        object.addProperty("post_id", postId);
        object.addProperty("type", "movie");
        object.addProperty("cat_id", postCatId);
        // page is written as a JSON number; the other four values are strings.
        object.addProperty("page", page);

        // The body is BODY_PREFIX followed by the Base64 form of the JSON text.
        RequestBody body = RequestBody
                .create(mediaType, AppConstants.BODY_PREFIX + Base64Util.encode(object.toString()));

        // A new client is built for each call with the pinner and no proxy.
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).build();

        // The later post(body) replaces get(), so the request goes out as a POST; the same key is
        // sent under both key headers.
        Request.Builder builder = new Request
                .Builder()
                .get()
                .url(AppConstants.API_URL)
                .addHeader(AppConstants.KEY_HEADER_PRIMARY, key)
                .addHeader(AppConstants.KEY_HEADER_SECONDARY, key)
                .addHeader(AppConstants.CLIENT_HEADER, AppConstants.CLIENT_HEADER_VALUE)
                .post(body);

        Request request = builder.build();
        Call call = client.newCall(request);
        // Callbacks run on an OkHttp worker thread, so every view change inside them is posted
        // with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call r, IOException arg1) {
                // On a transport error or pin mismatch, the direct attempt is dropped and exactly
                // one attempt through the proxy follows.
                r.cancel();
                loadRelatedMoviesViaProxy();
            }

            // The null check matters on the first load, when no adapter exists yet.
            private void resetAdapter() {
                if (adapter != null) {
                    adapter.hideLoading();
                }
            }

            @Override
            public void onResponse(Call mCall, Response response) throws IOException {
                // Non-2xx codes take the else branch and fall back to the proxy; only 2xx replies
                // are decrypted.
                if (response.isSuccessful()) {

                    // the reply is encrypted twice with the request key
                    String JsonOne = AesCipher.decrypt(key, response.body().string());
                    // The first pass yields another ciphertext, which is decrypted again; string()
                    // above has already read and closed the body, so it cannot be read twice.
                    String JsonFin = AesCipher.decrypt(key, JsonOne);

                    try {

                        JSONObject postObject = new JSONObject(JsonFin);
                        // A missing RESPONSE_ARRAY key throws JSONException, which the catch below
                        // handles.
                        JSONArray mainArray = postObject.getJSONArray(AppConstants.RESPONSE_ARRAY);

                        if (mainArray.length() > 0) {

                            for (int i = 0; i < mainArray.length(); i++) {
                                JSONObject object = mainArray.getJSONObject(i);

                                // An entry with a status key marks an empty result: it shows the
                                // not-found view and adds nothing, while every other entry must
                                // carry all five string fields.
                                if (object.has("status")) {

                                    runOnUiThread(() -> notFoundLayout.setVisibility(View.VISIBLE));

                                } else {

                                    Movie objItem = new Movie();
                                    // getString throws if a field is missing, which ends the loop
                                    // at that entry; movies added before it stay in the list.
                                    objItem.setId(object.getString("id"));
                                    objItem.setMovieTitle(object.getString("movie_title"));
                                    objItem.setMoviePoster(object.getString("movie_poster"));
                                    objItem.setLanguageName(object.getString("language_name"));
                                    objItem.setLanguageBackground(object.getString("language_background"));
                                    movies.add(objItem);

                                }
                            }

                        } else {

                            // For an empty array only the loading row is hidden; refreshAdapter
                            // then shows the not-found view if the list is still empty.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetAdapter();
                                }
                            });

                        }

                    } catch (JSONException e1) {
                        // Parse errors are only logged, and updateMovieList still runs below, so
                        // the spinner is cleared even when parsing fails.
                        e1.printStackTrace();
                    }

                    // Runs for every 2xx reply, whether or not any items were added.
                    updateMovieList();

                } else {
                    // Closing releases the unread response before the retry on a different client.
                    response.close();
                    loadRelatedMoviesViaProxy();

                }
            }

        });
    }

    /**
     * Sends the same request as loadRelatedMovies through the HTTP proxy from AppConstants; it
     * skips setLoading(true) because the spinner is still showing from the direct attempt.
     */
    public void loadRelatedMoviesViaProxy() {

        // parseInt throws NumberFormatException if PROXY_PORT is not a decimal integer, and that
        // exception would be raised on the direct attempt's callback thread that called this
        // method.
        Proxy myProxy = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(AppConstants.PROXY_HOST,
                        Integer.parseInt(AppConstants.PROXY_PORT)));

        String keyChars = AppConstants.KEY_CHARS_START + AppConstants.KEY_CHARS_MIDDLE + AppConstants.KEY_CHARS_END;

        // random per-request key, sent in the headers and used to decrypt the reply
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        // A fresh key is made, so the direct attempt's key cannot decrypt this reply.
        for (int i = 0; i < 16; i++) {
            sb.append(keyChars.charAt(random.nextInt(keyChars.length())));
        }
        final String key = sb.toString();

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(AppConstants.PIN_HOST, AppConstants.PIN_HASH)
                .build();

        final MediaType mediaType
                = MediaType.parse(AppConstants.MEDIA_TYPE);

        Gson gson = new Gson();
        JsonObject object = (JsonObject) gson.toJsonTree(new Base64Util());

        object.addProperty("method_name", "get_related_post");
        object.addProperty("post_id", postId);
        object.addProperty("type", "movie");
        object.addProperty("cat_id", postCatId);
        object.addProperty("page", page);

        RequestBody body = RequestBody
                .create(mediaType, AppConstants.BODY_PREFIX + Base64Util.encode(object.toString()));

        // Same pinning as the direct path, so the TLS session tunnelled through the proxy must
        // still present the pinned key.
        OkHttpClient client = new OkHttpClient.Builder().proxy(myProxy).certificatePinner(certificatePinner).build();

        Request.Builder builder = new Request
                .Builder()
                .get()
                .url(AppConstants.API_URL)
                .addHeader(AppConstants.KEY_HEADER_PRIMARY, key)
                .addHeader(AppConstants.KEY_HEADER_SECONDARY, key)
                .addHeader(AppConstants.CLIENT_HEADER, AppConstants.CLIENT_HEADER_VALUE)
                .post(body);

        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            private void resetAdapter() {
                if (adapter != null) {
                    adapter.hideLoading();
                }
            }

            // Touches views and shows a toast, so it must run on the UI thread; both error paths
            // here post it with runOnUiThread.
            private void showConnectionError() {
                notFoundLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call mCall, IOException e) {
                // A failure on the proxy path ends the chain: no further request is made from
                // here, and the user is told as for a failed reply.
                mCall.cancel();
                // Hides the spinner and shows the list view before the error view appears.
                setLoading(false);
                runOnUiThread(this::showConnectionError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Success handling mirrors the direct path; only the failure branch differs,
                // reporting an error instead of retrying.
                if (response.isSuccessful()) {

                    // the reply is encrypted twice with the request key
                    String JsonOne = AesCipher.decrypt(key, response.body().string());
                    String JsonFin = AesCipher.decrypt(key, JsonOne);

                    try {

                        JSONObject postObject = new JSONObject(JsonFin);
                        JSONArray mainArray = postObject.getJSONArray(AppConstants.RESPONSE_ARRAY);

                        if (mainArray.length() > 0) {

                            for (int i = 0; i < mainArray.length(); i++) {

                                JSONObject object = mainArray.getJSONObject(i);

                                if (object.has("status")) {

                                    runOnUiThread(() -> notFoundLayout.setVisibility(View.VISIBLE));

                                } else {

                                    Movie objItem = new Movie();
                                    objItem.setId(object.getString("id"));
                                    objItem.setMovieTitle(object.getString("movie_title"));
                                    objItem.setMoviePoster(object.getString("movie_poster"));
                                    objItem.setLanguageName(object.getString("language_name"));
                                    objItem.setLanguageBackground(object.getString("language_background"));
                                    movies.add(objItem);

                                }
                            }


                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetAdapter();
                                }
                            });

                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    updateMovieList();

                } else {
                    // A non-2xx reply through the proxy ends the chain the same way a transport
                    // failure does.
                    response.close();
                    setLoading(false);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConnectionError();
                        }
                    });
                }
            }

        });
    }

    /**
     * true shows only the spinner; false shows the list and hides the spinner but leaves the
     * not-found view unchanged, so refreshAdapter or showConnectionError decides it.
     */
    private void setLoading(final boolean loading) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if( loading ) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        onBackPressed();
    }

    /**
     * setLoading(false) is posted before refreshAdapter, and the main thread runs both posts in
     * order, so the list becomes visible first and is then filled.
     */
    private void updateMovieList() {
        setLoading( false );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               refreshAdapter();
            }
        });
    }

    /**
     * Looks up the id by adapter position in movies; CLEAR_TOP brings an existing
     * MovieDetailsActivity in the task to the front and removes the activities above it, instead
     * of stacking a second copy.
     */
    private void openMovieDetails(int position) {
        String movieId = movies.get(position).getId();
        Intent intent = new Intent(this, MovieDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Id", movieId);
        startActivity(intent);
    }

    private void refreshAdapter() {

        // An empty list shows the not-found view and creates no adapter, so firstLoad stays true
        // until items arrive.
        if (movies.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                // The adapter wraps the same movies list, so later appends appear after
                // notifyDataSetChanged.
                adapter = new MovieAdapter(RelatedAllMovieActivity.this, movies);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // The listener is set again on each refresh, replacing the previous one.
            adapter.setOnItemClickListener(new MovieAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openMovieDetails(position);
                }
            });
        }
    }

}
