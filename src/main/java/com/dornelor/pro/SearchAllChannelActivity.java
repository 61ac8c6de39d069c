/*
 * Searches channels by text through a remote API and shows the results in a three-column grid; a
 * tap on a result opens its details screen. onCreate runs device checks and, only if they all pass
 * and a network is up, calls searchChannels. searchChannels posts a pinned direct request and, on
 * a transport failure or a non-2xx reply, hands off to searchChannelsViaProxy; both append parsed
 * results to the shared channels list from OkHttp's background thread. Screen changes go through
 * runOnUiThread via showLoading and onSearchFinished. A scroll listener repeats the same checks
 * when more items are wanted.
 */
package com.dornelor.pro;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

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

import g2.ChannelAdapter;
import m2.ChannelModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;

import o2.AppConstants;
import o2.AppInitializer;
import o2.AesCipher;
import o2.Base64Util;
import o2.EndlessScrollListener;
import o2.SecurityChecker;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds the search text, the growing result list and the grid adapter across the
 * first request and later scroll callbacks.
 */
public class SearchAllChannelActivity extends AppCompatActivity {

    /**
     * Read once in onCreate from the "search" intent extra; may be null if the extra is absent, in
     * which case Gson's addProperty stores a JSON null under search_text.
     */
    String searchText;
    /**
     * Shared result list: network callbacks append to it off the main thread, and the adapter
     * built in updateResultsView renders this same instance, so it must not be replaced.
     */
    ArrayList<ChannelModel> channels;
    /**
     * Hidden while loading and shown again by setLoadingVisible(false); its span lookup reads the
     * adapter's view types.
     */
    public RecyclerView recyclerView;
    /**
     * Stays null until the first non-empty result arrives, which is why the empty-array branches
     * check it before hiding the load-more footer.
     */
    ChannelAdapter adapter;

    /**
     * True until the adapter is first created; after that, updateResultsView only notifies the
     * existing adapter.
     */
    boolean firstLoad = true;
    boolean pending = false;


    /**
     * Sent as the "page" property of every request body; nothing in this class assigns it after
     * its initializer.
     */
    private int page = 1;

    /**
     * Shown when the list is empty, when a reply item carries "status", or on a proxy-path error;
     * hidden when results exist or loading starts.
     */
    private LinearLayout notFoundLayout;


    /**
     * Visibility is changed only through setLoadingVisible, so it and the grid are never shown
     * together.
     */
    private ProgressBar loadingBar;


    /**
     * Common end of a successful parse. Both posts join the main-thread queue in order, so the
     * grid becomes visible before updateResultsView attaches or refreshes the adapter.
     */
    private void onSearchFinished() {
        showLoading(false);
        runOnUiThread(this::updateResultsView);
    }

    /**
     * The adapter reports a position in channels, so this relies on the adapter showing the list
     * in the same order as the list.
     */
    private void openChannelDetails(int position) {
        String id = channels.get(position).getId();
        Intent intent = new Intent(SearchAllChannelActivity.this, TVDetailsActivity.class);
        // CLEAR_TOP means that if a details screen is already on the back stack, the activities
        // above it are removed and that instance receives the intent rather than a second copy
        // being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Id", id);
        startActivity(intent);
    }

    /**
     * Must run on the main thread, since it touches views and the adapter. With an empty list only
     * the not-found layout changes; otherwise the layout is hidden even if a "status" item showed
     * it earlier in the same reply.
     */
    private void updateResultsView() {
        if (channels.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);

            // The first non-empty result creates the adapter over the shared list; later calls
            // only signal a full data change, because the list instance is the same.
            if (firstLoad) {
                firstLoad = false;
                adapter = new ChannelAdapter(SearchAllChannelActivity.this, channels);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Set again on every non-empty update, so the listener is present whichever branch
            // created or refreshed the adapter.
            adapter.setOnItemClickListener(this::openChannelDetails);
        }
    }

