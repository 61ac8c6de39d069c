package security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device and network checks that the player runs before it plays.
 */
public class SecurityChecker {
    /** Shown by the player when {@link #isApkModified()} is true. */
    public static String apkWarningMessage = "Uygulama paketi değiştirilmiş; oynatma yapılamaz.";

    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/su",
        "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk",
    };

    private final Context context;

    public SecurityChecker(Context context) {
        this.context = context;
    }

    /** A su binary or a test-keys build means root. */
    public static boolean isRooted(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** A repackaged APK runs under another package name than the one this app is built with. */
    public boolean isApkModified() {
        return !pro.branerio.app.BuildConfig.APPLICATION_ID.equals(context.getPackageName());
    }

    /** The active network is carried by a VPN. */
    public static boolean isVpnConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** An interface that is up and named like a VPN's (tun, ppp, pptp). */
    public static boolean hasVpnInterface() {
        return hasInterface("tun", "ppp", "pptp");
    }

    /** An interface that is up and named like a tunnel's (tap, ipsec, wg). */
    public static boolean hasTunnelInterface() {
        return hasInterface("tap", "ipsec", "wg");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The same checks under the names that pro/PlayerActivity2, pro/PlayerActivity5 and exo/PlayerActivity5
    // call, in the order of the gates that call them: root, modified APK, VPN, VPN interface, tunnel
    // interface, network.

    /** Shown when {@link #isSignatureInvalid()}, {@link #hasBlockedApp()} or {@link #isHackDetected()} is true. */
    public static String blockedAppMessage = apkWarningMessage;
    public static String detectionMessage = apkWarningMessage;

    public static boolean isBlocked(Context context) {
        return isRooted(context);
    }

    public boolean isSignatureInvalid() {
        return isApkModified();
    }

    public boolean hasBlockedApp() {
        return isApkModified();
    }

    public boolean isHackDetected() {
        return isApkModified();
    }

    public static boolean isVpnDetected(Context context) {
        return isVpnConnected(context);
    }

    public static boolean isVpnActive(Context context) {
        return isVpnConnected(context);
    }

    public static boolean isUnsafeEnvironment(Context context) {
        return isVpnConnected(context);
    }

    public static boolean isVpnDetectedStrict() {
        return hasVpnInterface();
    }

    public static boolean isUnsafeSystem() {
        return hasVpnInterface();
    }

    public static boolean isVpnDetectedByProxy() {
        return hasTunnelInterface();
    }

    public static boolean hasVpnRoute() {
        return hasTunnelInterface();
    }

    public static boolean isUnsafeBuild() {
        return hasTunnelInterface();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAuthorized(Context context) {
        return isNetworkAvailable(context);
    }

    private static boolean hasInterface(String... prefixes) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp()) {
                    continue;
                }
                for (String prefix : prefixes) {
                    if (nif.getName().startsWith(prefix)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    // Names the gates of EmbeddedPlayerActivity, EmbeddedPlayerActivity2 and EvideoPlayerActivity
    // call: the same checks, in the same places of the same gate, as the ones above.

    /** Shown by those gates when {@link #hasForbiddenApp()} is true (their dialog is the modified-app one). */
    public static String forbiddenAppMessage = apkWarningMessage;

    public static boolean isDeviceRooted(Context context) {
        return isRooted(context);
    }

    /** The gates' second VPN check: {@link #hasVpnInterface()}. */
    public static boolean isVpnNetworkActive() {
        return hasVpnInterface();
    }

    /** The gates' third VPN check: {@link #hasTunnelInterface()}. */
    public static boolean isVpnServiceActive() {
        return hasTunnelInterface();
    }

    /** This app itself, repackaged, is the forbidden app: {@link #isApkModified()}. */
    public boolean hasForbiddenApp() {
        return isApkModified();
    }
}
