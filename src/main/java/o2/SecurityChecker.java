package o2;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

/**
 * The device gate under the names SeriesDetails and SearchAllChannel call: each check is the player's check of the
 * same kind in {@link security.SecurityChecker}; the third VPN check of both callers is its tunnel-interface check.
 * Also two display helpers of SeriesDetails.
 */
public class SecurityChecker extends security.SecurityChecker {
    /** Message of the modified-APK dialog, under each caller's name. */
    public static String tamperMessage = apkWarningMessage;
    public static String blockedAppsMessage = tamperMessage;

    public SecurityChecker(Context context) {
        super(context);
    }

    public static boolean isDeviceRooted(Context context) { return isRooted(context); }

    /** The modified-APK check (its dialog is titled apk_yasak_baslik in both callers). */
    public boolean hasBlockedApps() { return isApkModified(); }

    public static boolean isVpnRunning() { return hasTunnelInterface(); }

    /** A count as shown under a title: 950, 1.2K, 3M. */
    public static String formatCount(Integer count) {
        long n = count;
        if (n < 1000) {
            return String.valueOf(n);
        }
        double value = n < 1_000_000 ? n / 1000.0 : n / 1_000_000.0;
        String text = String.format(Locale.US, "%.1f", value);
        return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + (n < 1_000_000 ? "K" : "M");
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
