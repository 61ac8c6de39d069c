/*
 * Puts a stream page through the same device checks as EmbeddedPlayerActivity, in the same order:
 * root, proxy text, forbidden apps, three VPN probes, network. When they pass, the page is shown
 * in an AdvancedWebView, and this activity listens to it. Page start and finish events show and
 * hide the progress bar. File downloads are handed by URL to an outside app, and MyChrome lets
 * page video go full screen by laying its view over the whole window. Each failed check ends at a
 * non-cancellable dialog whose OK button exits the process; a missing network shows only a toast.
 */
package com.dornelor.pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

import java.security.Provider;
import java.security.Security;

import security.AppConstants;
import security.SecurityChecker;

import org.conscrypt.Conscrypt;

/**
 * As an AdvancedWebView.Listener, the activity receives page events through the five callbacks
 * near the end of this class.
 */
public class EmbeddedPlayerActivity2 extends AppCompatActivity implements AdvancedWebView.Listener {
    String referer;
    String requestFlag;
    ProgressBar progressBar;
    private AdvancedWebView webView;
    String streamUrl;
    String userAgent;


    /**
     * Only url is used. It is handed to whatever app handles ACTION_VIEW; if no app does, a toast
     * says so.
     */
    private void openUrlExternally(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only a missing handler app is caught below; any other exception from startActivity
        // propagates.
        Uri myUri = Uri.parse(url);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, myUri);
        try {
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.uygulama_yok), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Conscrypt goes first in the provider list; a second insert under the same provider name
        // adds nothing.
        Provider conscrypt = Conscrypt.newProvider();
        Security.insertProviderAt(conscrypt, 1);

