/*
 * Shows a grid of series that match the search text passed in the launching intent, after first
 * running device and network checks. onCreate installs the Conscrypt provider and checks for root,
 * unexpected proxy properties, forbidden apps, VPNs and tunnels. If any check fails it shows a
 * dialog that exits the process; if none fails and the network is up, it calls searchSeries.
 * searchSeries posts an encoded request with a fresh random key and decrypts the reply with that
 * key. It falls back to searchSeriesViaProxy on any I/O error or non-2xx reply. Both routes append
 * parsed SeriesItem objects to seriesList and hand off to showResults, which builds or refreshes
 * the adapter on the UI thread.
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

import adapters.SearchResultAdapter;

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

import models.SeriesItem;

import utils.ApiRequest;
import utils.AppInitializer;
import utils.Constants;
import utils.CryptoUtil;
import utils.EndlessScrollListener;
import utils.SecurityChecker;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAllSeriesActivity extends AppCompatActivity {

    /**
     * Null until the first non-empty result reaches refreshResults. The span lookup and the scroll
     * listener call it as well.
     */
    SearchResultAdapter adapter;

    /**
     * Holds every result parsed so far. Both network callbacks append to it, and refreshResults
     * gives this same list to the adapter.
     */
    ArrayList<SeriesItem> seriesList;
    public RecyclerView recyclerView;
    /**
     * Read from the "search" intent extra in onCreate. It is sent as-is in the request, so a
     * missing extra sends null.
     */
    String searchText;
    /**
     * Sent as the "page" field of each request. It starts at 1 and no code in this class changes
     * it.
     */
    private int currentPage = 1;
    boolean isLoading = false;
    private ProgressBar progressBar;
    private LinearLayout notFoundLayout;
    /**
     * Stays true until the first non-empty result list builds the adapter. An empty first reply
     * leaves it true, so a later non-empty reply still creates the adapter.
     */
    boolean firstLoad = true;


    /**
     * Network callbacks run off the main thread, so view changes are routed through runOnUiThread.
     * That call runs at once when already on the UI thread and otherwise posts.
     */
    private void setLoading(boolean loading) {
        runOnUiThread(() -> applyLoadingView(loading));
    }
    /**
     * Turning loading off leaves notFoundLayout alone; refreshResults or the error handler decide
     * whether it shows.
     */
    private void applyLoadingView(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Both steps post to the UI thread in this order, so the spinner is hidden before the list is
     * refreshed.
     */
    private void showResults() {
        setLoading(false);
        runOnUiThread(this::refreshResults);
    }

    /**
     * The position comes from the adapter's click callback and indexes seriesList directly, so it
     * must match the list the adapter was given.
     */
    private void openSeriesDetails(int position) {
        Intent intent = new Intent(this,SeriesDetailsActivity.class);
        // With CLEAR_TOP, an existing SeriesDetailsActivity in the task is brought forward and any
        // activities above it are removed, rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Id", seriesList.get(position).getId());
        startActivity(intent);
    }


    /**
     * Runs on the UI thread. An empty list only reveals the not-found view and creates no adapter.
     */
    private void refreshResults() {
        if (seriesList.size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
        } else {
            notFoundLayout.setVisibility(View.GONE);

            // The first non-empty result creates the adapter around seriesList. Later replies
            // append to that same list, so a change notification is all that is needed.
            if (firstLoad) {
                firstLoad = false;
                adapter = new SearchResultAdapter(SearchAllSeriesActivity.this, seriesList);


                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Set again on every refresh. Assigning the same listener repeatedly has no extra
            // effect on the adapter as used here.
            adapter.setOnItemClickListener(this::openSeriesDetails);



        }
    }


    /**
     * Direct route. It shows the spinner, builds a one-off key and pinned client, and posts the
     * request asynchronously. All outcomes are handled in the callback, and failures hand over to
     * searchSeriesViaProxy.
     */
    public void searchSeries() {
        setLoading(true);

        // random 16-character key, sent in the headers and used to decrypt the response
        String chars = Constants.KEY_CHARS_PART_ONE + Constants.KEY_CHARS_PART_TWO + Constants.KEY_CHARS_PART_THREE;
        StringBuilder keyBuilder = new StringBuilder();
        SecureRandom random = new SecureRandom();
        // Each of the 16 characters is drawn on its own by SecureRandom.nextInt(length) from the
        // joined alphabet. An alphabet of 62 characters would give 62^16 possible keys.
        for (int i = 0; i < 16; i++) {
            keyBuilder.append(chars.charAt(random.nextInt(chars.length())));
        }
        String key = keyBuilder.toString();
        // The connection is refused unless the server's certificate chain for the pinned host
        // matches the configured pin. In that case OkHttp reports it through onFailure.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(Constants.PINNED_HOST,Constants.PINNED_CERT)
                .build();

        MediaType mediaType = MediaType.parse(Constants.MEDIA_TYPE);
        // Starts from the fields that Gson serializes from a new ApiRequest, then adds the method
        // name, search text and page number before the whole JSON string is encoded.
        JsonObject m = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        m.addProperty("method_name","get_search_series");
        m.addProperty("search_text",searchText);
        m.addProperty("page",currentPage);
        RequestBody requestBody = RequestBody.create(mediaType, Constants.POST_DATA_PREFIX + ApiRequest.encode(m.toString()));

        OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();
        // The later post() replaces the earlier get(), so the request goes out as a POST carrying
        // requestBody. The same key is placed in both key headers.
        Request request = new Request.Builder()
                .get()
                .url(Constants.API_URL)
                .addHeader(Constants.KEY_HEADER_ONE,key)
                .addHeader(Constants.KEY_HEADER_TWO,key)
                .addHeader(Constants.EXTRA_HEADER_NAME,Constants.EXTRA_HEADER_VALUE)
                .post(requestBody)
                .build();
        // enqueue returns at once; onFailure or onResponse runs later on an OkHttp worker thread,
        // which is why UI work is posted.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // An I/O failure, including a pin mismatch, triggers exactly one retry through the
                // proxy route. That route does not retry again.
                call.cancel();
                searchSeriesViaProxy();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx codes count as success; anything else closes the response and falls
                // back to the proxy route below.
                if (response.isSuccessful()) {
                    String resultData = response.body().string();
                    // The body is decrypted twice with the same key, so the server is expected to
                    // have applied two layers. The second result must be the JSON text.
                    String decryptedMessage = CryptoUtil.decrypt(key,resultData);
                    String decryptedMessage2 = CryptoUtil.decrypt(key,decryptedMessage);


                    try {
                        // Expects an object whose named array holds one entry per series. A reply
                        // without that array throws JSONException and skips straight to
                        // showResults.
                        JSONArray dataArr = new JSONObject(decryptedMessage2).getJSONArray(Constants.RESPONSE_ARRAY_NAME);

                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {


                                JSONObject categoryJson = dataArr.getJSONObject(i);

                                // An entry carrying "status" is treated as a no-match marker and
                                // is not added to the list. Any other entries are still parsed.
                                if (categoryJson.has("status")){
                                    runOnUiThread(this::showNotFound);
                                }else{
                                    SeriesItem c = new SeriesItem();
                                    // getString throws JSONException when a field is missing. That
                                    // ends the loop, but items added before it stay in seriesList.
                                    c.setId(categoryJson.getString("id"));
                                    c.setSeriesName(categoryJson.getString("series_name"));
                                    c.setSeriesPoster(categoryJson.getString("series_poster"));
                                    seriesList.add(c);
                                }
                            }


                        }else{
                            // An empty array adds nothing. It only hides the adapter's loading
                            // row, and only if an adapter already exists.
                            runOnUiThread(this::reloadAdapter);

                        }

                    } catch (JSONException e) {
                        // Parse errors are only logged. Control still reaches showResults, which
                        // shows not-found if nothing was added.
                        e.printStackTrace();

                    }
                    // Called even after a parse error, so the spinner is always cleared on a 2xx
                    // reply.
                    showResults();
                } else {
                    // Closing releases the connection before the proxy attempt opens a new one.
                    response.close();
                    searchSeriesViaProxy();
                }
            }

            // Posted by reference through runOnUiThread, so it runs on the UI thread.
            private void showNotFound() {
                notFoundLayout.setVisibility(View.VISIBLE);
            }

            // The null check covers an empty reply that arrives before any non-empty one has built
            // the adapter.
            private void reloadAdapter() {
                if (adapter!=null){
                    adapter.hideLoading();
                }
            }
        });
    }



    /**
     * Fallback route that mirrors searchSeries but sends the call through the configured HTTP
     * proxy. It uses a newly generated key, so each attempt decrypts only its own reply.
     */
    public void searchSeriesViaProxy() {

        // Integer.parseInt throws NumberFormatException if the configured port is not a decimal
        // number. This happens before any request is built.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Constants.PROXY_HOST, Integer.parseInt(Constants.PROXY_PORT)));


        // random 16-character key, sent in the headers and used to decrypt the response
        String chars = Constants.KEY_CHARS_PART_ONE + Constants.KEY_CHARS_PART_TWO + Constants.KEY_CHARS_PART_THREE;
        StringBuilder keyBuilder = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            keyBuilder.append(chars.charAt(random.nextInt(chars.length())));
        }
        String key = keyBuilder.toString();
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(Constants.PINNED_HOST,Constants.PINNED_CERT)
                .build();


        MediaType mediaType = MediaType.parse(Constants.MEDIA_TYPE);
        JsonObject m = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        m.addProperty("method_name","get_search_series");
        m.addProperty("search_text",searchText);
        m.addProperty("page",currentPage);
        RequestBody requestBody = RequestBody.create(mediaType, Constants.POST_DATA_PREFIX + ApiRequest.encode(m.toString()));

        // The proxy and the certificate pin apply together, so the pinned certificate is still
        // checked through the proxy.
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(proxy)
                .certificatePinner(certificatePinner)
                .build();
        Request request = new Request.Builder()
                .get()
                .url(Constants.API_URL)
                .addHeader(Constants.KEY_HEADER_ONE,key)
                .addHeader(Constants.KEY_HEADER_TWO,key)
                .addHeader(Constants.EXTRA_HEADER_NAME,Constants.EXTRA_HEADER_VALUE)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {




            @Override
            public void onFailure(Call call, IOException e) {
                // Final failure: the spinner is cleared and the user sees the not-found view plus
                // a toast.
                call.cancel();
                setLoading(false);
                runOnUiThread(this::showConnectionError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Decryption and parsing follow the same rules as the direct route, so a
                    // change to the reply format has to be made in both callbacks.
                    String resultData = response.body().string();
                    String decryptedMessage = CryptoUtil.decrypt(key,resultData);
                    String decryptedMessage2 = CryptoUtil.decrypt(key,decryptedMessage);

                    try {
                        JSONArray dataArr = new JSONObject(decryptedMessage2).getJSONArray(Constants.RESPONSE_ARRAY_NAME);

                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {


                                JSONObject categoryJson = dataArr.getJSONObject(i);

                                if (categoryJson.has("status")){
                                    runOnUiThread(this::showNotFound);
                                }else{
                                    SeriesItem c = new SeriesItem();
                                    c.setId(categoryJson.getString("id"));
                                    c.setSeriesName(categoryJson.getString("series_name"));
                                    c.setSeriesPoster(categoryJson.getString("series_poster"));
                                    seriesList.add(c);
                                }
                            }


                        }else{
                            runOnUiThread(this::reloadAdapter);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    showResults();
                }else{
                    response.close();
                    // Only the proxy route reports failure to the user (here and in onFailure). It
                    // clears the spinner, then shows the not-found view and a toast.
                    setLoading(false);
                    runOnUiThread(this::showConnectionError);

                }
            }

            private void showNotFound() {
                notFoundLayout.setVisibility(View.VISIBLE);
            }

            private void reloadAdapter() {
                if (adapter!=null){
                    adapter.hideLoading();
                }
            }

            // Posted to the UI thread because Toast and view visibility changes here come from
            // OkHttp callbacks.
            private void showConnectionError() {
                notFoundLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            }
        });
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be inflated before any findViewById call below. Otherwise they would
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_related);
        AppInitializer.init(this);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.search));
        setSupportActionBar(mToolbar);


        // Inserting Conscrypt at position 1 makes it the first JCA provider for TLS and crypto. It
        // is done before searchSeries, so the first request already uses it.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }

        // Read once here. Both network routes send this value unchanged.
        searchText = getIntent().getStringExtra("search");

        seriesList = new ArrayList<>();

        notFoundLayout = findViewById(R.id.lyt_not_found);
        progressBar = findViewById(R.id.progressBar);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns per row; the span lookup lets some view types take a full row.
        GridLayoutManager gridLayout = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayout);
        // View type 0 spans all 3 columns and any other type spans 1. For example, a type-0 row
        // followed by four items fills one full row, then a row of three and a row of one.
        gridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        // the proxy system properties must match the expected value, otherwise a proxy is in use
        String proxySetting = System.getProperty(Constants.PROXY_HOST_PROPERTY) +Constants.PROPERTY_SEPARATOR+System.getProperty(Constants.PROXY_PORT_PROPERTY);

        // This instance is used only for hasForbiddenApp; the other checks are static.
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        // The checks run in a fixed order and the first hit wins. Root comes first, then the proxy
        // properties; only if those match do the forbidden-app, VPN and tunnel checks follow, and
        // then the network check.
        if (SecurityChecker.isDeviceRooted(getApplicationContext())){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                // The dialog cannot be cancelled and OK ends the whole process with exit code 0,
                // so the activity never continues after a failed check.
                System.exit(0);
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        }else  if (proxySetting.equals(Constants.EXPECTED_PROXY_SETTING)) {

            // Reached only when the host and port properties joined by the separator equal the
            // expected value. An unset property joins as the text "null".
            if(securityChecker.hasForbiddenApp()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.apk_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(SecurityChecker.forbiddenAppMessage);
                builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    System.exit(0);
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            }else if (SecurityChecker.isVpnActive(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    System.exit(0);
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (SecurityChecker.isVpnDetected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    System.exit(0);
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (SecurityChecker.isTunnelDetected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    System.exit(0);
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                // This is the only place that starts a search, so the first page loads only when
                // every check passes and the network is up.
                searchSeries();
            } else {
                // With no network, no request is made and the spinner is never shown.
                Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }


        }else {
            // Built with the activity as context, so the dialog attaches to this screen's window.
            AlertDialog.Builder builder = new AlertDialog.Builder(SearchAllSeriesActivity.this);
            builder.setTitle(getString(R.string.proxy_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.proxy_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                System.exit(0);
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }



        // On each load-more event the listener repeats the full device and network checks from
        // onCreate before acting.
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayout) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Recomputed on every scroll event, so proxy properties set after start-up are
                // caught here.
                String proxySetting = System.getProperty(Constants.PROXY_HOST_PROPERTY) +Constants.PROPERTY_SEPARATOR+System.getProperty(Constants.PROXY_PORT_PROPERTY);

                SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

                if (SecurityChecker.isDeviceRooted(getApplicationContext())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchAllSeriesActivity.this);
                    builder.setTitle(getString(R.string.root_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.root_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                        System.exit(0);
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else if (proxySetting.equals(Constants.EXPECTED_PROXY_SETTING)) {

                    if(securityChecker.hasForbiddenApp()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchAllSeriesActivity.this);
                        builder.setTitle(getString(R.string.apk_yasak_baslik));
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setCancelable(false);
                        builder.setMessage(SecurityChecker.forbiddenAppMessage);
                        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            System.exit(0);
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }else if (SecurityChecker.isVpnActive(getApplicationContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchAllSeriesActivity.this);
                        builder.setTitle(getString(R.string.vpn_yasak_baslik));
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.vpn_yasak));
                        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            System.exit(0);
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (SecurityChecker.isVpnDetected()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchAllSeriesActivity.this);
                        builder.setTitle(getString(R.string.vpn_yasak_baslik));
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.vpn_yasak));
                        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            System.exit(0);
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (SecurityChecker.isTunnelDetected()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchAllSeriesActivity.this);
                        builder.setTitle(getString(R.string.vpn_yasak_baslik));
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.vpn_yasak));
                        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            System.exit(0);
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                        // Once every check passes, this branch only hides the adapter's loading
                        // row on the UI thread. It does not send a new request.
                        runOnUiThread(this::hideAdapterLoading);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                    }


                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchAllSeriesActivity.this);
                    builder.setTitle(getString(R.string.proxy_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.proxy_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                        System.exit(0);
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }

            // Called only from onLoadMore after every check has passed.
            private void hideAdapterLoading() {
                adapter.hideLoading();
            }
        });


    }
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }


    /**
     * Treats the user leaving through Home or similar as a back press. That normally finishes this
     * screen rather than leaving it in the background.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        this.onBackPressed();
    }
}
