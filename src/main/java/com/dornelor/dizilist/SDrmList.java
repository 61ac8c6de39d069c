/*
 * Fetches an encrypted configuration and uses it to download and list streams. After environment
 * checks, onCreate calls fetchDrmConfig, which POSTs a fresh random 16-character token to the
 * requestType URL, decrypts the reply twice with that token as AES key and stores the JSON fields
 * in instance fields and static AppConstants fields. fetchStreamList then GETs drmUrl, walks
 * nested arrays whose key names come from that configuration, fills the shared items list and
 * shows it through a DrmStreamAdapter. Each request falls back once to an HTTP proxy on failure,
 * and fetchStreamList needs the configuration fields set first.
 */
package com.dornelor.dizilist;

import okhttp3.CertificatePinner;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;
import com.dornelor.util.baseUrl;

import adapter.DrmStreamAdapter;
import adapter.StreamItem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import common.AppConstants;
import common.SecurityChecker;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDrmList extends AppCompatActivity {

    /**
     * requestType holds the URL both configuration POSTs go to; userAgent is sent as the
     * User-Agent of the stream-list GET, and foundUrl stays null until a stream-list response
     * yields at least one channel.
     */
    String streamUrl, foundUrl, requestType,userAgent,referer;
    /**
     * Set from the decrypted configuration before fetchStreamList runs: drmUrl is the stream-list
     * address, and drmHost with drmSha forms the certificate pin for that request.
     */
    private String drmUrl,drmUrl2,drmHost,drmSha,drmXrw;
    /**
     * drmRegex2 to drmRegex5 serve as JSON key names when walking the stream-list response, not as
     * patterns.
     */
    private String drmRegex1,drmRegex2,drmRegex3,drmRegex4,drmRegex5;

    private List<StreamItem> items;
    private RecyclerView recyclerView;
    ProgressBar progressBar;

    /**
     * Copies of the Intent's userAgent and referer, taken when a configuration is accepted.
     */
    private String cachedUserAgent, cachedReferer;

    /**
     * Decrypts mxValue, a Base64 ciphertext and a Base64 IV joined by SEPARATOR, with
     * AES/CBC/PKCS5 padding and mxKey as the key, returning the plaintext or null on any
     * exception. SEPARATOR is passed to String.split, so it is read as a regular expression.
     */
    public static String decrypt(String mxKey, String mxValue) {
        try {
            // Appends String character to string to make it length of 16
            if (mxKey.length() < 16){
                // For example a 10-character key gets 6 appends here; the 16-character tokens this
                // class passes skip both branches.
                int times = 16 - mxKey.length();
                StringBuilder mxKeyBuilder = new StringBuilder(mxKey);
                for (int i = 0; i < times; i++) {
                    mxKeyBuilder.append(baseUrl.SIFIR());
                }
                mxKey = mxKeyBuilder.toString();

            } else if (mxKey.length() > 16){
                // Longer keys keep only their first 16 characters.
                mxKey = mxKey.substring(0, 16);
            }

            // Encrypted data split
            String[] parts = mxValue.split(AppConstants.SEPARATOR);

            // IV parameter creation from base64
            IvParameterSpec ivParameterSpec = new IvParameterSpec(Base64.decode(parts[1], Base64.DEFAULT));

            // SecretKeySpec creation from provided key
            SecretKeySpec secretKeySpec = new SecretKeySpec(mxKey.getBytes("ISO-8859-1"), "AES");

            // Cipher init for decryption
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // ISO-8859-1 maps each character to one byte, so a 16-character key gives a 16-byte
            // AES-128 key; the IV decoded from parts[1] must be 16 bytes or init throws and null
            // is returned.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            // Returns string value of decrypted data
            byte[] decrypted = cipher.doFinal(Base64.decode(parts[0], Base64.DEFAULT));
            // The plaintext bytes are decoded with the platform default charset.
            return new String(decrypted);
        } catch (Exception e) {
            // A value without a separator, a failed padding check or a null mxValue all end here,
            // and the caller receives null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same binding as in the other list screen but through DrmStreamAdapter; the callbacks hide
     * the progress bar before calling this as well.
     */
    private void setupList(List<StreamItem> list) {
        DrmStreamAdapter adapter = new DrmStreamAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread from onCreate, so showProgress takes effect at once. The token
     * generated here is both sent in the body and used as the key for the reply, so each attempt
     * has its own key.
     */
    private void fetchDrmConfig() {
        // Arayüz güncellemesi ana iş parçacığında yapılıyor
        runOnUiThread(this::showProgress);
        // Each of the 16 characters is drawn uniformly from the three concatenated constant parts
        // by SecureRandom.nextInt.
        String tokenChars = AppConstants.TOKEN_CHARS_1 + AppConstants.TOKEN_CHARS_2 + AppConstants.TOKEN_CHARS_3;
        StringBuilder randomString = new StringBuilder();
        Random rnd = new SecureRandom();

        for (int i = 0; i < 16; i++) {
            char c = tokenChars.charAt(rnd.nextInt(tokenChars.length()));
            randomString.append(c);
        }
        String token = randomString.toString();

        // SSL Pinning tanımı ve güvenli istemci oluşturma
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(AppConstants.PINNED_HOST, AppConstants.PIN_HASH)
                .build();

        // The server receives the same token twice in one body, and the reply is decrypted with
        // this same token below.
        RequestBody body = RequestBody.create(MediaType.parse(AppConstants.MEDIA_TYPE), AppConstants.BODY_PREFIX + token + AppConstants.BODY_SEPARATOR + token);

        // The client refuses a TLS connection to PINNED_HOST unless its certificate chain contains
        // a key matching PIN_HASH; such a refusal reaches onFailure as an IOException and triggers
        // the proxy retry.
        OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();

        // OkHttp ile istek at
        Request request = new Request.Builder()
                .url(requestType)
                .post(body)
                .header(AppConstants.HEADER_NAME_1, AppConstants.HEADER_VALUE_1)
                .header(AppConstants.HEADER_NAME_2, AppConstants.HEADER_VALUE_2)
                .header(AppConstants.HEADER_NAME_3, AppConstants.HEADER_VALUE_3)
                .header(AppConstants.HEADER_NAME_4, AppConstants.HEADER_VALUE_4)
                .build();

        // Callbacks run on an OkHttp worker thread, not the main thread, so every view change
        // reached from them goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failed call is cancelled before the retry, which builds its own token,
                // client and call.
                call.cancel();
                // İlk deneme başarısız olduğunda proxy üzerinden tekrar dene
                fetchDrmConfigViaProxy();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx status is decrypted; any other status closes the response and retries
                // once through the proxy.
                if (response.isSuccessful()) {
                    // string() reads and closes the body. The outer layer decrypts to another
                    // ciphertext-and-IV string, which is decrypted again with the same token; if
                    // the first step returns null the second also returns null, because decrypt
                    // catches the failure of splitting null.
                    String decryptedData = decrypt(token, response.body().string());
                    String configJson = decrypt(token, decryptedData);
                    try {
                        // Any exception while reading the configuration goes to the catch, which
                        // retries once through the proxy instead of requesting the stream list.
                        JSONObject jsonObject = new JSONObject(configJson);
                        drmUrl = jsonObject.getString("SSprDrmUrl");
                        drmUrl2 = jsonObject.getString("SSprDrmUrl2");
                        drmRegex1 = jsonObject.getString("SSprDrmRegex1");
                        drmRegex2 = jsonObject.getString("SSprDrmRegex2");
                        drmRegex3 = jsonObject.getString("SSprDrmRegex3");
                        drmRegex4 = jsonObject.getString("SSprDrmRegex4");
                        drmRegex5 = jsonObject.getString("SSprDrmRegex5");
                        drmHost = jsonObject.getString("SSprDrmHost");
                        drmSha = jsonObject.getString("SSprDrmSha");
                        // These two values come from the Intent extras, not from the
                        // configuration.
                        cachedUserAgent = userAgent;
                        cachedReferer = referer;
                        drmXrw = jsonObject.getString("SSprDrmXRW");

                        // The static copies outlive this activity and are shared by every
                        // instance. If a key is missing, fields assigned before it keep their new
                        // values and the rest keep their old ones.
                        AppConstants.DRM_URL = jsonObject.getString("SSprDrmUrl");
                        AppConstants.DRM_URL2 = jsonObject.getString("SSprDrmUrl2");
                        AppConstants.DRM_REGEX1 = jsonObject.getString("SSprDrmRegex1");
                        AppConstants.DRM_REGEX2 = jsonObject.getString("SSprDrmRegex2");
                        AppConstants.DRM_REGEX3 = jsonObject.getString("SSprDrmRegex3");
                        AppConstants.DRM_REGEX4 = jsonObject.getString("SSprDrmRegex4");
                        AppConstants.DRM_REGEX5 = jsonObject.getString("SSprDrmRegex5");
                        AppConstants.DRM_HOST = jsonObject.getString("SSprDrmHost");
                        AppConstants.DRM_SHA = jsonObject.getString("SSprDrmSha");
                        AppConstants.CACHED_USER_AGENT = userAgent;
                        AppConstants.CACHED_REFERER = referer;
                        AppConstants.DRM_XRW = jsonObject.getString("SSprDrmXRW");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Okunamayan yapılandırma: proxy üzerinden tekrar dene
                        fetchDrmConfigViaProxy();
                        return;
                    }

                    // Reached only after every field above is assigned, since fetchStreamList
                    // reads drmUrl, drmHost, drmSha and drmRegex2 to drmRegex5.
                    fetchStreamList();
                } else {
                    response.close();
                    // Başarısız olduğunda proxy üzerinden tekrar dene
                    fetchDrmConfigViaProxy();
                }
            }
        });
    }

    /**
     * Same request as fetchDrmConfig but sent through an HTTP proxy with a new token, and it is
     * the last attempt: every failure path shows a connection error and hides the progress bar. It
     * does not call showProgress, since the bar is already visible from the first attempt.
     */
    private void fetchDrmConfigViaProxy() {
        // Integer.parseInt throws NumberFormatException if PROXY_PORT is not a decimal number;
        // this runs on the OkHttp thread that started the retry.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConstants.PROXY_HOST, Integer.parseInt(AppConstants.PROXY_PORT)));

        String tokenChars = AppConstants.TOKEN_CHARS_1 + AppConstants.TOKEN_CHARS_2 + AppConstants.TOKEN_CHARS_3;
        StringBuilder randomString = new StringBuilder();
        Random rnd = new SecureRandom();

        for (int i = 0; i < 16; i++) {
            char c = tokenChars.charAt(rnd.nextInt(tokenChars.length()));
            randomString.append(c);
        }
        String token = randomString.toString();

        // SSL Pinning tanımı ve güvenli istemci oluşturma
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(AppConstants.PINNED_HOST, AppConstants.PIN_HASH)
                .build();

        RequestBody body = RequestBody.create(MediaType.parse(AppConstants.MEDIA_TYPE), AppConstants.BODY_PREFIX + token + AppConstants.BODY_SEPARATOR + token);

        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(proxy)
                .certificatePinner(certificatePinner)
                .build();

        // Proxy ile istek at
        Request request = new Request.Builder()
                .url(requestType)
                .post(body)
                .header(AppConstants.HEADER_NAME_1, AppConstants.HEADER_VALUE_1)
                .header(AppConstants.HEADER_NAME_2, AppConstants.HEADER_VALUE_2)
                .header(AppConstants.HEADER_NAME_3, AppConstants.HEADER_VALUE_3)
                .header(AppConstants.HEADER_NAME_4, AppConstants.HEADER_VALUE_4)
                .build();

        // Inside this anonymous Callback, this::showConnectionError refers to the callback's own
        // private method, while getApplicationContext, getString and progressBar resolve to the
        // enclosing activity.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Decrypted in two layers with this attempt's token, as in fetchDrmConfig.
                    String decryptedData = decrypt(token, response.body().string());
                    String configJson = decrypt(token, decryptedData);
                    try {
                        JSONObject jsonObject = new JSONObject(configJson);
                        drmUrl = jsonObject.getString("SSprDrmUrl");
                        drmUrl2 = jsonObject.getString("SSprDrmUrl2");
                        drmRegex1 = jsonObject.getString("SSprDrmRegex1");
                        drmRegex2 = jsonObject.getString("SSprDrmRegex2");
                        drmRegex3 = jsonObject.getString("SSprDrmRegex3");
                        drmRegex4 = jsonObject.getString("SSprDrmRegex4");
                        drmRegex5 = jsonObject.getString("SSprDrmRegex5");
                        drmHost = jsonObject.getString("SSprDrmHost");
                        drmSha = jsonObject.getString("SSprDrmSha");
                        cachedUserAgent = userAgent;
                        cachedReferer = referer;
                        drmXrw = jsonObject.getString("SSprDrmXRW");

                        AppConstants.DRM_URL = jsonObject.getString("SSprDrmUrl");
                        AppConstants.DRM_URL2 = jsonObject.getString("SSprDrmUrl2");
                        AppConstants.DRM_REGEX1 = jsonObject.getString("SSprDrmRegex1");
                        AppConstants.DRM_REGEX2 = jsonObject.getString("SSprDrmRegex2");
                        AppConstants.DRM_REGEX3 = jsonObject.getString("SSprDrmRegex3");
                        AppConstants.DRM_REGEX4 = jsonObject.getString("SSprDrmRegex4");
                        AppConstants.DRM_REGEX5 = jsonObject.getString("SSprDrmRegex5");
                        AppConstants.DRM_HOST = jsonObject.getString("SSprDrmHost");
                        AppConstants.DRM_SHA = jsonObject.getString("SSprDrmSha");
                        AppConstants.CACHED_USER_AGENT = userAgent;
                        AppConstants.CACHED_REFERER = referer;
                        AppConstants.DRM_XRW = jsonObject.getString("SSprDrmXRW");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A bad configuration here ends the chain without any further retry.
                        runOnUiThread(this::showConnectionError);
                        return;
                    }

                    fetchStreamList();
                } else {
                    response.close();
                    // Proxy üzerinden de başarısız olursa bilgilendir
                    runOnUiThread(this::showConnectionError);
                }
            }

            // Runs on the main thread via runOnUiThread; items stays empty and no adapter is
            // bound.
            private void showConnectionError() {
                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                runOnUiThread(this::showConnectionError);
            }
        });
    }

    /**
     * Pins drmHost to drmSha from the configuration and GETs drmUrl with the Intent's User-Agent
     * and a no-cache header; only a network failure, not a bad body, triggers the single proxy
     * retry.
     */
    public void fetchStreamList() {
        // SSL Pinning tanımı ve güvenli istemci oluşturma
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(drmHost, drmSha)
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();

        Request request = new Request.Builder()
                .url(drmUrl)
                .header("User-Agent", userAgent)
                .header("Cache-Control", "no-cache")
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
                call.cancel();
                // İlk deneme başarısız olduğunda proxy üzerinden tekrar dene
                fetchStreamListViaProxy();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so whatever body arrives is parsed; string()
                // reads the whole body into memory and closes it.
                final String myResponse = response.body().string();

                try {
                    JSONObject reply = new JSONObject(myResponse);
                    // Expected shape: a top-level object whose drmRegex2 value is an array of
                    // groups, each group's drmRegex3 value an array of channels, each channel
                    // holding a name under drmRegex4 and a URL under drmRegex5. getString returns
                    // nested arrays as JSON text, so these values may be real arrays or strings
                    // holding arrays.
                    JSONArray groups = new JSONArray(reply.getString(drmRegex2));
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject group = groups.getJSONObject(i);
                        JSONArray channels = new JSONArray(group.getString(drmRegex3));
                        for (int j = 0; j < channels.length(); j++) {
                            JSONObject channel = channels.getJSONObject(j);

                            // Two groups with one and two channels add three items, and foundUrl
                            // ends as the third channel's drmRegex4 value; it only serves to tell
                            // whether any channel was read.
                            foundUrl = channel.getString(drmRegex4);
                            StreamItem listeItem = new StreamItem();
                            listeItem.setName(channel.getString(drmRegex4));
                            listeItem.setUrl(channel.getString(drmRegex5));
                            items.add(listeItem);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error stops the walk; items already added stay and are still shown if
                    // there is at least one.
                    e.printStackTrace();
                }
                // getString never returns null, so foundUrl is non-null exactly when at least one
                // channel has been read.
                if (foundUrl != null) {
                    // Arayüz güncellemesi ana iş parçacığında yapılıyor
                    runOnUiThread(this::showList);

                } else {
                    // Arayüz güncellemesi ana iş parçacığında yapılıyor
                    runOnUiThread(this::showMacError);
                }
            }

            // Both helpers are private to this callback and run on the main thread through
            // runOnUiThread.
            private void showList() {
                progressBar.setVisibility(View.GONE);
                setupList(items);
            }

            // The list stays unbound when no channel was found; only the macYok toast is shown.
            private void showMacError() {
                Toast.makeText(getApplicationContext(), getString(R.string.macYok), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Proxy fallback for fetchStreamList with the same pin and headers; being the last attempt,
     * its onFailure only reports the error.
     */
    public void fetchStreamListViaProxy() {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConstants.PROXY_HOST, Integer.parseInt(AppConstants.PROXY_PORT)));

        // SSL Pinning tanımı ve güvenli istemci oluşturma
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(drmHost, drmSha)
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(proxy)
                .certificatePinner(certificatePinner)
                .build();

        Request request = new Request.Builder()
                .url(drmUrl)
                .header("User-Agent", userAgent)
                .header("Cache-Control", "no-cache")
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in fetchStreamList, the body is parsed regardless of the HTTP status.
                final String myResponse = response.body().string();

                try {
                    JSONObject reply = new JSONObject(myResponse);
                    JSONArray groups = new JSONArray(reply.getString(drmRegex2));
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject group = groups.getJSONObject(i);
                        JSONArray channels = new JSONArray(group.getString(drmRegex3));
                        for (int j = 0; j < channels.length(); j++) {
                            JSONObject channel = channels.getJSONObject(j);

                            foundUrl = channel.getString(drmRegex4);
                            StreamItem listeItem = new StreamItem();
                            listeItem.setName(channel.getString(drmRegex4));
                            listeItem.setUrl(channel.getString(drmRegex5));
                            items.add(listeItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (foundUrl != null) {
                    // Arayüz güncellemesi ana iş parçacığında yapılıyor
                    runOnUiThread(this::showList);

                } else {
                    // Arayüz güncellemesi ana iş parçacığında yapılıyor
                    runOnUiThread(this::showMacError);
                }
            }

            private void showList() {
                progressBar.setVisibility(View.GONE);
                setupList(items);
            }

            private void showMacError() {
                Toast.makeText(getApplicationContext(), getString(R.string.macYok), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call call, java.io.IOException e) {
                call.cancel();
                // The toast and the progress-bar change must run on the main thread, hence the
                // lambda passed to runOnUiThread.
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dizilla_list);

        // Conscrypt provider tanımı
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        Intent intent = getIntent();
        streamUrl = intent.getStringExtra("streamUrl");
        // The istekYap extra supplies the URL used by both configuration requests; a missing extra
        // leaves requestType null.
        requestType = intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        referer = intent.getStringExtra("referer");
        // Created once here and only ever appended to by the stream-list callbacks.
        items = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerviewid);
        progressBar = findViewById(R.id.progressBar);

        // Sistem özelliklerinden doğrulama dizesi ve güvenlik denetleyicisi
        String propertyValue = java.lang.System.getProperty(AppConstants.PROPERTY_KEY_1) + AppConstants.SEPARATOR + java.lang.System.getProperty(AppConstants.PROPERTY_KEY_2);
        // A system property that is not set appears as the text "null" in propertyValue above.
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        // Root kontrolü
        if (SecurityChecker.isRooted(getApplicationContext())) {
            // Each failed check shows a non-cancelable dialog whose only button exits the process;
            // the return keeps the later checks and all network requests from starting.
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.root_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.root_yasak));
            ald.setPositiveButton(getString(R.string.ok), SDrmList::onRootDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        if (!propertyValue.equals(AppConstants.EXPECTED_PROPERTY_VALUE)) {
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.proxy_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.proxy_yasak));
            ald.setPositiveButton(getString(R.string.ok), SDrmList::onProxyDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        if (securityChecker.isApkTampered()) {
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.apk_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(SecurityChecker.apkMessage);
            ald.setPositiveButton(getString(R.string.ok), SDrmList::onApkDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // VPN kontrolü
        if (SecurityChecker.isVpnActive(getApplicationContext())) {
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.vpn_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.vpn_yasak));
            ald.setPositiveButton(getString(R.string.ok), SDrmList::onVpnDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // VPN kontrolü
        if (SecurityChecker.isVpnNetwork()) {
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.vpn_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.vpn_yasak));
            ald.setPositiveButton(getString(R.string.ok), SDrmList::onVpnNetDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // VPN kontrolü
        if (SecurityChecker.isVpnOther()) {
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.vpn_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.vpn_yasak));
            ald.setPositiveButton(getString(R.string.ok), SDrmList::onVpnOtherDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // Network work starts only when isProxyActive returns true; otherwise only a short toast
        // appears and the progress bar is left untouched.
        if (SecurityChecker.isProxyActive(getApplicationContext())) {
            fetchDrmConfig(); // DRM config çek
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }
    }

    // Progress bar göster
    private void showProgress() {
        // Called through runOnUiThread from fetchDrmConfig only; the proxy retries do not call it
        // again.
        progressBar.setVisibility(View.VISIBLE);
    }

    // Root yasak dialog handler
    private static void onRootDenied(DialogInterface d, int w) {
        // Each handler ignores its arguments and, being static with the (DialogInterface, int)
        // signature, serves as a click-listener method reference; exit(0) ends the whole process.
        java.lang.System.exit(0);
    }

    // APK bütünlük ihlali dialog handler
    private static void onApkDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

    // VPN yasak dialog handler
    private static void onVpnDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

    // VPN yasak dialog handler
    private static void onVpnNetDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

    // VPN yasak dialog handler
    private static void onVpnOtherDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

    // Proxy yasak dialog handler
    private static void onProxyDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

}
