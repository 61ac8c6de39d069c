package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.dornelor.pro.R;

/**
 * The grid screens' device gate in one call, for the screens written after them (MovieDetails, TVDetails,
 * RelatedAllSeries): root, proxy, modified APK, then the three VPN checks, each failing one with its dialog that
 * can't be cancelled and whose OK ends the process; then the network, with a toast. True when all pass.
 */
public final class DeviceGate {
    private DeviceGate() {}

    public static boolean passes(Activity activity) {
        String proxy = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROPERTY_SEPARATOR
                + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        if (SecurityChecker.isRooted(activity)) {
            return refuse(activity, R.string.root_yasak_baslik, activity.getString(R.string.root_yasak));
        } else if (!proxy.equals(AppConstants.NO_PROXY_VALUE)) {
            return refuse(activity, R.string.proxy_yasak_baslik, activity.getString(R.string.proxy_yasak));
        } else if (new SecurityChecker(activity).isApkModified()) {
            return refuse(activity, R.string.apk_yasak_baslik, SecurityChecker.apkWarning);
        } else if (SecurityChecker.isVpnActive(activity) || SecurityChecker.isVpnInterfaceUp() || SecurityChecker.isVpnRouteActive()) {
            return refuse(activity, R.string.vpn_yasak_baslik, activity.getString(R.string.vpn_yasak));
        } else if (!SecurityChecker.isNetworkAvailable(activity)) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private static boolean refuse(Activity activity, int title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(title))
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> System.exit(0))
                .create().show();
        return false;
    }
}
