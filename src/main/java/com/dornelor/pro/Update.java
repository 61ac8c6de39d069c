/*
 * Activity that shows a news text with an update button and a site button, and gates the update
 * download behind a chain of environment checks. A click on the update button runs checkAndUpdate,
 * which tests root, a pair of system properties, APK tampering, three VPN checks and a connection
 * check, in that order. The first failing test shows a non-cancelable dialog whose OK button ends
 * the process. Only when every test passes does it start AppUpdater, whose callbacks drive the
 * progress bar and toasts. onCreate must have run first, because the callbacks use the progressBar
 * it sets up.
 */
package com.dornelor.pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.king.app.updater.AppUpdater;
import com.king.app.updater.UpdateConfig;
import com.king.app.updater.callback.UpdateCallback;
import com.king.app.updater.http.OkHttpManager;

import java.io.File;
import java.security.Security;

import util.AppConstants;
import util.SecurityChecker;

import org.conscrypt.Conscrypt;

public class Update extends AppCompatActivity {
    TextView newsText;
    /**
     * Replaced by a new updater each time the checks pass, so a later click drops the reference to
     * the earlier one.
     */
    private AppUpdater appUpdater;
    private ProgressBar progressBar;
    /**
     * A single toast is reused, so a new message replaces the text on screen instead of queueing
     * another toast.
     */
    private Toast toast;
    private final Object toastLock = new Object();



    /**
     * Hands the configured URL to whatever app handles ACTION_VIEW. The View parameter is unused
     * and is there only so the method fits OnClickListener.
     */
    private void openSite(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.siteUrl));
        startActivity(browserIntent);
    }

    public void checkAndUpdate(){

        // String concatenation turns an unset property into the text "null", so a missing key
        // gives a mismatch rather than a NullPointerException.
        String systemProperty = System.getProperty(AppConstants.propertyKeyA) + AppConstants.separator + System.getProperty(AppConstants.propertyKeyB);
        // An instance is needed only for isApkTampered. The other checks are static.
        final SecurityChecker securityChecker = new SecurityChecker(this.getApplicationContext());

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The branches are exclusive, so at most one dialog, the download or the connection toast
        // results from a click.
        if (SecurityChecker.isRooted(this.getApplicationContext())) {
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            // With setCancelable(false), back and outside taps do nothing, so OK, which exits the
            // process, is the only way out of the dialog.
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitAppOnRoot(dialog, which));
            builder.create().show();
        } else {
            // A proxy setting that differs from the expected value is refused
            if (systemProperty.equals(AppConstants.expectedValue)) {
                if (securityChecker.isApkTampered()) {
                    builder.setTitle(getString(R.string.apk_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(SecurityChecker.apkBanMessage);
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitAppOnApk(dialog, which));
                    builder.create().show();
                } else if (SecurityChecker.isVpnConnected(this.getApplicationContext())) {
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitAppOnVpn(dialog, which));
                    builder.create().show();
                } else if (SecurityChecker.isVpnPresent()) {
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitAppOnVpnAlt(dialog, which));
                    builder.create().show();
                } else if (SecurityChecker.isVpnSuspicious()) {
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitAppOnVpnCheck(dialog, which));
                    builder.create().show();

                } else if (SecurityChecker.isConnectionSafe(this.getApplicationContext())) {
                    UpdateConfig config = new UpdateConfig();
                    config.setUrl(AppConstants.updateUrl);
                    // The activity itself is passed rather than the application context used by
                    // the checks.
                    appUpdater = new AppUpdater(this.getActivityContext(), config)
                            .setHttpManager(OkHttpManager.getInstance())
                            .setUpdateCallback(new UpdateCallback() {
                                @Override
                                public void onDownloading(boolean isDownloading) {
                                    if (isDownloading) {
                                        showToast(getString(R.string.isDownloading));
                                    }
                                }

                                @Override
                                public void onStart(String url) {
                                    // Resetting to 0 keeps a second download from starting at the
                                    // previous run's value.
                                    progressBar.setProgress(0);
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onProgress(long progress, long total, boolean isChange) {
                                    if (isChange) {
                                        // Multiplying by 1.0f forces float division, because long
                                        // division would give 0 until the end. For example,
                                        // progress 512 of total 2048 gives 0.25 × 100 = 25.
                                        int current = Math.round(progress * 1.0f / total * 100);
                                        progressBar.setProgress(current);
                                    }
                                }

                                @Override
                                public void onFinish(File file) {
                                    // Each of the finish, error and cancel paths hides the bar
                                    // again.
                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onError(final Exception e) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    // The error text itself is not shown. Only a fixed connection
                                    // message is.
                                    showToast(getString(R.string.data_error_connection));
                                }

                                @Override
                                public void onCancel() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });
                    appUpdater.start();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }
            } else{
                builder.setTitle(getString(R.string.proxy_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.proxy_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> exitAppOnProxy(dialog, which));
                builder.create().show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);

        // Hidden until onStart. The max of 100 matches the percentage computed in onProgress.
        progressBar = findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setMax(100);

        // Position 1 makes Conscrypt the preferred provider for later JCA lookups. If a provider
        // with the same name is already installed, for example when the activity is recreated,
        // insertProviderAt returns -1 and adds nothing.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        newsText = findViewById(R.id.NewsText);
        newsText.setText(AppConstants.newsText);

        Button updateButton = findViewById(R.id.UpdateButton);
        Button siteButton = findViewById(R.id.UpdateButtonSite);

        // Each click re-runs every check, so the environment is tested again before each download
        // attempt.
        updateButton.setOnClickListener(this::onUpdateClicked);
        siteButton.setOnClickListener(this::openSite);
    }

    /**
     * The first call creates the toast with msg inside the lock, and the inner null test stops a
     * second creation. Later calls only change the text and show it again.
     */
    @SuppressLint("ShowToast")
    public void showToast(String msg) {
        if (toast == null) {
            synchronized (toastLock) {
                if (toast == null) {
                    toast = Toast.makeText(this.getActivityContext(), msg, Toast.LENGTH_SHORT);
                }
            }
        }

        toast.setText(msg);
        toast.show();
    }

    /**
     * Each exit handler ignores its arguments and calls System.exit(0), which ends the whole
     * process at once rather than finishing the activity. All six have the same body.
     */
    private static void exitAppOnRoot(final DialogInterface dialog, final int which) {
        System.exit(0);
    }
    private static void exitAppOnApk(final DialogInterface dialog, final int which) {
        System.exit(0);
    }
    private static void exitAppOnVpn(final DialogInterface dialog, final int which) {
        System.exit(0);
    }
    private static void exitAppOnVpnAlt(final DialogInterface dialog, final int which) {
        System.exit(0);
    }
    private static void exitAppOnVpnCheck(final DialogInterface dialog, final int which) {
        System.exit(0);
    }
    private static void exitAppOnProxy(final DialogInterface dialog, final int which) {
        System.exit(0);
    }

    private void onUpdateClicked(final View v) {
        checkAndUpdate();
    }

    /**
     * Used wherever this activity must serve as the Context, as for AppUpdater and the toast.
     */
    public Context getActivityContext() {
        return this;
    }
}
