package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a request for the single-endpoint API. Gson serialises an instance as the base of every
 * request: it has no fields, so that base is an empty JSON object.
 */
public class Base64Util {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
