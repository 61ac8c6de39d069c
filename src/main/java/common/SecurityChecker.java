package common;

import android.content.Context;

/** The list screens' gate: each check is the player's check of the same kind in {@link security.SecurityChecker}. */
public class SecurityChecker {
    /** The message of the modified-APK dialog. */
    public static String apkMessage = security.SecurityChecker.apkWarningMessage;

    private final security.SecurityChecker checker;

    public SecurityChecker(Context context) {
        checker = new security.SecurityChecker(context);
    }

    public boolean isApkTampered() {
        return checker.isApkModified();
    }

    public static boolean isRooted(Context context) {
        return security.SecurityChecker.isRooted(context);
    }

    public static boolean isVpnActive(Context context) {
        return security.SecurityChecker.isVpnConnected(context);
    }

    public static boolean isVpnNetwork() {
        return security.SecurityChecker.hasVpnInterface();
    }

    public static boolean isVpnOther() {
        return security.SecurityChecker.hasTunnelInterface();
    }

    /**
     * Despite its name, the connectivity check: the screens load only when it is true and show
     * "no connection" (conne_msg1) otherwise, where the player calls isNetworkAvailable.
     */
    public static boolean isProxyActive(Context context) {
        return security.SecurityChecker.isNetworkAvailable(context);
    }
}
