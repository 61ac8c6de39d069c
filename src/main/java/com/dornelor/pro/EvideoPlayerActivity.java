/*
 * Plays the stream URL from the intent in a JzvdStd video player, behind the same checks as the
 * embedded players, in the same order. Unlike them, it sets the layout and finds the player before
 * the checks, so the player view is on screen even while a dialog shows. The player is given its
 * URL only when every check passes and the network is up. Pausing clears saved progress and
 * releases players, and back presses go to the player library first.
 */
package com.dornelor.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import cn.jzvd.JzvdStd;

import java.security.Provider;
import java.security.Security;

import security.AppConstants;
import security.SecurityChecker;

import org.conscrypt.Conscrypt;

public class EvideoPlayerActivity extends AppCompatActivity {
    String referer;
    String requestFlag;
    JzvdStd videoPlayer;
    String streamUrl;
    String userAgent;

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() returns true, the back press stops here and the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Tam ekranla başlayalım dedik
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Provider conscrypt = Conscrypt.newProvider();
        // Conscrypt is put first among security providers; a repeat insert under the same name
        // adds nothing.
        Security.insertProviderAt(conscrypt, 1);

        //Get intent
        Intent mIntent = getIntent();
        // Keys are matched case-sensitively, and a missing extra gives null.
        streamUrl = mIntent.getStringExtra("streamUrl");
        requestFlag = mIntent.getStringExtra("istekYap");
        userAgent = mIntent.getStringExtra("userAgent");
        referer = mIntent.getStringExtra("referer");

        // Set before the checks, so videoPlayer is never null below, even on paths that end in a
        // dialog.
        setContentView(R.layout.activity_evideo_player);
        videoPlayer = findViewById(R.id.jz_video);

        //Proxy check
        final String CHECK_CERTIFICATE = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROXY_SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);

        // The joined proxy host and port must equal AppConstants.NO_PROXY_VALUE exactly, unset
        // properties reading as "null", or the proxy dialog is shown.
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        //Root Bildirimi
        if (SecurityChecker.isDeviceRooted(getApplicationContext())) {
            AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EvideoPlayerActivity.this);
            customDialog2.setTitle(getString(R.string.root_yasak_baslik));
            customDialog2.setIcon(R.mipmap.ic_launcher);
            // Not cancelable, so OK, which exits the process, is the only way out.
            customDialog2.setCancelable(false);
            customDialog2.setMessage(getString(R.string.root_yasak));
            customDialog2.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> onRootWarningOk(dialog, which));

            AlertDialog a = customDialog2.create();
            a.show();
        } else if (CHECK_CERTIFICATE.equals(AppConstants.NO_PROXY_VALUE)) {
            // The dialog text is the static SecurityChecker.forbiddenAppMessage, read right after
            // this instance call.
            if (securityChecker.hasForbiddenApp()) {
                AlertDialog.Builder customDialog = new AlertDialog.Builder(EvideoPlayerActivity.this);
                customDialog.setTitle(getString(R.string.apk_yasak_baslik));
                customDialog.setIcon(R.mipmap.ic_launcher);
                customDialog.setCancelable(false);
                customDialog.setMessage(SecurityChecker.forbiddenAppMessage);
                customDialog.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onApkWarningOk(dialog, which));

                AlertDialog b = customDialog.create();
                b.show();
            } else if (SecurityChecker.isVpnConnected(getApplicationContext())) {
                // Three VPN probes run in turn with the same title and message; the first positive
                // one shows its dialog.
                AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EvideoPlayerActivity.this);
                customDialog2.setTitle(getString(R.string.vpn_yasak_baslik));
                customDialog2.setIcon(R.mipmap.ic_launcher);
                customDialog2.setCancelable(false);
                customDialog2.setMessage(getString(R.string.vpn_yasak));
                customDialog2.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onVpnWarningOk(dialog, which));

                AlertDialog a = customDialog2.create();
                a.show();
            } else if (SecurityChecker.isVpnNetworkActive()) {
                AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EvideoPlayerActivity.this);
                customDialog2.setTitle(getString(R.string.vpn_yasak_baslik));
                customDialog2.setIcon(R.mipmap.ic_launcher);
                customDialog2.setCancelable(false);
                customDialog2.setMessage(getString(R.string.vpn_yasak));
                customDialog2.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onVpnNetworkWarningOk(dialog, which));

                AlertDialog a = customDialog2.create();
                a.show();
            } else if (SecurityChecker.isVpnServiceActive()) {
                AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EvideoPlayerActivity.this);
                customDialog2.setTitle(getString(R.string.vpn_yasak_baslik));
                customDialog2.setIcon(R.mipmap.ic_launcher);
                customDialog2.setCancelable(false);
                customDialog2.setMessage(getString(R.string.vpn_yasak));
                customDialog2.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onVpnServiceWarningOk(dialog, which));

                AlertDialog a = customDialog2.create();
                a.show();
            } else {
                if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                    // Only here does the player get a source, with the fixed title "Stream
                    // Player"; in every other branch it stays empty.
                    videoPlayer.setUp(streamUrl, "Stream Player", 0);
                } else {
                    // The player view from the layout stays on screen without a source.
                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EvideoPlayerActivity.this);
            customDialog2.setTitle(getString(R.string.proxy_yasak_baslik));
            customDialog2.setIcon(R.mipmap.ic_launcher);
            customDialog2.setCancelable(false);
            customDialog2.setMessage(getString(R.string.proxy_yasak));
            customDialog2.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> onProxyWarningOk(dialog, which));
            AlertDialog a = customDialog2.create();
            a.show();
        }


    }


    @Override
    protected void onUserLeaveHint() {
        // Leaving the app routes through onBackPressed above, so Jzvd.backPress() can still keep the
        // activity open.
        super.onUserLeaveHint();
        onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clears the player library's saved playback progress and then releases its players, so
        // playback stops on every pause and does not resume from a saved position.
        JZUtils.clearSavedProgress(EvideoPlayerActivity.this, null);
        Jzvd.releaseAllVideos();
    }


    /**
     * All six handlers below ignore their arguments and end the whole process with System.exit(0).
     */
    private static void onRootWarningOk(DialogInterface dialog, int whichButton) {
        System.exit(0);
    }

    private static void onApkWarningOk(DialogInterface dialog, int whichButton) {
        System.exit(0);
    }

    private static void onVpnWarningOk(DialogInterface dialog, int whichButton) {
        System.exit(0);
    }

    private static void onVpnNetworkWarningOk(DialogInterface dialog, int whichButton) {
        System.exit(0);
    }

    private static void onVpnServiceWarningOk(DialogInterface dialog, int whichButton) {
        System.exit(0);
    }

    private static void onProxyWarningOk(DialogInterface dialog, int whichButton) {
        System.exit(0);
    }
}
