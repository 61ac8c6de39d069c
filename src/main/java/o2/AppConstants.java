package o2;

/**
 * Values of SeriesDetails and SearchAllChannel; those of the single-endpoint API are util.AppConstants' under these
 * files' names. Names on one line are one value.
 */
public final class AppConstants {
    private AppConstants() {}

    /** The device gate's proxy check: "http.proxyHost:http.proxyPort" must read "null:null" (the player's values). */
    public static final String PROXY_HOST_PROPERTY = security.AppConstants.PROXY_HOST_PROPERTY;
    public static final String PROXY_PORT_PROPERTY = security.AppConstants.PROXY_PORT_PROPERTY;
    /** Joins the two properties, and the hex bytes of a certificate hash. */
    public static final String SEPARATOR = security.AppConstants.PROXY_SEPARATOR;
    public static final String NO_PROXY_VALUE = security.AppConstants.NO_PROXY_VALUE;

    /**
     * The companion-app licence check of SeriesDetails. The certificate is an X.509 one (the screen casts it so) and
     * it is hashed as AppSignatureCheck hashes the program's signer, with SHA-256. The companion package, its
     * signature hash and this app's expected signature hash are held by no file: they have no value, so the check
     * refuses on every build and device.
     */
    public static final String CERTIFICATE_TYPE = "X.509";
    public static final String DIGEST_ALGORITHM = "SHA-256";
    public static final String MAIN_PACKAGE = null;
    public static final String MAIN_PACKAGE_HASH = null;
    public static final String SIGNATURE_HASH = null;
    /** This app's signature hash, as SeriesDetails computed it last. */
    public static String apkCertHash = "";

    // The single-endpoint API (util.AppConstants), under the names of SeriesDetails and of SearchAllChannel.
    public static final String API_URL = util.AppConstants.API_URL, REQUEST_URL = API_URL;
    public static final String ARRAY_NAME = util.AppConstants.RESPONSE_ARRAY, JSON_ARRAY_KEY = ARRAY_NAME;
    public static final String BODY_PREFIX = util.AppConstants.BODY_PREFIX, API_PATH_PREFIX = BODY_PREFIX;
    public static final String KEY_HEADER = util.AppConstants.KEY_HEADER, HEADER_KEY_1 = KEY_HEADER;
    public static final String IV_HEADER = util.AppConstants.SECOND_KEY_HEADER, HEADER_KEY_2 = IV_HEADER;
    public static final String KEY_CHARS_FIRST = util.AppConstants.KEY_CHARS_START, CHARSET_A = KEY_CHARS_FIRST;
    public static final String KEY_CHARS_SECOND = util.AppConstants.KEY_CHARS_MIDDLE, CHARSET_B = KEY_CHARS_SECOND;
    public static final String KEY_CHARS_THIRD = util.AppConstants.KEY_CHARS_END, CHARSET_C = KEY_CHARS_THIRD;
    public static final String MEDIA_TYPE = util.AppConstants.MEDIA_TYPE, CONTENT_TYPE = MEDIA_TYPE;
    public static final String PIN_HOST = util.AppConstants.PIN_HOST, CERT_HOST = PIN_HOST;
    public static final String PIN_HASH = util.AppConstants.PIN_HASH, CERT_PIN = PIN_HASH;
    public static final String PROXY_HOST = util.AppConstants.PROXY_HOST;
    public static final String PROXY_PORT = util.AppConstants.PROXY_PORT;
    public static final String HEADER_KEY_3 = util.AppConstants.APP_HEADER, HEADER_VALUE = util.AppConstants.APP_HEADER_VALUE;
    /** The header that names the companion package (MAIN_PACKAGE) on SeriesDetails' requests. */
    public static final String PACKAGE_HEADER = "X-Package";
}