    /**
     * Showing the bar hides both the grid and the not-found layout, clearing any earlier empty
     * state. Hiding it reveals the grid but leaves the not-found layout for updateResultsView or
     * the error path to decide.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First request path. It builds a fresh random key, a certificate-pinned client and an encoded
     * body, then sends the call asynchronously. Every failure path falls through to
     * searchChannelsViaProxy, while a parsed reply ends in onSearchFinished.
     */
    public void searchChannels() {
        // Called from onCreate on the main thread, where runOnUiThread runs the work at once, so
        // the bar is visible before the call is queued.
        showLoading(true);

        // The key is 16 characters, each picked by SecureRandom.nextInt over the joined constant
        // strings; with a 10-character set each pick is an index from 0 to 9. An empty joined set
        // would make nextInt throw IllegalArgumentException.
        String charset = AppConstants.CHARSET_A + AppConstants.CHARSET_B + AppConstants.CHARSET_C;
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            int randomIndex = random.nextInt(charset.length());
            sb.append(charset.charAt(randomIndex));
        }
        String keyString = sb.toString();

        // OkHttp fails the TLS connection when the server chain for CERT_HOST has no key matching
        // CERT_PIN; that failure arrives in onFailure and so triggers the proxy attempt.
        CertificatePinner pinner = new CertificatePinner.Builder()
                .add(AppConstants.CERT_HOST, AppConstants.CERT_PIN)
                .build();
        MediaType mediaType = MediaType.parse(AppConstants.CONTENT_TYPE);

        Base64Util b64 = new Base64Util();
        Gson gson = new Gson();
        // Starts from the Gson tree of a Base64Util instance, so its serialized fields become part
        // of the body; the cast throws ClassCastException if that tree is not a JSON object.
        JsonObject body = (JsonObject) gson.toJsonTree(b64);
        body.addProperty("method_name", "get_search_channels");
        body.addProperty("search_text", searchText);
        body.addProperty("page", page);

        // The whole JSON text, including the three added properties, is encoded, and the result is
        // appended after API_PATH_PREFIX to form the request body.
        String encodedBody = Base64Util.encode(body.toString());

