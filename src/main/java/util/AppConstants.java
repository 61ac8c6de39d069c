package util;

import java.net.URI;

import pro.branerio.app.BuildConfig;

/**
 * Values of the single-endpoint API and of the device gate, under every name that SignIn,
 * ForgotPassword, Update, SearchAllMovie and RelatedAllMovie read. Names on one line are one
 * value. The endpoint and the fallback proxy are settings: the system properties
 * {@code dornelor.api.url} (default: the program's own API base), {@code dornelor.proxy.host}
 * and {@code dornelor.proxy.port} (default: the API base's host, port 8080).
 */
public final class AppConstants {
    private AppConstants() {}

    /** The endpoint that every request is POSTed to. */
    public static String API_URL = System.getProperty("dornelor.api.url", BuildConfig.API_BASE_URL);
    public static String requestPath = API_URL;

    /** The fixed HTTP proxy of the fallback (the port as a decimal string). */
    public static String PROXY_HOST = System.getProperty("dornelor.proxy.host", URI.create(BuildConfig.API_BASE_URL).getHost());
    public static String PROXY_PORT = System.getProperty("dornelor.proxy.port", "8080");
    public static String proxyHost = PROXY_HOST;
    public static String proxyPort = PROXY_PORT;

    /** Certificate pin of the API host; it applies to HTTPS only. No pin is known: one that matches no certificate. */
    public static final String PIN_HOST = URI.create(API_URL).getHost();
    public static final String PIN_HASH = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    public static final String pinHost = PIN_HOST, PINNED_HOST = PIN_HOST;
    public static final String pinHash = PIN_HASH, CERTIFICATE_PIN = PIN_HASH;

    /** Body: BODY_PREFIX + Base64 of the JSON request, sent as MEDIA_TYPE. */
    public static final String MEDIA_TYPE = "text/plain; charset=utf-8";
    public static final String BODY_PREFIX = "data=";
    public static final String contentType = MEDIA_TYPE, requestUrl = BODY_PREFIX;

    /** The reply's array of result objects. */
    public static final String RESPONSE_ARRAY = "data";
    public static final String resultArrayKey = RESPONSE_ARRAY, ARRAY_NAME = RESPONSE_ARRAY;

    /** Alphabet of the 16-character key drawn per request. */
    public static final String KEY_CHARS_START = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String KEY_CHARS_MIDDLE = "abcdefghijklmnopqrstuvwxyz";
    public static final String KEY_CHARS_END = "0123456789";
    public static final String randomCharsUpper = KEY_CHARS_START, CHAR_POOL_START = KEY_CHARS_START;
    public static final String randomCharsLower = KEY_CHARS_MIDDLE, CHAR_POOL_MIDDLE = KEY_CHARS_MIDDLE;
    public static final String randomCharsDigits = KEY_CHARS_END, CHAR_POOL_END = KEY_CHARS_END;

    /** Headers: the key twice (key and IV), and the client header the player also sends. */
    public static final String KEY_HEADER = "X-Key";
    public static final String SECOND_KEY_HEADER = "X-Iv";
    public static final String APP_HEADER = security.AppConstants.EXTRA_HEADER_NAME;
    public static final String APP_HEADER_VALUE = security.AppConstants.EXTRA_HEADER_VALUE;
    public static final String headerNameKey = KEY_HEADER, KEY_HEADER_PRIMARY = KEY_HEADER;
    public static final String headerNameIv = SECOND_KEY_HEADER, KEY_HEADER_SECONDARY = SECOND_KEY_HEADER;
    public static final String headerNameApp = APP_HEADER, CLIENT_HEADER = APP_HEADER;
    public static final String headerValueApp = APP_HEADER_VALUE, CLIENT_HEADER_VALUE = APP_HEADER_VALUE;

    /** The gate's proxy check: "http.proxyHost:http.proxyPort" must read "null:null" (the player's values). */
    public static final String PROXY_HOST_PROPERTY = security.AppConstants.PROXY_HOST_PROPERTY;
    public static final String PROXY_PORT_PROPERTY = security.AppConstants.PROXY_PORT_PROPERTY;
    public static final String PROPERTY_SEPARATOR = security.AppConstants.PROXY_SEPARATOR;
    public static final String NO_PROXY_VALUE = security.AppConstants.NO_PROXY_VALUE;
    public static final String systemPropertyKeyA = PROXY_HOST_PROPERTY, propertyKeyA = PROXY_HOST_PROPERTY, PROXY_PROPERTY_FIRST = PROXY_HOST_PROPERTY;
    public static final String systemPropertyKeyB = PROXY_PORT_PROPERTY, propertyKeyB = PROXY_PORT_PROPERTY, PROXY_PROPERTY_SECOND = PROXY_PORT_PROPERTY;
    public static final String separator = PROPERTY_SEPARATOR;
    public static final String expectedSystemProperty = NO_PROXY_VALUE, expectedValue = NO_PROXY_VALUE;
    public static final String EXPECTED_PROXY_VALUE = NO_PROXY_VALUE;

    /** Update screen: the APK, the site and the news text. */
    public static final String updateUrl = BuildConfig.API_BASE_URL + "/update.apk";
    public static final String siteUrl = BuildConfig.API_BASE_URL + "/";
    public static final String newsText = "Yeni bir sürüm var. İndirip kurmak için Güncelle'ye dokunun.";

    /** Results that SignIn and ForgotPassword store from the last reply. */
    public static int loginStatus;
    public static int successCode;
}
