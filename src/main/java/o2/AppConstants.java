package o2;

/**
 * Values of SeriesDetails and SearchAllChannel that are not the single-endpoint API's (those join util.AppConstants
 * once it is in the build). Names on one line are one value.
 */
public final class AppConstants {
    private AppConstants() {}

    /** The device gate's proxy check: "http.proxyHost:http.proxyPort" must read "null:null" (the player's values). */
    public static final String PROXY_HOST_PROPERTY = security.AppConstants.PROXY_HOST_PROPERTY, SYSTEM_PROPERTY_KEY_1 = PROXY_HOST_PROPERTY;
    public static final String PROXY_PORT_PROPERTY = security.AppConstants.PROXY_PORT_PROPERTY, SYSTEM_PROPERTY_KEY_2 = PROXY_PORT_PROPERTY;
    /** Joins the two properties, and the hex bytes of a certificate hash. */
    public static final String SEPARATOR = security.AppConstants.PROXY_SEPARATOR;
    public static final String NO_PROXY_VALUE = security.AppConstants.NO_PROXY_VALUE, EXPECTED_SIGNATURE = NO_PROXY_VALUE;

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
}
