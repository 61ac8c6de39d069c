/*
 * Shows a three-column grid of channels related to one post, whose id and category arrive as
 * intent extras. onCreate first runs root, proxy, blocked-app, VPN, tunnel and network checks. A
 * failed check shows a dialog whose button ends the process. If every check passes,
 * fetchRelatedChannels posts an encoded request and decrypts the reply twice on an OkHttp thread.
 * It appends the parsed items to relatedChannels, then posts the loading-state and list updates to
 * the main thread. A failed or non-success direct call is retried once through an HTTP proxy, and
 * that retry reports errors instead of retrying again.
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

import com.dornelor.pro.adapter.ChannelAdapter;
import com.dornelor.pro.model.ChannelModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Random;

import com.dornelor.pro.util.AesCipher;
import com.dornelor.pro.util.AppConstants;
import com.dornelor.pro.util.AppInitializer;
import com.dornelor.pro.util.Base64Util;
import com.dornelor.pro.util.EndlessScrollListener;
import com.dornelor.pro.util.SecurityChecker;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedAllChannelActivity extends AppCompatActivity {

    /**
     * Read from the launching intent in onCreate and sent unchanged as post_id and cat_id in both
     * request variants.
     */
    String postId, postCatId;
    /**
     * Stays null until updateList first sees a non-empty list, so callers that may run earlier
     * check it for null.
     */
    ChannelAdapter adapter;
    public RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    /**
     * True until the first non-empty result creates the adapter; afterwards updateList only
     * notifies the existing adapter.
     */
    boolean firstLoad = true;
    /**
     * Created empty in onCreate and only appended to, from the network callbacks, so repeated
     * responses accumulate items.
     */
    ArrayList<ChannelModel> relatedChannels;
    boolean loadingMore = false;
    /**
     * Sent as the page field of every request; nothing in this class assigns it after
     * initialisation.
     */
    private int page = 1;

    /**
     * Both steps post to the main thread in order, so the progress bar is hidden before updateList
     * shows items or the empty view.
     */
    private void onLoadFinished() {
        setLoading(false);
        runOnUiThread(this::updateList);
    }

    /**
     * pos indexes relatedChannels directly, which holds because the adapter is built over that
     * same list.
     */
    private void openChannelDetails(int pos) {
        String id = relatedChannels.get(pos).getId();
        Intent intent = new Intent(this, TVDetailsActivity.class);
        // With CLEAR_TOP, an existing TVDetailsActivity in the task is brought forward and the
        // activities above it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Id", id);
        startActivity(intent);
    }

    /**
     * Runs on the main thread. An empty list shows only the empty view and leaves the adapter
     * unset, so no click listener exists yet.
     */
    private void updateList() {
        if (relatedChannels.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        if (firstLoad) {
            firstLoad = false;
            adapter = new ChannelAdapter(this, relatedChannels);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();

        }
        // Set after both branches, so the listener is present on the newly created adapter and is
        // reapplied on each later update.
        adapter.setOnItemClickListener(pos -> openChannelDetails(pos));
    }

    /**
     * Loading hides both the grid and the empty view. Finishing shows the grid but leaves the
     * empty view as updateList or an error handler sets it.
     */
    private void showLoadingState(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callers are expected to have passed the checks in onCreate. It shows the loading state, then
     * sends the request asynchronously; all results are handled in the callback below.
     */
    public void fetchRelatedChannels() {
        setLoading(true);
        // Draws 16 characters with SecureRandom from the three concatenated constant pieces. The
        // same string goes in both the key and IV headers and later decrypts the reply.
        String chars = AppConstants.RANDOM_CHARS_HEAD + AppConstants.RANDOM_CHARS_BODY + AppConstants.RANDOM_CHARS_TAIL;
        StringBuilder key = new StringBuilder();
        Random rnd = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            key.append(chars.charAt(rnd.nextInt(chars.length())));
        }
        final String ivKey = key.toString();

        // The client only accepts a certificate chain for PIN_HOST that matches PIN_SHA; a
        // mismatch fails the call and lands in onFailure.
        CertificatePinner certificatePinner =
                new CertificatePinner.Builder()
                        .add(AppConstants.PIN_HOST, AppConstants.PIN_SHA)
                        .build();

        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).build();
        final MediaType mediaType = MediaType.parse(AppConstants.MEDIA_TYPE);
        Gson gson = new Gson();
        // Starts from the JSON fields Gson serialises from a new Base64Util instance, then adds
        // the request parameters on top.
        JsonObject object = (JsonObject) gson.toJsonTree(new Base64Util());
        object.addProperty("method_name", "get_related_post");
        object.addProperty("post_id", postId);
        object.addProperty("type", "channel");
        object.addProperty("cat_id", postCatId);
        object.addProperty("page", page);

        // The JSON text is encoded with Base64Util.encode and prefixed with BODY_PREFIX before
        // being sent with MEDIA_TYPE.
        RequestBody body = RequestBody.create(mediaType, AppConstants.BODY_PREFIX + Base64Util.encode(object.toString()));
        // The later post(body) call sets the method, so the request goes out as a POST carrying
        // this body.
        Request request = new Request.Builder()
                .get()
                .url(AppConstants.API_URL)
                .addHeader(AppConstants.KEY_HEADER, ivKey)
                .addHeader(AppConstants.IV_HEADER, ivKey)
                .addHeader(AppConstants.AUTH_HEADER, AppConstants.AUTH_VALUE)
                .post(body)
                .build();

        // The callback runs on an OkHttp worker thread, so every view change inside it goes
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    // The reply is decrypted twice with the same ivKey; the second pass takes the
                    // first pass's output as its input.
                    String decData = AesCipher.decrypt(ivKey, data);
                    decData = AesCipher.decrypt(ivKey, decData);

                    try {
                        JSONObject obj = new JSONObject(decData);
                        JSONArray jsonArray = obj.getJSONArray(AppConstants.DATA_ARRAY_KEY);
                        // An empty data array means no more items. Only the adapter's loading
                        // indicator is hidden, and onLoadFinished still runs below.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objData = jsonArray.getJSONObject(i);
                                // An element carrying a status key is not a channel; it only
                                // reveals the empty view, and the loop goes on with the remaining
                                // elements.
                                if (objData.has("status")) {
                                    runOnUiThread(() -> emptyView.setVisibility(View.VISIBLE));

                                } else {
                                    ChannelModel m = new ChannelModel();
                                    // getString throws if a key is missing. With three elements
                                    // where the second lacks rel_id, the first is kept and the
                                    // third is never read.
                                    m.setId(objData.getString("rel_id"));
                                    m.setTitle(objData.getString("rel_channel_title"));
                                    m.setThumbnail(objData.getString("rel_channel_thumbnail"));


                                    relatedChannels.add(m);
                                }
                            }
                        } else {
                            runOnUiThread(() -> {
                                if (adapter != null) {
                                    adapter.hideLoading();
                                }
                            });

                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged. Items added before the error stay in the
                        // list, and onLoadFinished below still runs.
                        e.printStackTrace();
                    }
                    onLoadFinished();
                } else {
                    // The body is closed before retrying, because the success path is the only one
                    // that consumes it.
                    response.close();
                    fetchRelatedChannelsViaProxy();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException, including a certificate-pin mismatch, leads to exactly one
                // retry through the proxy.
                call.cancel();
                fetchRelatedChannelsViaProxy();

            }
        });
    }

    /**
     * Same request and parsing as fetchRelatedChannels, sent through an HTTP proxy with a fresh
     * random key. It does not set the loading state again, so the progress bar shown by the first
     * attempt stays until this call ends.
     */
    public void fetchRelatedChannelsViaProxy() {
        // Integer.parseInt throws NumberFormatException if PROXY_PORT is not a decimal integer.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConstants.PROXY_HOST, Integer.parseInt(AppConstants.PROXY_PORT)));
        String chars = AppConstants.RANDOM_CHARS_HEAD + AppConstants.RANDOM_CHARS_BODY + AppConstants.RANDOM_CHARS_TAIL;
        StringBuilder key = new StringBuilder();
        Random rnd = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            key.append(chars.charAt(rnd.nextInt(chars.length())));
        }
        final String ivKey = key.toString();

        CertificatePinner certificatePinner =
                new CertificatePinner.Builder()
                        .add(AppConstants.PIN_HOST, AppConstants.PIN_SHA)
                        .build();

        // Pinning still applies through the proxy, since the TLS session is negotiated end to end
        // with PIN_HOST.
        OkHttpClient client = new OkHttpClient.Builder().proxy(proxy).certificatePinner(certificatePinner).build();
        final MediaType mediaType = MediaType.parse(AppConstants.MEDIA_TYPE);
        Gson gson = new Gson();
        JsonObject object = (JsonObject) gson.toJsonTree(new Base64Util());
        object.addProperty("method_name", "get_related_post");
        object.addProperty("post_id", postId);
        object.addProperty("type", "channel");
        object.addProperty("cat_id", postCatId);
        object.addProperty("page", page);
        RequestBody body = RequestBody.create(mediaType, AppConstants.BODY_PREFIX + Base64Util.encode(object.toString()));
        Request request = new Request.Builder()
                .get()
                .url(AppConstants.API_URL)
                .addHeader(AppConstants.KEY_HEADER, ivKey)
                .addHeader(AppConstants.IV_HEADER, ivKey)
                .addHeader(AppConstants.AUTH_HEADER, AppConstants.AUTH_VALUE)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    String decData = AesCipher.decrypt(ivKey, data);
                    decData = AesCipher.decrypt(ivKey, decData);

                    try {
                        JSONObject obj = new JSONObject(decData);
                        JSONArray jsonArray = obj.getJSONArray(AppConstants.DATA_ARRAY_KEY);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objData = jsonArray.getJSONObject(i);
                                if (objData.has("status")) {
                                    runOnUiThread(() -> emptyView.setVisibility(View.VISIBLE));
                                } else {
                                    ChannelModel m = new ChannelModel();
                                    m.setId(objData.getString("rel_id"));
                                    m.setTitle(objData.getString("rel_channel_title"));
                                    m.setThumbnail(objData.getString("rel_channel_thumbnail"));
                                    relatedChannels.add(m);
                                }
                            }
                        } else {
                            runOnUiThread(() -> {
                                if (adapter != null) {
                                    adapter.hideLoading();
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The success path ends as in the direct variant; this attempt is the last, so
                    // nothing retries after it.
                    onLoadFinished();
                } else {
                    response.close();
                    // A non-success response is reported to the user, as is an IOException below.
                    setLoading(false);
                    runOnUiThread(this::showConnectionError);
                }
            }

            // Declared inside the anonymous Callback, so both error paths reference it as
            // this::showConnectionError. It must run on the main thread.
            private void showConnectionError() {
                emptyView.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failure here is final. The loading state is cleared and the user sees the
                // empty view with a long toast.
                call.cancel();
                setLoading(false);
                runOnUiThread(this::showConnectionError);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_related);

        AppInitializer.init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.related_channel));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Puts Conscrypt first in the provider list before any request is built, so security
        // lookups prefer it.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        Intent i = getIntent();
        postId = i.getStringExtra("postId");
        postCatId = i.getStringExtra("postCatId");
        // Created before any fetch can start, because the callbacks append to it without a null
        // check.
        relatedChannels = new ArrayList<>();

        emptyView = findViewById(R.id.lyt_not_found);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns. An item takes 2 of them when adapter.getItemViewType returns 0 for its position,
        // otherwise 1.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is read whenever the grid lays out items. Items exist only after
                // updateList has set it, so it is non-null here.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        // System.getProperty returns null for an unset property, which string concatenation turns
        // into the text null on either side of the separator.
        String proxySetting = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROXY_SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());
        // Checks run in a fixed order and the first match wins: root, then proxy mismatch, blocked
        // apps, an active VPN, a VPN interface, and a tunnel. Only when none match is the network
        // checked and data fetched.
        if (SecurityChecker.isRooted(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            // The dialog cannot be cancelled, so OK is the only way out, and its handler ends the
            // process with System.exit(0).
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitOnRootDialog(dialog, which));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (proxySetting.equals(AppConstants.NO_PROXY_VALUE)) {
            if (securityChecker.hasBlockedApps()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.apk_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(SecurityChecker.blockedAppsMessage);
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitOnApkDialog(dialog, which));
                AlertDialog alert = builder.create();
                alert.show();
            } else if (SecurityChecker.isVpnActive(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitOnVpnDialog(dialog, which));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                if (SecurityChecker.isVpnInterfaceUp()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitOnVpnDialog2(dialog, which));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (SecurityChecker.isTunnelDetected()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitOnVpnDialog3(dialog, which));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Without a network only a short toast appears. No fetch starts, so the
                    // progress bar and empty view stay hidden.
                    if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                        fetchRelatedChannels();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            {
                // Reached when the combined proxy host and port text differs from NO_PROXY_VALUE.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.proxy_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.proxy_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitOnProxyDialog(dialog, which));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        // Added after the checks, so it is attached even when a dialog is showing or no fetch
        // started.
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's page parameter hides the field of the same name. This only hides
                // the adapter's loading indicator and requests nothing further.
                runOnUiThread(() ->
                        adapter.hideLoading());

            }
        });

    }

    @Override
    public void onUserLeaveHint() {
        // Leaving through Home or a similar user action runs the back action, so the activity does
        // not wait in the background.
        super.onUserLeaveHint();
        onBackPressed();
    }

    /**
     * Each exitOn handler has the dialog-click signature and ignores both arguments. Exiting the
     * process also drops any request still in flight.
     */
    private static void exitOnRootDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnApkDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDialog2(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDialog3(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnProxyDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }

    /**
     * Can be called from OkHttp threads because the view change is posted to the main thread.
     */
    private void setLoading(boolean loading) {
        runOnUiThread(() -> showLoadingState(loading));
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, behaves exactly like the back action.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
