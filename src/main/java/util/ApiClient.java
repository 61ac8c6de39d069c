package util;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of the single-endpoint API, made as the grid screens make theirs: a fresh 16-character key in both key
 * headers, the client header, BODY_PREFIX + Base64 of the JSON (a Base64Util's tree plus the parameters), the pinned
 * client, the reply decrypted twice with the key; a failed call or a non-2xx reply is sent once more through the
 * fallback proxy. The listener gets the reply's array on the UI thread, or null when no answer came.
 */
public final class ApiClient {
    public interface Listener {
        void onResult(JSONArray data);
    }

    private ApiClient() {}

    public static void post(Activity activity, JsonObject params, Listener listener) {
        send(activity, params, listener, false);
    }

    private static void send(Activity activity, JsonObject params, Listener listener, boolean viaProxy) {
        String chars = AppConstants.KEY_CHARS_START + AppConstants.KEY_CHARS_MIDDLE + AppConstants.KEY_CHARS_END;
        StringBuilder key = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        JsonObject json = (JsonObject) new Gson().toJsonTree(new Base64Util());
        for (Map.Entry<String, com.google.gson.JsonElement> entry : params.entrySet()) {
            json.add(entry.getKey(), entry.getValue());
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .certificatePinner(new CertificatePinner.Builder().add(AppConstants.PIN_HOST, AppConstants.PIN_HASH).build());
        if (viaProxy) {
            client.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConstants.PROXY_HOST, Integer.parseInt(AppConstants.PROXY_PORT))));
        }
        Request request = new Request.Builder()
                .url(AppConstants.API_URL)
                .addHeader(AppConstants.KEY_HEADER, key.toString())
                .addHeader(AppConstants.SECOND_KEY_HEADER, key.toString())
                .addHeader(AppConstants.APP_HEADER, AppConstants.APP_HEADER_VALUE)
                .post(RequestBody.create(MediaType.parse(AppConstants.MEDIA_TYPE), AppConstants.BODY_PREFIX + Base64Util.encode(json.toString())))
                .build();
        client.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                retryOrFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    retryOrFail();
                    return;
                }
                String body = response.body().string();
                JSONArray data;
                try {
                    String text = AesCipher.decrypt(key.toString(), AesCipher.decrypt(key.toString(), body));
                    data = new JSONObject(text).getJSONArray(AppConstants.RESPONSE_ARRAY);
                } catch (JSONException | RuntimeException e) {
                    data = null;
                }
                JSONArray result = data;
                activity.runOnUiThread(() -> listener.onResult(result));
            }

            private void retryOrFail() {
                if (viaProxy) {
                    activity.runOnUiThread(() -> listener.onResult(null));
                } else {
                    send(activity, params, listener, true);
                }
            }
        });
    }
}
