/*
 * Re-exports values of util.AppConstants for this package, several of them under other names, so
 * code here reads the same values without importing util.
 */
package com.dornelor.pro.util;

/** util.AppConstants' values under the names RelatedAllChannel reads. */
public final class AppConstants {
    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private AppConstants() {}

    public static final String API_URL = util.AppConstants.API_URL;
    /**
     * DATA_ARRAY_KEY is util's RESPONSE_ARRAY.
     */
    public static final String DATA_ARRAY_KEY = util.AppConstants.RESPONSE_ARRAY;
    public static final String BODY_PREFIX = util.AppConstants.BODY_PREFIX;
    public static final String MEDIA_TYPE = util.AppConstants.MEDIA_TYPE;
    public static final String KEY_HEADER = util.AppConstants.KEY_HEADER;
    /**
     * The header names are renamed here: IV_HEADER takes SECOND_KEY_HEADER, and the auth pair
     * takes APP_HEADER and its value.
     */
    public static final String IV_HEADER = util.AppConstants.SECOND_KEY_HEADER;
    public static final String AUTH_HEADER = util.AppConstants.APP_HEADER;
    public static final String AUTH_VALUE = util.AppConstants.APP_HEADER_VALUE;
    /**
     * The three character sets are util's KEY_CHARS start, middle and end, in that order.
     */
    public static final String RANDOM_CHARS_HEAD = util.AppConstants.KEY_CHARS_START;
    public static final String RANDOM_CHARS_BODY = util.AppConstants.KEY_CHARS_MIDDLE;
    public static final String RANDOM_CHARS_TAIL = util.AppConstants.KEY_CHARS_END;
    public static final String PIN_HOST = util.AppConstants.PIN_HOST;
    public static final String PIN_SHA = util.AppConstants.PIN_HASH;
    public static final String PROXY_HOST = util.AppConstants.PROXY_HOST;
    /**
     * The proxy group mirrors util's property names, separator and expected value one-to-one.
     */
    public static final String PROXY_PORT = util.AppConstants.PROXY_PORT;
    public static final String PROXY_HOST_PROPERTY = util.AppConstants.PROXY_HOST_PROPERTY;
    public static final String PROXY_PORT_PROPERTY = util.AppConstants.PROXY_PORT_PROPERTY;
    public static final String PROXY_SEPARATOR = util.AppConstants.PROPERTY_SEPARATOR;
    public static final String NO_PROXY_VALUE = util.AppConstants.NO_PROXY_VALUE;
}
