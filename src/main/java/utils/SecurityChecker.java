package utils;

import android.content.Context;

/** util.SecurityChecker under the name SearchAllSeries imports; its VPN checks are, in order, util's three. */
public class SecurityChecker extends util.SecurityChecker {
    public static String forbiddenAppMessage = tamperMessage;

    public SecurityChecker(Context context) {
        super(context);
    }

    public static boolean isTunnelDetected() { return isTunnelActive(); }

    public boolean hasForbiddenApp() { return isApkModified(); }
}
