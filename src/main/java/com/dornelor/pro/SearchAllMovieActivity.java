/*
 * Runs a movie title search screen. onCreate reads the query from the launching intent and sets up
 * a three-column grid. It starts a search only after a chain of device and network checks passes;
 * any failing check shows a non-cancelable dialog that exits the process. searchMovies posts an
 * encoded request with a fresh random key and a pinned certificate, and on a failed call or a
 * non-success reply it hands off to searchMoviesViaProxy, which sends the same request through an
 * HTTP proxy. Both paths decrypt the reply with their key and append the parsed entries to the
 * shared movies list on OkHttp's callback thread, then refreshResults moves to the UI thread to
 * hide the spinner and render the grid.
 */
package com.dornelor.pro;

import okhttp3.CertificatePinner;
import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import adapter.MovieAdapter;

import android.app.AlertDialog;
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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Random;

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
 * Holds the screen's state between onCreate and the asynchronous callbacks: the views, the query
 * and page sent with each request, the accumulated movie list and the adapter created on first
 * display.
 */
public class SearchAllMovieActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    /**
     * Query taken from the "search" intent extra in onCreate and sent as search_text; it is null
     * if the extra is absent.
     */
    String searchText;
    /**
     * Results accumulated across responses. Entries are only ever appended here, and the adapter
     * is built over this same list, so notifyDataSetChanged is enough to show new entries.
     */
    ArrayList<Movie> movies;
    public RecyclerView recyclerView;
    MovieAdapter adapter;
    /**
     * firstLoad decides in populateGrid between creating the adapter and notifying it; it is
     * cleared only once a non-empty result has been shown.
     */
    boolean firstLoad = true, loading = false;
    /**
     * Page number sent with every request; this class never changes it from 1.
     */
    private int page = 1;

    /**
     * Called from OkHttp callback threads. Both steps are posted to the UI thread, the spinner
     * change first, so the grid is filled after the progress bar is hidden.
     */
    private void refreshResults() {
        setLoadingVisibleOnUi(false);
        runOnUiThread(this::populateGrid);
    }

    /**
     * index is the adapter position reported by the click listener and must lie within movies.
     * CLEAR_TOP brings an existing details screen in the task to the front and closes the screens
     * above it, instead of stacking a second one.
     */
    private void openMovieDetails(int index) {
        Intent intent = new Intent(this, MovieDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Id", movies.get(index).getId());
        startActivity(intent);
    }

    /**
     * Must run on the UI thread. An empty list only shows the empty layout and leaves the adapter
     * untouched, so adapter stays null until the first non-empty result. The click listener is set
     * again on each non-empty call.
     */
    private void populateGrid() {
        if (movies.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                adapter = new MovieAdapter(this, movies);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            adapter.setOnItemClickListener(this::openMovieDetails);
        }
    }

    /**
     * Must run on the UI thread; background code goes through setLoadingVisibleOnUi. Hiding the
     * spinner restores the grid but leaves emptyLayout alone, so populateGrid or the error path
     * decides whether it shows.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a search and is called from onCreate once every check passes. It builds and enqueues
     * the request without blocking. The spinner stays up until a callback clears it, either
     * through refreshResults or through the proxy path's error handling.
     */
    public void searchMovies() {
        setLoadingVisibleOnUi(true);

        // Per-request random key, sent in the headers and used to decrypt the response
        String ranStr = AppConstants.KEY_CHARS_START + AppConstants.KEY_CHARS_MIDDLE + AppConstants.KEY_CHARS_END;
        StringBuilder randomString = new StringBuilder();
        Random rnd = new SecureRandom();
        // Each of the 16 characters is drawn on its own from the combined alphabet, using an index
        // in [0, length). Because SecureRandom makes the key differ per call, a reply can only be
        // decrypted with the key of the request that produced it.
        for (int i = 0; i < 16; i++) {
            randomString.append(ranStr.charAt(rnd.nextInt(ranStr.length())));
        }
        String ranStrOk = randomString.toString();

        // A TLS connection to PIN_HOST whose chain has no key matching PIN_HASH fails with an
        // IOException. That failure lands in onFailure below and so triggers the proxy retry.
        CertificatePinner pinner = new CertificatePinner.Builder()
                .add(AppConstants.PIN_HOST, AppConstants.PIN_HASH)
                .build();

        MediaType mediaType = MediaType.parse(AppConstants.MEDIA_TYPE);
        // Starts from the JSON form of a fresh Base64Util and adds the method, query and page. The
        // whole JSON text is then Base64-encoded and prefixed with BODY_PREFIX to form the body.
        JsonObject obj = (JsonObject) new Gson().toJsonTree(new Base64Util());
        obj.addProperty("method_name", "get_search_movies");
        obj.addProperty("search_text", searchText);
        obj.addProperty("page", page);
        RequestBody body = RequestBody.create(mediaType, AppConstants.BODY_PREFIX + Base64Util.encode(obj.toString()));

        OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(pinner)
                .build();

        // The later post(body) replaces the method set by get(), so the request goes out as a
        // POST. The same key is sent under two header names.
        Request request = new Request.Builder()
                .get()
                .url(AppConstants.API_URL)
                .addHeader(AppConstants.KEY_HEADER, ranStrOk)
                .addHeader(AppConstants.SECOND_KEY_HEADER, ranStrOk)
                .addHeader(AppConstants.APP_HEADER, AppConstants.APP_HEADER_VALUE)
                .post(body)
                .build();

        // enqueue runs the callbacks on an OkHttp worker thread, which is why every view change
        // below is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed direct call is retried once through the proxy; the proxy call's own
                // failure is reported as a failed reply is.
                call.cancel();
                searchMoviesViaProxy();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The payload is encrypted twice with the request key
                    String secondEnc = AesCipher.decrypt(ranStrOk, response.body().string());
                    String jsonData = AesCipher.decrypt(ranStrOk, secondEnc);

                    try {
                        JSONObject obj = new JSONObject(jsonData);
                        // Throws JSONException when the array key is missing, which jumps to the
                        // catch; refreshResults still runs afterwards, so the spinner is cleared.
                        JSONArray dataArray = obj.getJSONArray(AppConstants.RESPONSE_ARRAY);

                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                // An element carrying status shows the empty layout instead of
                                // being parsed. A later populateGrid hides that layout again if
                                // other elements added movies.
                                if (dataObj.has("status")) {
                                    runOnUiThread(() -> emptyLayout.setVisibility(View.VISIBLE));
                                } else {
                                    Movie movie = new Movie();
                                    // getString throws when a field is absent, which stops the
                                    // loop at that element. Movies added before it stay in the
                                    // list and are still shown.
                                    movie.setId(dataObj.getString("id"));
                                    movie.setMovieTitle(dataObj.getString("movie_title"));
                                    movie.setMoviePoster(dataObj.getString("movie_poster"));
                                    movie.setLanguageName(dataObj.getString("language_name"));
                                    movie.setLanguageBackground(dataObj.getString("language_background"));
                                    movies.add(movie);
                                }
                            }
                        } else {
                            // An empty array adds nothing and only stops the adapter's progress
                            // row, if an adapter exists yet.
                            runOnUiThread(this::notifyAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshResults();
                } else {
                    // Closing releases the connection before the retry builds a new client. The
                    // proxy call generates its own key and sends the same query and page again.
                    response.close();
                    searchMoviesViaProxy();
                }
            }

            // Private to this callback, so this::notifyAdapter above binds here rather than to any
            // activity method.
            private void notifyAdapter() {
                if (adapter != null) adapter.hideProgress();
            }
        });
    }

    /**
     * Repeats the searchMovies request through an HTTP proxy at PROXY_HOST:PROXY_PORT, with a new
     * key and a new client. It is called from both error branches of searchMovies and has no
     * further fallback. Integer.parseInt throws NumberFormatException if PROXY_PORT is not a
     * decimal number.
     */
    public void searchMoviesViaProxy() {
        Proxy proxy = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(AppConstants.PROXY_HOST, Integer.parseInt(AppConstants.PROXY_PORT)));

        String ranStr = AppConstants.KEY_CHARS_START + AppConstants.KEY_CHARS_MIDDLE + AppConstants.KEY_CHARS_END;
        StringBuilder randomString = new StringBuilder();
        Random rnd = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            randomString.append(ranStr.charAt(rnd.nextInt(ranStr.length())));
        }
        String ranStrOk = randomString.toString();

        CertificatePinner pinner = new CertificatePinner.Builder()
                .add(AppConstants.PIN_HOST, AppConstants.PIN_HASH)
                .build();

        MediaType mediaType = MediaType.parse(AppConstants.MEDIA_TYPE);
        JsonObject obj = (JsonObject) new Gson().toJsonTree(new Base64Util());
        obj.addProperty("method_name", "get_search_movies");
        obj.addProperty("search_text", searchText);
        obj.addProperty("page", page);
        RequestBody body = RequestBody.create(mediaType, AppConstants.BODY_PREFIX + Base64Util.encode(obj.toString()));

        // Only the proxy setting differs from the direct client; the same certificate pin is
        // applied.
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(proxy)
                .certificatePinner(pinner)
                .build();

        Request request = new Request.Builder()
                .get()
                .url(AppConstants.API_URL)
                .addHeader(AppConstants.KEY_HEADER, ranStrOk)
                .addHeader(AppConstants.SECOND_KEY_HEADER, ranStrOk)
                .addHeader(AppConstants.APP_HEADER, AppConstants.APP_HEADER_VALUE)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                setLoadingVisibleOnUi(false);
                runOnUiThread(this::showConnectionError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing matches the direct path: the same double decryption and array handling,
                // with results appended to the same movies list.
                if (response.isSuccessful()) {
                    String secondEnc = AesCipher.decrypt(ranStrOk, response.body().string());
                    String jsonData = AesCipher.decrypt(ranStrOk, secondEnc);

                    try {
                        JSONObject obj = new JSONObject(jsonData);
                        JSONArray dataArray = obj.getJSONArray(AppConstants.RESPONSE_ARRAY);

                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                if (dataObj.has("status")) {
                                    runOnUiThread(() -> emptyLayout.setVisibility(View.VISIBLE));
                                } else {
                                    Movie movie = new Movie();
                                    movie.setId(dataObj.getString("id"));
                                    movie.setMovieTitle(dataObj.getString("movie_title"));
                                    movie.setMoviePoster(dataObj.getString("movie_poster"));
                                    movie.setLanguageName(dataObj.getString("language_name"));
                                    movie.setLanguageBackground(dataObj.getString("language_background"));
                                    movies.add(movie);
                                }
                            }
                        } else {
                            runOnUiThread(this::notifyAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshResults();
                } else {
                    response.close();
                    // Only the proxy path (here and in onFailure) reaches this error; the spinner
                    // is cleared before the empty layout and toast appear.
                    setLoadingVisibleOnUi(false);
                    runOnUiThread(this::showConnectionError);
                }
            }

            private void notifyAdapter() {
                if (adapter != null) adapter.hideProgress();
            }

            // Leaves the empty layout as the only visible result and shows a long toast with the
            // connection-error text.
            private void showConnectionError() {
                emptyLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_related);

        AppInitializer.init(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);

        // Registers Conscrypt as the highest-priority security provider, so later provider lookups
        // for TLS and ciphers prefer it. This runs before any request is built.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Must be set before searchMovies runs, since every request body reads it.
        searchText = getIntent().getStringExtra("search");
        movies = new ArrayList<>();
        emptyLayout = findViewById(R.id.lyt_not_found);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns; the span lookup below lets some rows take the full width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Only queried once the grid has items, which needs an adapter. populateGrid assigns
        // adapter before attaching it, so adapter is set whenever this runs.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans the whole row
                if (adapter.getItemViewType(position) == 0) return 3;
                else return 1;
            }
        });
        // Refuse to run when a system HTTP proxy is configured
        String proxySetting = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROPERTY_SEPARATOR
                + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        // The checks run in a fixed order and stop at the first hit: root, then the proxy
        // properties, installed apps, an active VPN, a VPN interface and a tunnel. An unset proxy
        // property contributes the text null to proxySetting rather than throwing.
        SecurityChecker guard = new SecurityChecker(getApplicationContext());
        if (SecurityChecker.isRooted(getApplicationContext())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
            alert.setTitle(getString(R.string.root_yasak_baslik));
            alert.setIcon(R.mipmap.ic_launcher);
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.root_yasak));
            // Every blocking dialog is non-cancelable and its only button ends the process with
            // System.exit(0), so the user cannot dismiss it and carry on.
            alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
            alert.create().show();
        } else if (proxySetting.equals(AppConstants.NO_PROXY_VALUE)) {
            if (guard.hasBlockedApp()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                alert.setTitle(getString(R.string.apk_yasak_baslik));
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setCancelable(false);
                // Uses the text held in SecurityChecker.blockedAppMessage rather than a string
                // resource.
                alert.setMessage(SecurityChecker.blockedAppMessage);
                alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                alert.create().show();
            } else {
                if (SecurityChecker.isVpnActive(getApplicationContext())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                    alert.setTitle(getString(R.string.vpn_yasak_baslik));
                    alert.setIcon(R.mipmap.ic_launcher);
                    alert.setCancelable(false);
                    alert.setMessage(getString(R.string.vpn_yasak));
                    alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                    alert.create().show();
                } else {
                    // Reached only after isVpnActive returns false; a hit shows the same VPN
                    // dialog text.
                    if (SecurityChecker.hasVpnInterface()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                        alert.setTitle(getString(R.string.vpn_yasak_baslik));
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setCancelable(false);
                        alert.setMessage(getString(R.string.vpn_yasak));
                        alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                        alert.create().show();
                    } else {
                        if (SecurityChecker.isTunnelActive()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                            alert.setTitle(getString(R.string.vpn_yasak_baslik));
                            alert.setIcon(R.mipmap.ic_launcher);
                            alert.setCancelable(false);
                            alert.setMessage(getString(R.string.vpn_yasak));
                            alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                            alert.create().show();
                        } else {
                            if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                                // The only place where the first search is started.
                                searchMovies();
                            } else {
                                // Without a network no request is made and the spinner is never
                                // shown, so the screen stays empty apart from the toast.
                                Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
            alert.setTitle(getString(R.string.proxy_yasak_baslik));
            alert.setIcon(R.mipmap.ic_launcher);
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.proxy_yasak));
            alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
            alert.create().show();
        }

        // Repeats the same check chain on each load-more event raised by the scroll listener.
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The properties are read again here, so a proxy configured after the screen
                // opened is caught on the next load event.
                String proxySetting = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROPERTY_SEPARATOR
                        + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
                SecurityChecker guard = new SecurityChecker(getApplicationContext());
                if (SecurityChecker.isRooted(getApplicationContext())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                    alert.setTitle(getString(R.string.root_yasak_baslik));
                    alert.setIcon(R.mipmap.ic_launcher);
                    alert.setCancelable(false);
                    alert.setMessage(getString(R.string.root_yasak));
                    alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                    alert.create().show();
                } else if (proxySetting.equals(AppConstants.NO_PROXY_VALUE)) {
                    if (guard.hasBlockedApp()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                        alert.setTitle(getString(R.string.apk_yasak_baslik));
                        alert.setIcon(R.mipmap.ic_launcher);
                        alert.setCancelable(false);
                        alert.setMessage(SecurityChecker.blockedAppMessage);
                        alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                        alert.create().show();
                    } else {
                        if (SecurityChecker.isVpnActive(getApplicationContext())) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                            alert.setTitle(getString(R.string.vpn_yasak_baslik));
                            alert.setIcon(R.mipmap.ic_launcher);
                            alert.setCancelable(false);
                            alert.setMessage(getString(R.string.vpn_yasak));
                            alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                            alert.create().show();
                        } else {
                            if (SecurityChecker.hasVpnInterface()) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                                alert.setTitle(getString(R.string.vpn_yasak_baslik));
                                alert.setIcon(R.mipmap.ic_launcher);
                                alert.setCancelable(false);
                                alert.setMessage(getString(R.string.vpn_yasak));
                                alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                                alert.create().show();
                            } else {
                                if (SecurityChecker.isTunnelActive()) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                                    alert.setTitle(getString(R.string.vpn_yasak_baslik));
                                    alert.setIcon(R.mipmap.ic_launcher);
                                    alert.setCancelable(false);
                                    alert.setMessage(getString(R.string.vpn_yasak));
                                    alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                                    alert.create().show();
                                } else {
                                    if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                                        // When every check passes, this stops the adapter's
                                        // progress row through the listener's own notifyAdapter.
                                        runOnUiThread(this::notifyAdapter);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SearchAllMovieActivity.this);
                    alert.setTitle(getString(R.string.proxy_yasak_baslik));
                    alert.setIcon(R.mipmap.ic_launcher);
                    alert.setCancelable(false);
                    alert.setMessage(getString(R.string.proxy_yasak));
                    alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0));
                    alert.create().show();
                }
            }

            // Calls hideProgress without a null check, so it needs an adapter to exist by the time
            // scrolling raises a load event.
            private void notifyAdapter() {
                adapter.hideProgress();
            }
        });
    }

    /**
     * Leaving through Home or an app switch takes the Back path, so by default the screen finishes
     * instead of staying in the background.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        onBackPressed();
    }

    /**
     * Lets the OkHttp callbacks change spinner visibility from their worker thread.
     */
    private void setLoadingVisibleOnUi(boolean visible) {
        runOnUiThread(() -> setLoadingVisible(visible));
    }

    /**
     * The toolbar's Up arrow behaves like Back; returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