        RequestBody requestBody = RequestBody.create(mediaType, AppConstants.API_PATH_PREFIX + encodedBody);
        OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(pinner)
                .build();
        // The later post(requestBody) replaces the get() set before it, so the call goes out as a
        // POST carrying the body. The random key travels in two headers and is also the key used
        // to decrypt the reply.
        Request request = new Request.Builder()
                .get()
                .url(AppConstants.REQUEST_URL)
                .addHeader(AppConstants.HEADER_KEY_1, keyString)
                .addHeader(AppConstants.HEADER_KEY_2, keyString)
                .addHeader(AppConstants.HEADER_KEY_3, AppConstants.HEADER_VALUE)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's worker thread; after cancelling, the same search is attempted
                // once through the configured proxy with a newly generated key.
                call.cancel();
                searchChannelsViaProxy();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx replies are parsed. response.body().string() reads and closes the body,
                // while the non-2xx branch closes the response explicitly before retrying.
                if (response.isSuccessful()) {
                    JSONArray array;
                    // The response is encrypted twice with the same key
                    String decrypted = AesCipher.decrypt(keyString, response.body().string());
                    String jsonStr = AesCipher.decrypt(keyString, decrypted);
                    try {
                        // A JSONException anywhere in this block (a bad reply, a missing array key
                        // or a missing item field) skips the remaining items. Items added before
                        // the exception stay in the list, and onSearchFinished still runs.
                        JSONObject reply = new JSONObject(jsonStr);
                        array = reply.getJSONArray(AppConstants.JSON_ARRAY_KEY);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // An item holding "status" is a no-result marker: it shows the
                                // not-found layout and is not added. updateResultsView runs
                                // afterwards and hides that layout again if other items were
                                // added.
                                if (obj.has("status")) {
                                    runOnUiThread(() -> notFoundLayout.setVisibility(View.VISIBLE));
                                } else {
                                    ChannelModel section = new ChannelModel();
                                    // getString throws JSONException when a field is absent, so an
                                    // item lacking any of the three fields ends the loop at that
                                    // item.
                                    section.setId(obj.getString("id"));
                                    section.setChannelTitle(obj.getString("channel_title"));
                                    section.setChannelThumbnail(obj.getString("channel_thumbnail"));

                                    channels.add(section);
                                }
                            }
                        } else {
                            // An empty array means there is nothing further to load, so the
                            // adapter's load-more footer is hidden; before the first results exist
                            // there is no adapter to hide it on.
                            runOnUiThread(() -> {
                                if (adapter != null) {
                                    adapter.hideLoadMore();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after both a parsed reply and a JSONException, so the loading bar
                    // never stays up after a 2xx reply.
                    onSearchFinished();
                } else {
                    response.close();
                    searchChannelsViaProxy();
                }
            }
        });
    }

    /**
     * Same request, body, headers and parsing as searchChannels, but sent through an HTTP proxy at
     * PROXY_HOST and PROXY_PORT. Its failure paths end the search by showing showConnectionError
     * instead of retrying.
     */
    public void searchChannelsViaProxy() {
        // Integer.parseInt throws NumberFormatException if PROXY_PORT is not a decimal integer;
        // this happens on the network thread that called this method.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConstants.PROXY_HOST, Integer.parseInt(AppConstants.PROXY_PORT)));
        String chars = AppConstants.CHARSET_A + AppConstants.CHARSET_B + AppConstants.CHARSET_C;
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            int randomIndex = random.nextInt(chars.length());
            sb.append(chars.charAt(randomIndex));
        }
        // A new key is drawn here, so the key generated for the failed direct attempt is not
        // reused.
        String keyString = sb.toString();

        CertificatePinner pinner = new CertificatePinner.Builder()
                .add(AppConstants.CERT_HOST, AppConstants.CERT_PIN)
                .build();
        MediaType mediaType = MediaType.parse(AppConstants.CONTENT_TYPE);

        Base64Util b64 = new Base64Util();
        Gson gson = new Gson();
        JsonObject body = (JsonObject) gson.toJsonTree(b64);
        body.addProperty("method_name", "get_search_channels");
        body.addProperty("search_text", searchText);
        body.addProperty("page", page);

        String encodedBody = Base64Util.encode(body.toString());

        RequestBody requestBody = RequestBody.create(mediaType, AppConstants.API_PATH_PREFIX + encodedBody);
        // The proxy carries the connection while the certificate pin still applies to the TLS
        // session with CERT_HOST.
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(proxy)
                .certificatePinner(pinner)
                .build();
        Request request = new Request.Builder()
                .get()
                .url(AppConstants.REQUEST_URL)
                .addHeader(AppConstants.HEADER_KEY_1, keyString)
                .addHeader(AppConstants.HEADER_KEY_2, keyString)
                .addHeader(AppConstants.HEADER_KEY_3, AppConstants.HEADER_VALUE)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A proxy transport failure is not retried; it is shown as a failed reply is.
                call.cancel();
                // showLoading(false) is queued before showConnectionError, so the grid becomes
                // visible and the not-found layout and toast follow.
                showLoading(false);
                runOnUiThread(this::showConnectionError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONArray array;
                    // The response is encrypted twice with the same key
                    String decrypted = AesCipher.decrypt(keyString, response.body().string());
                    String jsonStr = AesCipher.decrypt(keyString, decrypted);
                    try {
                        JSONObject reply = new JSONObject(jsonStr);
                        array = reply.getJSONArray(AppConstants.JSON_ARRAY_KEY);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // As in the direct path, a "status" item only toggles the
                                // not-found layout, and the later updateResultsView call can hide
                                // it again.
                                if (obj.has("status")){
                                    runOnUiThread(() -> notFoundLayout.setVisibility(View.VISIBLE));
                                }
                                else{
                                    ChannelModel section = new ChannelModel();
                                    section.setId(obj.getString("id"));
                                    section.setChannelTitle(obj.getString("channel_title"));
                                    section.setChannelThumbnail(obj.getString("channel_thumbnail"));
                                    channels.add(section);}
                            }
                        } else {
                            runOnUiThread(() -> {
                                if (adapter != null) {
                                    adapter.hideLoadMore();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Ends the proxy search exactly as in the direct path: the bar is hidden, then
                    // the grid is refreshed.
                    onSearchFinished();
                } else {
                    // The failed response is closed to release its connection before the error is
                    // shown.
                    response.close();
                    showLoading(false);
                    runOnUiThread(this::showConnectionError);
                }
            }

            // Member of this anonymous Callback, which is why both error paths can reference it as
            // this::showConnectionError; it must run on the main thread because it touches a view
            // and shows a Toast.
            private void showConnectionError() {
                notFoundLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the screen, installs Conscrypt, configures the grid, runs the blocking checks, and
     * registers the scroll listener whatever the check result was.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_related);
        AppInitializer.init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);
        // Putting Conscrypt at position 1 makes it the first JCA provider consulted, so later TLS
        // and crypto lookups that name no provider use it; it is installed before any request is
        // started in this method.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The list and view fields are assigned before the checks below, because searchChannels
        // and its callbacks read all of them.
        searchText = getIntent().getStringExtra("search");
        channels = new ArrayList<>();
        notFoundLayout = findViewById(R.id.lyt_not_found);
        loadingBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Three columns: the span lookup gives view type 0 two of the three spans and every other
        // type one span.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        // Proxy check: the joined system proxy properties must match the expected value
        String proxySetting = System.getProperty(AppConstants.PROXY_HOST_PROPERTY)+AppConstants.SEPARATOR+ System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        // The checks run in a fixed order: root, the two joined system properties compared with
        // NO_PROXY_VALUE, a modified APK, and then three VPN checks. The first check that
        // fails shows a non-cancelable dialog whose only button ends the process. The search
        // starts only when every check passes and a network is available.
        final SecurityChecker checker = new SecurityChecker(getApplicationContext());
        // Each failing check below builds the same kind of dialog; only the title, message and
        // exit handler differ between branches.
        if (SecurityChecker.isDeviceRooted(getApplicationContext())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
            alertDialogBuilder.setTitle(getString(R.string.root_yasak_baslik));
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getString(R.string.root_yasak));
            // A static method reference works here because it matches
            // DialogInterface.OnClickListener's (dialog, which) signature; System.exit(0) ends the
            // whole process, not just this activity.
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), SearchAllChannelActivity::exitOnRootAlert);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (!proxySetting.equals(AppConstants.NO_PROXY_VALUE)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
            alertDialogBuilder.setTitle(getString(R.string.proxy_yasak_baslik));
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getString(R.string.proxy_yasak));
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), SearchAllChannelActivity::exitOnProxyAlert);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {
            // The APK check is an instance method on the checker built above and shows
            // SecurityChecker.tamperMessage rather than a string resource.
            if (checker.isApkModified()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.apk_yasak_baslik));
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(SecurityChecker.tamperMessage);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), SearchAllChannelActivity::exitOnModifiedApk);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (SecurityChecker.isVpnConnected(getApplicationContext())) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.vpn_yasak_baslik));
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getString(R.string.vpn_yasak));
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), SearchAllChannelActivity::exitOnVpnApp);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (SecurityChecker.hasVpnInterface()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.vpn_yasak_baslik));
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getString(R.string.vpn_yasak));
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), SearchAllChannelActivity::exitOnVpnNetwork);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (SecurityChecker.isVpnRunning()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.vpn_yasak_baslik));
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getString(R.string.vpn_yasak));
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), SearchAllChannelActivity::exitOnVpnService);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                // This is reached only when all earlier checks passed; without a network no
                // request is made and only a short toast is shown.
                if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                    searchChannels();
                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }
            }

        }


        // Registered after the first search decision, so scrolling can trigger the same checks
        // even when the first search was never started.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Recomputed on every load-more callback, so a proxy property set after onCreate
                // is still seen here.
                String proxySetting = System.getProperty(AppConstants.PROXY_HOST_PROPERTY)+AppConstants.SEPARATOR+ System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
                final SecurityChecker checker = new SecurityChecker(getApplicationContext());

                // The same order and dialogs as in onCreate, except the exit handlers are instance
                // methods of this anonymous listener.
                if (SecurityChecker.isDeviceRooted(getApplicationContext())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                    alertDialogBuilder.setTitle(getString(R.string.root_yasak_baslik));
                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage(getString(R.string.root_yasak));
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), this::closeOnRootAlert);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (!proxySetting.equals(AppConstants.NO_PROXY_VALUE)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                    alertDialogBuilder.setTitle(getString(R.string.proxy_yasak_baslik));
                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage(getString(R.string.proxy_yasak));
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), this::closeOnProxyAlert);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    if (checker.isApkModified()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                        alertDialogBuilder.setTitle(getString(R.string.apk_yasak_baslik));
                        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(SecurityChecker.tamperMessage);
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), this::closeOnModifiedApk);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else if (SecurityChecker.isVpnConnected(getApplicationContext())) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                        alertDialogBuilder.setTitle(getString(R.string.vpn_yasak_baslik));
                        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(getString(R.string.vpn_yasak));
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), this::closeOnVpnApp);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else if (SecurityChecker.hasVpnInterface()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                        alertDialogBuilder.setTitle(getString(R.string.vpn_yasak_baslik));
                        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(getString(R.string.vpn_yasak));
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), this::closeOnVpnNetwork);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else if (SecurityChecker.isVpnRunning()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchAllChannelActivity.this);
                        alertDialogBuilder.setTitle(getString(R.string.vpn_yasak_baslik));
                        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(getString(R.string.vpn_yasak));
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), this::closeOnVpnService);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        // When every check passes, no further request is sent from here; the
                        // callback only posts hideAdapterLoading to hide the adapter's load-more
                        // footer.
                        if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                            runOnUiThread(this::hideAdapterLoading);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            // Each close handler, like the static exit handlers, ignores the dialog and button and
            // terminates the process.
            private void closeOnRootAlert(DialogInterface dialog, int which) {
                System.exit(0);
            }

            private void closeOnModifiedApk(DialogInterface dialog, int which) {
                System.exit(0);
            }

            private void closeOnVpnApp(DialogInterface dialog, int which) {
                System.exit(0);
            }

            private void closeOnVpnNetwork(DialogInterface dialog, int which) {
                System.exit(0);
            }

            private void closeOnVpnService(DialogInterface dialog, int which) {
                System.exit(0);
            }

            // Dereferences the adapter field, so this works only once a non-empty result has
            // created the adapter.
            private void hideAdapterLoading() {
                adapter.hideLoadMore();
            }

            private void closeOnProxyAlert(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
    }


    /**
     * When the user leaves through Home or a similar action, the back action runs, which by
     * default finishes this activity rather than leaving it in the background.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        onBackPressed();
    }

    /**
     * The six static handlers below are identical and exist so that each onCreate dialog has its
     * own OnClickListener reference.
     */
    private static void exitOnRootAlert(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnModifiedApk(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnApp(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnNetwork(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnService(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnProxyAlert(DialogInterface dialog, int which) {
        System.exit(0);
    }

    /**
     * Safe to call from OkHttp worker threads because the view change is posted to the main
     * thread; on the main thread runOnUiThread runs it at once.
     */
    private void showLoading(boolean visible) {
        runOnUiThread(() -> setLoadingVisible(visible));
    }

    /**
     * The toolbar Up arrow does the same as Back, and returning true reports that the navigation
     * was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
