/*
 * Constant aliases of security.AppConstants under other names. Each field is the same string, so a
 * value changes only in AppConstants.
 */
package security;

/**
 * The values of {@link AppConstants} under the names that exo/PlayerActivity5 uses.
 */
public final class AppConfig {
    public static final String HOST_PROPERTY = AppConstants.PROXY_HOST_PROPERTY;
    public static final String PORT_PROPERTY = AppConstants.PROXY_PORT_PROPERTY;
    public static final String ADDRESS_SEPARATOR = AppConstants.PROXY_SEPARATOR;
    /**
     * The expected joined proxy value, "null:null", which is how the unset host and port
     * properties read once joined.
     */
    public static final String EXPECTED_ADDRESS = AppConstants.NO_PROXY_VALUE;
    public static final String REQUEST_HEADER = AppConstants.REQUEST_HEADER_NAME;
    public static final String REFERER_HEADER = AppConstants.REFERER_HEADER_NAME;
    public static final String EXTRA_HEADER = AppConstants.EXTRA_HEADER_NAME;
    public static final String EXTRA_HEADER_VALUE = AppConstants.EXTRA_HEADER_VALUE;

    private AppConfig() {}
}
