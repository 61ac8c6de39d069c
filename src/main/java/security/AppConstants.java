package security;

/**
 * Values the player's checks and its media requests share.
 */
public final class AppConstants {
    /** JVM proxy settings; both unset read "null:null" once joined, which means no proxy. */
    public static final String PROXY_HOST_PROPERTY = "http.proxyHost";
    public static final String PROXY_PORT_PROPERTY = "http.proxyPort";
    public static final String PROXY_SEPARATOR = ":";
    public static final String NO_PROXY_VALUE = "null" + PROXY_SEPARATOR + "null";

    /** Headers every media request carries ("istekYap" goes out as X-Requested-With). */
    public static final String REQUEST_HEADER_NAME = "X-Requested-With";
    public static final String REFERER_HEADER_NAME = "Referer";
    public static final String EXTRA_HEADER_NAME = "X-Client";
    public static final String EXTRA_HEADER_VALUE = "android";

    // The same values under the names that pro/PlayerActivity2 and pro/PlayerActivity5 use.
    public static final String FIRST_PROXY_PROPERTY = PROXY_HOST_PROPERTY;
    public static final String SECOND_PROXY_PROPERTY = PROXY_PORT_PROPERTY;
    public static final String PROXY_PROPERTY_SEPARATOR = PROXY_SEPARATOR;
    public static final String EXPECTED_PROXY_VALUE = NO_PROXY_VALUE;
    public static final String REQUEST_HEADER = REQUEST_HEADER_NAME;
    public static final String REFERER_HEADER = REFERER_HEADER_NAME;
    /** The header that carries the intent's second pin value, named after its extra. */
    public static final String PLAY_SH2_HEADER = "playSH2";
    /** The WebView screens' header names (EmbeddedPlayerActivity also reads its referer extra under REFERER_KEY). */
    public static final String REFERER_KEY = REFERER_HEADER_NAME;
    public static final String REQUEST_FLAG_KEY = REQUEST_HEADER_NAME;

    private AppConstants() {}
}
