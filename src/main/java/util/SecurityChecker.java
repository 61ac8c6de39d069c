package util;

import android.content.Context;

/**
 * The device gate under the names SignIn, ForgotPassword, Update, SearchAllMovie and
 * RelatedAllMovie call. Each check is the player's check of the same kind in
 * {@link security.SecurityChecker}; the second and third VPN checks of every caller are its
 * VPN-interface and tunnel-interface checks, in that order.
 */
public class SecurityChecker {
    /** Message of the modified-APK dialog, under each caller's name. */
    public static String tamperMessage = security.SecurityChecker.apkWarningMessage;
    public static String blockedAppMessage = tamperMessage;
    public static String apkBanMessage = tamperMessage;
    public static String apkWarning = tamperMessage;

    private final security.SecurityChecker checker;

    public SecurityChecker(Context context) {
        checker = new security.SecurityChecker(context);
    }

    public static boolean isRooted(Context context) { return security.SecurityChecker.isRooted(context); }
    public static boolean isDeviceRooted(Context context) { return isRooted(context); }

    /** The modified-APK check (its dialog is titled apk_yasak_baslik in every caller). */
    public boolean isApkModified() { return checker.isApkModified(); }
    public boolean isApkTampered() { return isApkModified(); }
    public boolean hasBlockedApp() { return isApkModified(); }

    /** First VPN check: the active network is carried by a VPN. */
    public static boolean isVpnConnected(Context context) { return security.SecurityChecker.isVpnConnected(context); }
    public static boolean isVpnActive(Context context) { return isVpnConnected(context); }

    /** Second VPN check: a VPN interface is up. */
    public static boolean hasVpnInterface() { return security.SecurityChecker.hasVpnInterface(); }
    public static boolean isVpnConnected() { return hasVpnInterface(); }
    public static boolean isVpnDetected() { return hasVpnInterface(); }
    public static boolean isVpnPresent() { return hasVpnInterface(); }
    public static boolean isVpnInterfaceUp() { return hasVpnInterface(); }

    /** Third VPN check: a tunnel interface is up. */
    public static boolean isTunnelActive() { return security.SecurityChecker.hasTunnelInterface(); }
    public static boolean isVpnInUse() { return isTunnelActive(); }
    public static boolean isVpnSuspicious() { return isTunnelActive(); }
    public static boolean isVpnRouteActive() { return isTunnelActive(); }

    public static boolean isNetworkAvailable(Context context) { return security.SecurityChecker.isNetworkAvailable(context); }
    public static boolean isConnectionSafe(Context context) { return isNetworkAvailable(context); }
}
