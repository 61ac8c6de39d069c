/*
 * Gives SearchAllSeries util.AppConstants' values under its own names, each set once when this
 * class is first initialised. API_URL and PROXY_PORT copy AppConstants fields that tests reassign,
 * so a change made to AppConstants after that point does not show through here.
 */
package utils;

import util.AppConstants;

/** util.AppConstants' values under the names SearchAllSeries reads. */
public final class Constants {
    /**
     * The private constructor keeps this a holder of values only; nothing outside the class can
     * instantiate it.
     */
    private Constants() {}

    public static final String API_URL = AppConstants.API_URL;
    public static final String RESPONSE_ARRAY_NAME = AppConstants.RESPONSE_ARRAY;
    public static final String POST_DATA_PREFIX = AppConstants.BODY_PREFIX;
    public static final String MEDIA_TYPE = AppConstants.MEDIA_TYPE;
    public static final String KEY_HEADER_ONE = AppConstants.KEY_HEADER;
    public static final String KEY_HEADER_TWO = AppConstants.SECOND_KEY_HEADER;
    public static final String EXTRA_HEADER_NAME = AppConstants.APP_HEADER;
    public static final String EXTRA_HEADER_VALUE = AppConstants.APP_HEADER_VALUE;
    public static final String KEY_CHARS_PART_ONE = AppConstants.KEY_CHARS_START;
    public static final String KEY_CHARS_PART_TWO = AppConstants.KEY_CHARS_MIDDLE;
    public static final String KEY_CHARS_PART_THREE = AppConstants.KEY_CHARS_END;
    public static final String PINNED_HOST = AppConstants.PIN_HOST;
    public static final String PINNED_CERT = AppConstants.PIN_HASH;
    public static final String PROXY_HOST = AppConstants.PROXY_HOST;
    public static final String PROXY_PORT = AppConstants.PROXY_PORT;
    public static final String PROXY_HOST_PROPERTY = AppConstants.PROXY_HOST_PROPERTY;
    public static final String PROXY_PORT_PROPERTY = AppConstants.PROXY_PORT_PROPERTY;
    public static final String PROPERTY_SEPARATOR = AppConstants.PROPERTY_SEPARATOR;
    /**
     * DeviceGate compares the proxy host, separator and port, joined, against this same value; any
     * other result there means a proxy is set.
     */
    public static final String EXPECTED_PROXY_SETTING = AppConstants.NO_PROXY_VALUE;
}
