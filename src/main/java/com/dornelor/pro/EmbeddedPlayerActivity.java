/*
 * Shows a stream page named in the intent extras in a full-screen WebView, but only after a chain
 * of device checks passes. The checks run in a fixed order: root, then the proxy text, then
 * forbidden apps, then three VPN probes, then the network. The first one that fails shows a dialog
 * that cannot be cancelled and whose only button ends the process. When all pass, the layout is
 * set and the page is loaded with the referer and request-flag headers, and a progress bar stays
 * up until a page finishes loading. If the network is down, only a toast is shown and no layout is
 * set.
 */
package com.dornelor.pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import security.AppConstants;
import security.SecurityChecker;

import org.conscrypt.Conscrypt;

public class EmbeddedPlayerActivity extends AppCompatActivity {
    String referer;
    String requestFlag;
    ProgressBar progressBar;
    WebView webView;
    String streamUrl;
    String userAgent;

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Puts Conscrypt first in the process's security provider list so later TLS work uses it;
        // insertProviderAt adds nothing when a provider of that name is already installed, so a
        // second onCreate does not stack copies.
        Provider conscrypt = Conscrypt.newProvider();
        Security.insertProviderAt(conscrypt, 1);

        //Proxy check
        final String CHECK_CERTIFICATE = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROXY_SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);

        // CHECK_CERTIFICATE above joins the proxy host and port system properties, and an unset
        // property turns into the text "null". Only an exact match with
        // AppConstants.NO_PROXY_VALUE lets the later checks run; any other text leads to the proxy
        // dialog in the final else.
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        // Root is tested before the proxy text, so a rooted device always gets the root dialog
        // whatever its proxy setting.
        if (SecurityChecker.isDeviceRooted(getApplicationContext())) {

            AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity.this);
            customDialog2.setTitle(getString(R.string.root_yasak_baslik));
            customDialog2.setIcon(R.mipmap.ic_launcher);
            // Not cancelable: back and outside taps do not close the dialog, so OK, which exits
            // the process, is its only way out.
            customDialog2.setCancelable(false);
            customDialog2.setMessage(getString(R.string.root_yasak));
            customDialog2.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> onRootWarningOk(dialog, which));

            AlertDialog a = customDialog2.create();
            a.show();
        } else if (CHECK_CERTIFICATE.equals(AppConstants.NO_PROXY_VALUE)) {
            // This is the one check made through the securityChecker instance; its dialog shows
            // the static SecurityChecker.forbiddenAppMessage, read right after this call, instead
            // of a string resource.
            if (securityChecker.hasForbiddenApp()) {
                AlertDialog.Builder customDialog = new AlertDialog.Builder(EmbeddedPlayerActivity.this);
                customDialog.setTitle(getString(R.string.apk_yasak_baslik));
                customDialog.setIcon(R.mipmap.ic_launcher);
                customDialog.setCancelable(false);
                customDialog.setMessage(SecurityChecker.forbiddenAppMessage);
                customDialog.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onApkWarningOk(dialog, which));

                AlertDialog b = customDialog.create();
                b.show();
            } else if (SecurityChecker.isVpnConnected(getApplicationContext())) {

                // The three VPN checks share title and text and run one after another; each has
                // its own OK handler, but all of them exit.
                AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity.this);
                customDialog2.setTitle(getString(R.string.vpn_yasak_baslik));
                customDialog2.setIcon(R.mipmap.ic_launcher);
                customDialog2.setCancelable(false);
                customDialog2.setMessage(getString(R.string.vpn_yasak));
                customDialog2.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onVpnWarningOk(dialog, which));

                AlertDialog a = customDialog2.create();
                a.show();
            } else if (SecurityChecker.isVpnNetworkActive()) {
                AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity.this);
                customDialog2.setTitle(getString(R.string.vpn_yasak_baslik));
                customDialog2.setIcon(R.mipmap.ic_launcher);
                customDialog2.setCancelable(false);
                customDialog2.setMessage(getString(R.string.vpn_yasak));
                customDialog2.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onVpnNetworkWarningOk(dialog, which));

                AlertDialog a = customDialog2.create();
                a.show();
            } else if (SecurityChecker.isVpnServiceActive()) {
                AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity.this);
                customDialog2.setTitle(getString(R.string.vpn_yasak_baslik));
                customDialog2.setIcon(R.mipmap.ic_launcher);
                customDialog2.setCancelable(false);
                customDialog2.setMessage(getString(R.string.vpn_yasak));
                customDialog2.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onVpnServiceWarningOk(dialog, which));

                AlertDialog a = customDialog2.create();
                a.show();

            } else {
                // Only this path sets the layout and assigns webView, so in every other branch the
                // activity has no content under its dialog or toast, and webView stays null.
                if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                    setContentView(R.layout.activity_embedded_player);
                    this.webView = findViewById(R.id.video);
                    this.progressBar = findViewById(R.id.load);
                    this.progressBar.setVisibility(View.VISIBLE);

                    //Get intent
                    Intent mIntent = getIntent();
                    // Missing extras come back as null; keys are matched case-sensitively, so a
                    // sender must use "IstekYap" exactly as spelled here.
                    streamUrl = mIntent.getStringExtra("streamUrl");
                    requestFlag = mIntent.getStringExtra("IstekYap");
                    userAgent = mIntent.getStringExtra("userAgent");
                    referer = mIntent.getStringExtra(AppConstants.REFERER_KEY);

                    //disable webview focus
                    webView.setBackgroundColor(0);
                    webView.setFocusableInTouchMode(false);
                    webView.setFocusable(false);

                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setSupportMultipleWindows(true);

                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setDatabaseEnabled(true);
                    // LOAD_NO_CACHE makes every load go to the network and ignore cached copies.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                    // A null or empty userAgent extra leaves the WebView on its default user
                    // agent.
                    webView.getSettings().setUserAgentString(userAgent);
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setWebViewClient(new WebViewClient());
                    // These headers are passed with this one loadUrl call, so they go with the
                    // first request only, not with later navigations.
                    Map<String, String> header = new HashMap<>();
                    header.put(AppConstants.REFERER_KEY, referer);
                    header.put(AppConstants.REQUEST_FLAG_KEY, requestFlag);
                    webView.loadUrl(streamUrl, header);
                    // Replaces the plain client set before the load, so each time a page finishes,
                    // the progress bar is hidden and the WebView is shown.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }
            }

        } else {

            AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity.this);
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
    public void onDestroy() {

        // Builds the same header pair as onCreate, for the blank load below.
        Map<String, String> header = new HashMap<>();
        header.put(AppConstants.REFERER_KEY, referer);
        header.put(AppConstants.REQUEST_FLAG_KEY, requestFlag);
        super.onDestroy();
        // webView is null whenever a check failed or the network was down, because only the
        // success path assigns it; the blank load runs before destroy releases it.
        if (webView != null) {
            webView.loadUrl("", header);
            webView.destroy();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none, or no WebView, does
        // the default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pressing home or switching apps calls onBackPressed, which by default finishes the
        // activity; onKeyDown is not involved, so the page history is not walked.
        onBackPressed();
    }


    /**
     * All six handlers below ignore their arguments and end the whole process with System.exit(0),
     * not just this activity.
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
