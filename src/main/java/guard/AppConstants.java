/*
 * Gives exo/PlayerActivity4 its proxy-check and request-header values by aliasing fields of
 * security.AppConstants one to one, so no value is defined here and changing one there changes it
 * here.
 */
package guard;

/**
 * The values of {@link security.AppConstants} under the names that exo/PlayerActivity4 uses.
 */
public final class AppConstants {
    public static final String FIRST_PROPERTY_KEY = security.AppConstants.PROXY_HOST_PROPERTY;
    public static final String SECOND_PROPERTY_KEY = security.AppConstants.PROXY_PORT_PROPERTY;
    public static final String PROPERTY_SEPARATOR = security.AppConstants.PROXY_SEPARATOR;
    public static final String EXPECTED_PROPERTY_VALUE = security.AppConstants.NO_PROXY_VALUE;
    public static final String PLAY_SH2_HEADER = security.AppConstants.PLAY_SH2_HEADER;
    public static final String REQUEST_HEADER = security.AppConstants.REQUEST_HEADER_NAME;
    public static final String REFERER_HEADER = security.AppConstants.REFERER_HEADER_NAME;
    public static final String EXTRA_HEADER = security.AppConstants.EXTRA_HEADER_NAME;
    public static final String EXTRA_HEADER_VALUE = security.AppConstants.EXTRA_HEADER_VALUE;

    /**
     * Private so this holder of constants is never instantiated.
     */
    private AppConstants() {}
}
