package common;

/**
 * Values the list screens (DiziList, SDrmList) and their adapters share. The first group repeats the
 * player's proxy check; the request values of SDrmList's configuration call are this build's own
 * choice (the original ones are not in the repo); the mutable group holds what SDrmList read from
 * the configuration for DrmStreamAdapter.
 */
public final class AppConstants {
    /** "http.proxyHost" + ":" + "http.proxyPort" must read "null:null": no JVM proxy is set. */
    public static final String PROPERTY_KEY_1 = security.AppConstants.PROXY_HOST_PROPERTY;
    public static final String PROPERTY_KEY_2 = security.AppConstants.PROXY_PORT_PROPERTY;
    /** Also the separator of SDrmList.decrypt's "ciphertext:iv" (Base64 holds no ':'). */
    public static final String SEPARATOR = security.AppConstants.PROXY_SEPARATOR;
    public static final String EXPECTED_PROPERTY_VALUE = security.AppConstants.NO_PROXY_VALUE;

    /** The characters of the 16-character token that is the AES key of the configuration reply. */
    public static final String TOKEN_CHARS_1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String TOKEN_CHARS_2 = "abcdefghijklmnopqrstuvwxyz";
    public static final String TOKEN_CHARS_3 = "0123456789";

    /** The configuration server's certificate pin (settings; by default a host that names no server). */
    public static final String PINNED_HOST = System.getProperty("dornelor.sdrm.pinHost", "sdrm.example");
    public static final String PIN_HASH = System.getProperty("dornelor.sdrm.pinHash", "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=");

    /** The configuration request: a form that carries the token twice. */
    public static final String MEDIA_TYPE = "application/x-www-form-urlencoded";
    public static final String BODY_PREFIX = "token=";
    public static final String BODY_SEPARATOR = "&confirm=";
    public static final String HEADER_NAME_1 = security.AppConstants.REQUEST_HEADER_NAME;
    public static final String HEADER_VALUE_1 = pro.branerio.app.BuildConfig.APPLICATION_ID;
    public static final String HEADER_NAME_2 = security.AppConstants.EXTRA_HEADER_NAME;
    public static final String HEADER_VALUE_2 = security.AppConstants.EXTRA_HEADER_VALUE;
    public static final String HEADER_NAME_3 = "Accept";
    public static final String HEADER_VALUE_3 = "text/plain";
    public static final String HEADER_NAME_4 = "Cache-Control";
    public static final String HEADER_VALUE_4 = "no-cache";

    /** The HTTP proxy that SDrmList falls back to (settings; by default a host that names no server). */
    public static final String PROXY_HOST = System.getProperty("dornelor.sdrm.proxyHost", "proxy.example");
    public static final String PROXY_PORT = System.getProperty("dornelor.sdrm.proxyPort", "3128");

    /** Set by SDrmList from the configuration it decrypted. */
    public static String DRM_URL, DRM_URL2, DRM_HOST, DRM_SHA, DRM_XRW;
    public static String DRM_REGEX1, DRM_REGEX2, DRM_REGEX3, DRM_REGEX4, DRM_REGEX5;
    public static String CACHED_USER_AGENT, CACHED_REFERER;

    private AppConstants() {}
}