        //Proxy check
        final String CHECK_CERTIFICATE = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROXY_SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);

        // The proxy text built above must equal AppConstants.NO_PROXY_VALUE exactly, with unset
        // properties joined as "null", or the proxy dialog in the final else is shown.
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        // Root is checked before the proxy text, so a rooted device always sees the root dialog.
        if (SecurityChecker.isDeviceRooted(getApplicationContext())) {

            AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity2.this);
            customDialog2.setTitle(getString(R.string.root_yasak_baslik));
            customDialog2.setIcon(R.mipmap.ic_launcher);
            // Back and outside taps cannot close the dialog, leaving only OK, which exits.
            customDialog2.setCancelable(false);
            customDialog2.setMessage(getString(R.string.root_yasak));
            customDialog2.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> onRootWarningOk(dialog, which));

            AlertDialog a = customDialog2.create();
            a.show();
        } else if (CHECK_CERTIFICATE.equals(AppConstants.NO_PROXY_VALUE)) {
            // The forbidden-app dialog shows the static SecurityChecker.forbiddenAppMessage, read
            // right after this instance call.
            if (securityChecker.hasForbiddenApp()) {
                AlertDialog.Builder customDialog = new AlertDialog.Builder(EmbeddedPlayerActivity2.this);
                customDialog.setTitle(getString(R.string.apk_yasak_baslik));
                customDialog.setIcon(R.mipmap.ic_launcher);
                customDialog.setCancelable(false);
                customDialog.setMessage(SecurityChecker.forbiddenAppMessage);
                customDialog.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onApkWarningOk(dialog, which));

                AlertDialog b = customDialog.create();
                b.show();
            } else if (SecurityChecker.isVpnConnected(getApplicationContext())) {

                // The three VPN probes share title and message and each exit on OK; the first one
                // that reports a VPN wins.
                AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity2.this);
                customDialog2.setTitle(getString(R.string.vpn_yasak_baslik));
                customDialog2.setIcon(R.mipmap.ic_launcher);
                customDialog2.setCancelable(false);
                customDialog2.setMessage(getString(R.string.vpn_yasak));
                customDialog2.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onVpnWarningOk(dialog, which));

                AlertDialog a = customDialog2.create();
                a.show();
            } else if (SecurityChecker.isVpnNetworkActive()) {
                AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity2.this);
                customDialog2.setTitle(getString(R.string.vpn_yasak_baslik));
                customDialog2.setIcon(R.mipmap.ic_launcher);
                customDialog2.setCancelable(false);
                customDialog2.setMessage(getString(R.string.vpn_yasak));
                customDialog2.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> onVpnNetworkWarningOk(dialog, which));

                AlertDialog a = customDialog2.create();
                a.show();
            } else if (SecurityChecker.isVpnServiceActive()) {
                AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity2.this);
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
                    // Views are found only on this path, so webView stays null in all other
                    // branches; onDestroy and onKeyDown check for that.
                    setContentView(R.layout.activity_embedded_player2);
                    this.progressBar = findViewById(R.id.progressbar_player_2);
                    this.webView = findViewById(R.id.embedded_player_2);
                    // The listener is set before any load so onPageStarted and onPageFinished see the first
                    // page.
                    this.webView.setListener(this, this);

                    //Get intent
                    Intent mIntent = getIntent();
                    streamUrl = mIntent.getStringExtra("streamUrl");
                    // Keys here are the literals "istekYap" and "referer", matched
                    // case-sensitively; a missing extra gives null.
                    requestFlag = mIntent.getStringExtra("istekYap");
                    userAgent = mIntent.getStringExtra("userAgent");
                    referer = mIntent.getStringExtra("referer");



                    this.webView.getSettings().setSupportMultipleWindows(true);
                    this.webView.getSettings().setJavaScriptEnabled(true);
                    this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    // MyChrome supplies full-screen handling for page video; see its fields below.
                    this.webView.setWebChromeClient(new MyChrome());
                    this.webView.setWebViewClient(new WebViewClient());
                    // A null or empty userAgent leaves the WebView's default user agent in place.
                    this.webView.getSettings().setUserAgentString(userAgent);

                    // Headers are registered on the AdvancedWebView before loadUrl, so the first
                    // request already carries them.
                    this.webView.addHttpHeader(AppConstants.REQUEST_FLAG_KEY, requestFlag);
                    this.webView.addHttpHeader(AppConstants.REFERER_KEY, referer);
                    // The true argument is AdvancedWebView's cache-prevention flag for this load.
                    this.webView.loadUrl(streamUrl, true);
                    // Set after the load starts; any download link goes to openUrlExternally,
                    // which passes on only the URL.
                    webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> openUrlExternally(url, userAgent, contentDisposition, mimeType, contentLength));

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }
            }


        } else {
            AlertDialog.Builder customDialog2 = new AlertDialog.Builder(EmbeddedPlayerActivity2.this);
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
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Only the WebView is released here; unlike EmbeddedPlayerActivity, no blank page is
            // loaded first.
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history before falling through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app calls onBackPressed, which by default finishes the activity instead of
        // walking the page history.
        onBackPressed();
    }


    /**
     * The six handlers below ignore their arguments and end the whole process, not just this
     * activity.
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

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Runs for every page start, later navigations included, and onPageFinished hides the bar
        // again.
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * This callback and the two below are left empty, so external page requests, listener download
     * reports and page errors have no effect here.
     */
    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    /**
     * Lays the page's full-screen video view over the window's decor view and remembers what it
     * changed, so onHideCustomView can put it back; show sets these fields and hide clears them.
     */
    private class MyChrome extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A show request while a view is already up hides the current one and returns without
            // adding the new view.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // UI visibility and requested orientation are saved before anything changes, so the
            // hide path restores the state from before full screen.
            this.mOriginalSystemUiVisibility = EmbeddedPlayerActivity2.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = EmbeddedPlayerActivity2.this.getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) EmbeddedPlayerActivity2.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // Applies the fixed flag set 3846 while the video is full screen; the value saved
            // above is put back on hide.
            EmbeddedPlayerActivity2.this.getWindow().getDecorView().setSystemUiVisibility(3846);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) EmbeddedPlayerActivity2.this.getWindow().getDecorView()).removeView(this.mCustomView);
            // Must follow onShowCustomView, since it uses the view and callback stored there;
            // clearing mCustomView lets the next show request go ahead.
            this.mCustomView = null;
            EmbeddedPlayerActivity2.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            EmbeddedPlayerActivity2.this.setRequestedOrientation(this.mOriginalOrientation);
            // The WebView is told the custom view is gone before the stored callback is dropped.
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }
    }
}
