package core;

import android.content.Context;

import security.SecurityChecker;

/**
 * The checks of {@link SecurityChecker} under the names that exo/PlayerActivity2 calls, in the order
 * of its gates: root, modified APK, VPN, VPN interface, tunnel interface, network.
 */
public class AccessChecker extends SecurityChecker {
    /** Shown when {@link #isUnderMaintenance()} is true. */
    public final String maintenanceMessage = apkWarningMessage;

    public AccessChecker(Context context) {
        super(context);
    }

    public boolean isUpdateRequired(Context context) {
        return isRooted(context);
    }

    public boolean isUnderMaintenance() {
        return isApkModified();
    }

    public static boolean failsDeviceCheck(Context context) {
        return isVpnConnected(context);
    }

    public static boolean failsSystemCheck() {
        return hasVpnInterface();
    }

    public static boolean failsIntegrityCheck() {
        return hasTunnelInterface();
    }

    public static boolean hasIpAddress(Context context) {
        return isNetworkAvailable(context);
    }
}
