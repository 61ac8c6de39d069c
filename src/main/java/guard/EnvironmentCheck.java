package guard;

import android.content.Context;

import security.SecurityChecker;

/**
 * The checks of {@link SecurityChecker} under the names that exo/PlayerActivity4 calls, in the order
 * of its gates: root, modified APK, VPN, VPN interface, tunnel interface, network.
 */
public class EnvironmentCheck extends SecurityChecker {
    /** Shown when {@link #isInvalid()} is true. */
    public static String invalidMessage = apkWarningMessage;

    public EnvironmentCheck(Context context) {
        super(context);
    }

    public boolean isInvalid() {
        return isApkModified();
    }

    public static boolean isUnsafe(Context context) {
        return isVpnConnected(context);
    }

    public static boolean isSystemUnsafe() {
        return hasVpnInterface();
    }

    public static boolean isRuntimeUnsafe() {
        return hasTunnelInterface();
    }

    public static boolean isAllowed(Context context) {
        return isNetworkAvailable(context);
    }
}
