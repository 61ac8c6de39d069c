/*
 * Plays one or more media URIs named by the launching intent in an ExoPlayer inside a full-screen
 * PlayerView, and builds the player only after a chain of device, proxy, signature, VPN and
 * network gates passes. Intent extras supply the channel label, header values, a user agent, and
 * one host with four pin values. Every streaming type reads over an OkHttp client that pins those
 * values and sends those headers. The player is built in onStart or onResume and released in
 * onStop or onPause, depending on Util.SDK_INT. Between rebuilds, the window, position, autoPlay
 * flag and track parameters are kept in fields and in the saved-state bundle, so a new player
 * resumes where the old one stopped.
 */
package com.dornelor.pro;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Lifecycle;

import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;

import com.google.android.exoplayer2.offline.DownloadHelper;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DataSource;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.conscrypt.Conscrypt;

import security.AppConstants;
import security.SecurityChecker;

public class PlayerActivity2 extends AppCompatActivity
        implements View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {

    // Saved instance state keys.
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_AUTO_PLAY = "auto_play";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";

    /**
     * Hosts the video surface and the controller, and gets the first chance at every key event in
     * dispatchKeyEvent.
     */
    private PlayerView playerView;

    String streamUrl;
    /**
     * Read from the "istekYap" extra and sent as the AppConstants.REQUEST_HEADER_NAME header by
     * each pinned data source.
     */
    String requestHeader;
    /**
     * Passed as the user agent to each OkHttpDataSource built by the four create*Factory methods.
     */
    String userAgent;
    /**
     * Sent as the AppConstants.REFERER_HEADER_NAME header on every pinned request.
     */
    String referer;
    String channelName;
    /**
     * The one hostname that all four pins are registered for; other hosts are not pinned by these
     * clients.
     */
    String playHost;
    /**
     * First of four pin strings added for playHost. With OkHttp pinning, a connection to playHost
     * passes when the server chain matches at least one of the four.
     */
    String playSh1;
    String playSh2;
    String playSh3;
    String playSh4;

    /**
     * Built once in onCreate and used only when the download tracker already holds a request for a
     * URI.
     */
    private DataSource.Factory cacheDataSourceFactory;

    /**
     * Null before the first build and after each release. onResume treats null as "build again",
     * which is how a failed or gated attempt gets retried.
     */
    private SimpleExoPlayer player;
    /**
     * Recreated for every new player and nulled on release; its parameters are copied into
     * trackSelectorParameters first, so a rebuilt player keeps the user's track choices.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Outlives player rebuilds and configuration changes. It comes from the bundle, from a fresh
     * builder in onCreate, or from the last live track selector.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private MediaSource mediaSource;
    /**
     * Holds the FrameworkMediaDrm made by createDrmSessionManager. At most one is held at a time,
     * because it is released before a new one is made and again on every releasePlayer.
     */
    private FrameworkMediaDrm drmSessionManager;
    /** The DRM session manager of the media sources (ExoPlayer 2.14 takes it there, not in the player). */
    private DrmSessionManager mediaDrm;
    /**
     * The track-settings button. Its visibility follows the controller, and updateButtonVisibility
     * sets whether it is enabled.
     */
    private ImageView settingsButton;
    private ImageView backButton;
    /**
     * Set true when the track dialog opens and reset only in its dismiss callback, so repeated
     * taps cannot stack dialogs.
     */
    private boolean settingsDialogOpen;

    /**
     * The track groups last checked for unsupported audio or video. It is reset to null on each
     * build, so the first onTracksChanged of a new player always runs the checks.
     */
    private TrackGroupArray lastTrackGroups;

    private boolean autoPlay;
    /**
     * C.INDEX_UNSET means "no resume point"; any other value makes initializePlayer seek to this
     * window before preparing.
     */
    private int resumeWindow;
    /**
     * Content position in milliseconds inside resumeWindow. It is clamped to at least 0 when taken
     * from the player.
     */
    private long resumePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The full-screen window flag is set before super.onCreate and again later in
        // hideSystemUiAfterDelay.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Integer.MAX_VALUE is above every ExoPlayer log level, so no library log line is printed
        // by this process.
        Log.setLogLevel(Integer.MAX_VALUE);
        // Set before setContentView, so the player view takes its spherical surface from the theme.
        String stereoMode = getIntent().getStringExtra("spherical_stereo_mode");
        if (stereoMode != null) {
            setTheme(R.style.PlayerTheme_Spherical);
        }
        setContentView(R.layout.player_activity);

        // Conscrypt is inserted as the most preferred JCA provider for the whole process.
        // Security.insertProviderAt returns -1 and changes nothing if a provider with the same
        // name is already installed, so a second onCreate leaves the first one in place.
        Provider conscrypt = Conscrypt.newProvider();
        Security.insertProviderAt(conscrypt, 1);

        // Hides the status and navigation bars right away. On Util.SDK_INT of 18 or lower it also
        // registers the listener that hides them again later.
        PlayerActivity2.hideSystemUi(this, true);

        final Intent intent = getIntent();
        streamUrl = intent.getStringExtra("streamUrl");
        // Stored under the field name requestHeader; it is a header value, not a header name.
        requestHeader = intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        referer = intent.getStringExtra("referer");
        channelName = intent.getStringExtra("channelName");


        // playHost and the four pin values are read once here and captured by every data source
        // built later, so a new intent only takes effect in a new activity instance.
        playHost = intent.getStringExtra("playHost");
        playSh1 = intent.getStringExtra("playSH1");
        playSh2 = intent.getStringExtra("playSH2");
        playSh3 = intent.getStringExtra("playSH3");
        playSh4 = intent.getStringExtra("playSH4");

        // Must run after the extras are read and before any player build, since createMediaSource
        // uses it for downloaded URIs.
        cacheDataSourceFactory = createDataSourceFactory();

        settingsButton = findViewById(R.id.exoSettings);

        backButton = findViewById(R.id.exoGeri);
        ImageView fullScrBtn = findViewById(R.id.img_full_scr);
        ImageView aspectRatioBtn = findViewById(R.id.aspect_ratio_iv);

        TextView kanalAdi = findViewById(R.id.playerSagUst);
        // Shows the channelName extra as the on-screen label; a missing extra leaves it empty.
        kanalAdi.setText(channelName);

        settingsButton.setOnClickListener(this);

        playerView = findViewById(R.id.player_view);
        ImageView playbackSpeedBtn = findViewById(R.id.playbackSpeed);
        TextView playbackSpeedText = findViewById(R.id.playbackSpeedX);
        // The speed button and its label are passed into the menu handler, so the label shows the
        // chosen speed next to the button.
        playbackSpeedBtn.setOnClickListener(view -> showPlaybackSpeedMenu(playbackSpeedBtn, playbackSpeedText, view));
        fullScrBtn.setOnClickListener(view -> toggleFullscreen(fullScrBtn, view));
        aspectRatioBtn.setOnClickListener(this::cycleResizeMode);
        backButton.setOnClickListener(this::onBackClicked);

        // Lets onVisibilityChange hide and show the settings button together with the controller.
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new ErrorMessageProvider());
        playerView.requestFocus();
        // "mono", "top_bottom" and "left_right" map to 0, 1 and 2. Any other value shows an error
        // and finishes before saved state is read. The cast relies on the spherical theme chosen
        // above, which gives the view a SphericalGLSurfaceView.
        if (stereoMode != null) {
            int stereoMode3d;
            switch (stereoMode) {
                case "mono":
                    stereoMode3d = 0;
                    break;
                case "top_bottom":
                    stereoMode3d = 1;
                    break;
                case "left_right":
                    stereoMode3d = 2;
                    break;
                default:
                    showErrorToast(R.string.error_unrecognized_stereo_mode);
                    finish();
                    return;
            }
            ((SphericalGLSurfaceView) playerView.getVideoSurfaceView()).setDefaultStereoMode(stereoMode3d);
        }

        // A restored activity takes all four resume values from the bundle. A fresh start builds
        // default track parameters and clears the resume point instead.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            autoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            resumeWindow = savedInstanceState.getInt(KEY_WINDOW);
            resumePosition = savedInstanceState.getLong(KEY_POSITION);
        } else {
            DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(this);
            boolean tunneling = intent.getBooleanExtra("tunneling", false);
            // Tunneling is applied only when the extra is true and Util.SDK_INT is 21 or more.
            if (Util.SDK_INT >= 21 && tunneling) {
                builder.setTunnelingEnabled(true);
            }
            trackSelectorParameters = builder.build();
            // Sets autoPlay to true and the resume window and position to unset, so the first
            // build starts from the default position and plays at once.
            clearStartPosition();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The old player is released and the resume point cleared before the intent is swapped.
        // initializePlayer runs again later from onResume because player is then null, and it
        // reads the new intent's action and URIs.
        super.onNewIntent(intent);
        releasePlayer();
        clearStartPosition();
        setIntent(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The player view may consume keys such as media controls. Only keys it leaves unhandled
        // reach the activity.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Building in onStart and releasing in onStop when Util.SDK_INT is above 23 pairs with the
        // onResume/onPause path used otherwise. Only one of the two pairs does the work on a given
        // device.
        if (Util.SDK_INT > 23) {
            initializePlayer();
            if (playerView != null) {
                // PlayerView.onResume resumes the view itself, for example a spherical surface; it
                // is paired with playerView.onPause in onStop.
                playerView.onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This covers the case where Util.SDK_INT is 23 or lower. It also covers a null player after
        // onStart, which happens when onStart's attempt stopped at a check dialog or found no
        // network.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is the counterpart of onResume for Util.SDK_INT of 23 or lower.
        if (Util.SDK_INT <= 23) {

            if (playerView != null) {
                playerView.onPause();
            }
            // Release happens after the view is paused, and releasePlayer saves the position
            // first.
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the screen through Home or a similar action takes the back path, which closes
        // this screen instead of leaving it paused.
        onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The latest values are pulled from a live player first. If the player is already
        // released, the fields still hold what releasePlayer saved.
        saveTrackSelectorParameters();
        saveStateFromPlayer();
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
        outState.putBoolean(KEY_AUTO_PLAY, autoPlay);
        outState.putInt(KEY_WINDOW, resumeWindow);
        outState.putLong(KEY_POSITION, resumePosition);
    }

    // OnClickListener methods

    @Override
    public void onClick(View view) {

        // The dialog opens only when TrackSelectionDialog.willHaveContent reports something to
        // show for the current selector, and never while one is already open.
        if (view == settingsButton && !settingsDialogOpen) {
            if (TrackSelectionDialog.willHaveContent(trackSelector)) {
                settingsDialogOpen = true;
                TrackSelectionDialog.createForTrackSelector(trackSelector, this::onSettingsDialogDismissed).show(getSupportFragmentManager(), null);
            }
        }
    }

    // PlaybackPreparer implementation

    @Override
    public void preparePlayback() {
        // Called by PlayerView for a retry after an error. player must be non-null here, which
        // holds while the view is attached to it.
        player.retry();
    }

    // PlayerControlView.VisibilityListener implementation

    @Override
    public void onVisibilityChange(int visibility) {
        // The settings button takes the same visibility as the controller on every change.
        settingsButton.setVisibility(visibility);
    }

    // Internal methods
    private void initializePlayer() {
        // The proxy host and port system properties are joined with the separator and compared
        // with AppConstants.EXPECTED_PROXY_VALUE. An unset property adds the text "null" to this
        // string.
        final String keyKontrol = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROXY_SEPARATOR
                + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        // The gates run in a fixed order: root, proxy value, signature, three VPN checks, then
        // network. Each failure except the last shows a non-cancelable dialog whose only button
        // ends the process through System.exit(0), and the player stays null. Without network only
        // a toast appears, and a later onResume tries again.
        if (SecurityChecker.isRooted(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                PlayerActivity2.exitOnRootDetected(dialog, which);
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {

            // Any value other than AppConstants.EXPECTED_PROXY_VALUE leads to the proxy dialog in
            // the outer else branch.
            if (keyKontrol.equals(AppConstants.EXPECTED_PROXY_VALUE)) {

                // İmza kontrolü

                if (securityChecker.isSignatureInvalid()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                    builder.setTitle(getString(R.string.apk_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(SecurityChecker.apkWarningMessage);
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        PlayerActivity2.exitOnApkTampered(dialog, which);
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    if (SecurityChecker.isVpnDetected(getApplicationContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                        builder.setTitle(getString(R.string.vpn_yasak_baslik));
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.vpn_yasak));
                        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            PlayerActivity2.exitOnVpnDetected(dialog, which);
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        if (SecurityChecker.isVpnDetectedStrict()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                            builder.setTitle(getString(R.string.vpn_yasak_baslik));
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.vpn_yasak));
                            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                PlayerActivity2.exitOnVpnDetectedStrict(dialog, which);
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            if (SecurityChecker.isVpnDetectedByProxy()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setCancelable(false);
                                builder.setMessage(getString(R.string.vpn_yasak));
                                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    PlayerActivity2.exitOnVpnDetectedProxy(dialog, which);
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                // Only this branch builds or re-prepares a player.
                                if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                                    // An existing player is not rebuilt; it is only sought and
                                    // prepared again with the current mediaSource. For example,
                                    // onPlayerError clears the resume point and calls this method
                                    // while player is still set, so playback restarts from the
                                    // default position.
                                    if (player == null) {
                                        Intent intent = getIntent();

                                        String action = intent.getAction();
                                        Uri[] uris;
                                        String[] extensions;
                                        // A VIEW intent gives a single URI from the intent data
                                        // plus one optional "extension" extra. A VIEW_LIST intent
                                        // gives "uri_list" and an optional "extension_list".
                                        if ("com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
                                            uris = new Uri[]{intent.getData()};
                                            extensions = new String[]{intent.getStringExtra("extension")};
                                        } else if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)) {
                                            String[] uriStrings = intent.getStringArrayExtra("uri_list");
                                            uris = new Uri[uriStrings.length];
                                            for (int i = 0; i < uriStrings.length; i++) {
                                                uris[i] = Uri.parse(uriStrings[i]);
                                            }
                                            extensions = intent.getStringArrayExtra("extension_list");
                                            // Without "extension_list", an array of nulls as long
                                            // as the URI list is used, so extensions[i] exists for
                                            // every URI and holds no override.
                                            if (extensions == null) {
                                                extensions = new String[uriStrings.length];
                                            }
                                        } else {
                                            // A missing or unknown action shows the action text in
                                            // a toast and closes the screen before anything is
                                            // built.
                                            showToast(getString(R.string.unexpected_intent_action, action));
                                            finish();
                                            return;
                                        }
                                        // When checkCleartextTrafficPermitted rejects the URIs, the error is shown but the
                                        // activity stays open.
                                        if (!Util.checkCleartextTrafficPermitted(Arrays.stream(uris).map(MediaItem::fromUri).toArray(MediaItem[]::new))) {
                                            showErrorToast(R.string.error_cleartext_not_permitted);
                                            return;
                                        }

                                        DefaultDrmSessionManager drmSessionManager = null;
                                        // DRM is set up only when one of the two scheme extras is
                                        // present. Without them drmSessionManager stays null and
                                        // the sources get a null mediaDrm.
                                        if (intent.hasExtra("drm_scheme")
                                                || intent.hasExtra("drm_scheme_uuid")) {

                                            String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                                            String[] keyRequestPropertiesArray =
                                                    intent.getStringArrayExtra("drm_key_request_properties");
                                            // "drm_multi_session" defaults to false and is passed
                                            // straight to DefaultDrmSessionManager.
                                            boolean multiSession = intent.getBooleanExtra("drm_multi_session", false);
                                            int errorStringId = R.string.error_drm_unknown;
                                            // When Util.SDK_INT is below 18, no DRM is attempted and the
                                            // activity finishes with the not-supported message.
                                            if (Util.SDK_INT < 18) {
                                                errorStringId = R.string.error_drm_not_supported;
                                            } else {
                                                try {
                                                    // When both extras are present, "drm_scheme" wins.
                                                    String drmSchemeExtra =
                                                            intent.hasExtra("drm_scheme")
                                                                    ? "drm_scheme"
                                                                    : "drm_scheme_uuid";
                                                    // requireNonNull throws NullPointerException, which
                                                    // the UnsupportedDrmException catch below does not handle.
                                                    UUID drmSchemeUuid = Util.getDrmUuid(Objects.requireNonNull(intent.getStringExtra(drmSchemeExtra)));
                                                    // Util.getDrmUuid gives null for a scheme it does
                                                    // not recognise, which leads to the
                                                    // unsupported-scheme message below.
                                                    if (drmSchemeUuid == null) {
                                                        errorStringId = R.string.error_drm_unsupported_scheme;
                                                    } else {
                                                        drmSessionManager =
                                                                createDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, multiSession);
                                                    }
                                                } catch (UnsupportedDrmException e) {
                                                    // Reason 1: the DRM scheme is not supported.
                                                    errorStringId = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.error_drm_unsupported_scheme
                                                            : R.string.error_drm_unknown;
                                                }
                                            }
                                            // Every failure path of the DRM block ends here with
                                            // drmSessionManager still null, so the screen shows
                                            // the chosen message and finishes instead of playing
                                            // protected content without DRM.
                                            if (drmSessionManager == null) {
                                                showErrorToast(errorStringId);
                                                finish();
                                                return;
                                            }
                                        }

                                        ExoTrackSelection.Factory trackSelectionFactory;
                                        String abrAlgorithm = intent.getStringExtra("abr_algorithm");
                                        // A missing value or "default" selects adaptive selection,
                                        // and "random" selects random selection. Anything else
                                        // shows an error and finishes.
                                        if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
                                            trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                                        } else if ("random".equals(abrAlgorithm)) {
                                            trackSelectionFactory = new RandomTrackSelection.Factory();
                                        } else {
                                            showErrorToast(R.string.error_unrecognized_abr_algorithm);
                                            finish();
                                            return;
                                        }

                                        boolean preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false);
                                        // Whether extension decoders are preferred is decided by
                                        // the shared DownloadUtil renderers factory, based on this
                                        // intent flag.
                                        RenderersFactory renderersFactory = DownloadUtil.getInstance(this.getApplicationContext()).buildRenderersFactory(preferExtensionDecoders);
                                        trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
                                        // Applies the saved or restored parameters, so overrides
                                        // chosen in the track dialog survive a rebuild.
                                        trackSelector.setParameters(trackSelectorParameters);
                                        lastTrackGroups = null;
                                        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
                                        // mediaDrm must be set before the createMediaSource loop
                                        // below, because every media source factory reads it.
                                        mediaDrm = drmSessionManager;
                                        player.addListener(new PlayerEventListener());
                                        // With autoPlay true, playback starts as soon as the
                                        // player is ready; a restored false keeps it paused.
                                        player.setPlayWhenReady(autoPlay);
                                        playerView.setPlayer(player);
                                        // Routes PlayerView retries to preparePlayback, which
                                        // calls player.retry.
                                        playerView.setPlaybackPreparer(this);

                                        // One source per URI, paired by index with extensions[i].
                                        MediaSource[] mediaSources = new MediaSource[uris.length];
                                        for (int i = 0; i < uris.length; i++) {
                                            mediaSources[i] = createMediaSource(uris[i], extensions[i]);
                                        }
                                        // A single URI is used directly. Several URIs are combined
                                        // in a ConcatenatingMediaSource in intent order.
                                        mediaSource =
                                                mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
                                    }
                                    // Example: after a rotation restore with resumeWindow 1 and
                                    // resumePosition 42000, the player seeks to window 1 at 42000
                                    // ms and prepare keeps that position. After
                                    // clearStartPosition, resumeWindow is C.INDEX_UNSET, so no
                                    // seek is made and prepare resets to the default position.
                                    boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
                                    if (haveResumePosition) {
                                        player.seekTo(resumeWindow, resumePosition);
                                    }
                                    // The flag passed to prepare is true only when no resume position
                                    // was applied.
                                    player.prepare(mediaSource, !haveResumePosition, false);
                                    // Runs after prepare, so the settings button is enabled only
                                    // once a player exists and the track dialog would have
                                    // content.
                                    updateButtonVisibility();

                                } else {
                                    // No dialog is shown here, so the screen stays open with no
                                    // player.
                                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }

                }

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                builder.setTitle(getString(R.string.proxy_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.proxy_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    PlayerActivity2.exitOnProxyDetected(dialog, which);
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Runs the same gate chain as initializePlayer and then always releases. The gates only show
     * dialogs or a toast; they never block the release below.
     */
    private void releasePlayer() {
        final String keyKontrol = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROXY_SEPARATOR
                + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // A stopped screen shows no gate: initializePlayer runs the same ones when it starts again.
        } else if (SecurityChecker.isRooted(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                PlayerActivity2.exitOnRootDetectedOnStop(dialog, which);
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {

            // The same proxy comparison as in initializePlayer. The dialogs in this method use the
            // OnStop exit handlers, which also call System.exit(0).
            if (keyKontrol.equals(AppConstants.EXPECTED_PROXY_VALUE)) {
                // İmza kontrolü

                if (securityChecker.isSignatureInvalid()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                    builder.setTitle(getString(R.string.apk_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(SecurityChecker.apkWarningMessage);
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        PlayerActivity2.exitOnApkTamperedOnStop(dialog, which);
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    if (SecurityChecker.isVpnDetected(getApplicationContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                        builder.setTitle(getString(R.string.vpn_yasak_baslik));
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.vpn_yasak));
                        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            PlayerActivity2.exitOnVpnDetectedOnStop(dialog, which);
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        if (SecurityChecker.isVpnDetectedStrict()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                            builder.setTitle(getString(R.string.vpn_yasak_baslik));
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.vpn_yasak));
                            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                PlayerActivity2.exitOnVpnDetectedStrictOnStop(dialog, which);
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            if (SecurityChecker.isVpnDetectedByProxy()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setCancelable(false);
                                builder.setMessage(getString(R.string.vpn_yasak));
                                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    PlayerActivity2.exitOnVpnDetectedProxyOnStop(dialog, which);
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                // Without network, the toast is shown as well.
                                if (!SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
                builder.setTitle(getString(R.string.proxy_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.proxy_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    PlayerActivity2.exitOnProxyDetectedOnStop(dialog, which);
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        // Whatever the checks above show, state is saved before release so the fields keep the
        // last position and track parameters, and the references are nulled so that the next
        // initializePlayer builds a fresh player.
        if (player != null) {
            saveTrackSelectorParameters();
            saveStateFromPlayer();
            // player.release frees decoders and network resources. The three references are then
            // nulled, so onResume's null check and the next initializePlayer start from scratch.
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;

        }

        // Runs even with no player, so a FrameworkMediaDrm left by a build that stopped partway is
        // also freed.
        releaseDrm();
    }

    /**
     * Builds a DefaultDrmSessionManager that fetches licenses from licenseUrl through the shared
     * HTTP data source factory. It throws UnsupportedDrmException when FrameworkMediaDrm cannot be
     * created for the UUID.
     */
    private DefaultDrmSessionManager createDrmSessionManager(
            UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        HttpDataSource.Factory drmDataSourceFactory = DownloadUtil.getInstance(getApplicationContext()).buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, drmDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            // The array holds name and value pairs. For example, with 5 entries i takes 0 and 2,
            // setting pairs (0,1) and (2,3), and the unpaired last entry is ignored. An empty or
            // one-entry array sets nothing.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        // Frees any earlier FrameworkMediaDrm before the new one replaces it in the field.
        releaseDrm();
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager(uuid, drmSessionManager, drmCallback, null, multiSession);
    }

    private void releaseDrm() {
        if (drmSessionManager != null) {
            drmSessionManager.release();
            drmSessionManager = null;
        }
    }

    private DataSource.Factory createDataSourceFactory() {
        // Comes from the shared DownloadUtil singleton, so it reads through the same download
        // cache the download tracker writes to.
        return DownloadUtil.getInstance(getApplicationContext()).buildDataSourceFactory();
    }

    private MediaSource createMediaSource(Uri uri, String extension) {
        // A URI with a download request is played through the download cache with mediaDrm,
        // skipping the pinned network factories below.
        DownloadRequest downloadRequest =
                DownloadUtil.getInstance(getApplicationContext()).getDownloadTracker().getDownloadRequest(uri);
        if (downloadRequest != null) {
            return DownloadHelper.createMediaSource(downloadRequest, cacheDataSourceFactory, mediaDrm);
        }

        // The extension, when non-null, overrides what the URI path says; C.TYPE_DASH, TYPE_SS,
        // TYPE_HLS and TYPE_OTHER are 0, 1, 2 and 3.
        int type = Util.inferContentType(uri, extension);
        switch (type) {
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(
                        () -> {
                            return createSsFactory();
                        }
                ).setDrmSessionManager(mediaDrm).createMediaSource(uri);

            case 0: // DASH
                return new DashMediaSource.Factory(
                        () -> {
                            return createDashFactory();
                        }
                ).setDrmSessionManager(mediaDrm).createMediaSource(uri);


            case 2: // HLS
                return new HlsMediaSource.Factory(
                        this::createHlsFactory)
                        .setDrmSessionManager(mediaDrm).createMediaSource(uri);


            case 3: // progressive
                return new ProgressiveMediaSource.Factory(
                        () -> {
                            return createProgressiveFactory();
                        }
                ).setDrmSessionManager(mediaDrm).createMediaSource(uri);


            default: {
                // A type outside 0 to 3 throws IllegalStateException, which nothing in
                // initializePlayer catches.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DataSource createDashFactory() {
        // Each call builds a new CertificatePinner from the same host with four playSh values, and a new OkHttpClient
        // client. The four factory methods are identical, so any header or client change must be
        // made in all of them.
        CertificatePinner.Builder b = new CertificatePinner.Builder().add(playHost, playSh1).add(playHost, playSh2).add(playHost, playSh3).add(playHost, playSh4);
        CertificatePinner c = b.build();
        // A new OkHttpClient per data source means each one has its own connection pool, so
        // connections are not reused across data sources.
        OkHttpClient c_okHttpClient = new OkHttpClient.Builder().certificatePinner(c).build();
        // The returned OkHttpDataSource is one data source, despite the variable name; the
        // caller's lambda acts as the factory.
        OkHttpDataSource okHttpDataSourceFactory = new OkHttpDataSource(c_okHttpClient, userAgent);

        // The three headers go on every request of this data source: the intent's header value,
        // the referer, and a fixed extra header from AppConstants.
        okHttpDataSourceFactory.setRequestProperty(AppConstants.REQUEST_HEADER_NAME, requestHeader);
        okHttpDataSourceFactory.setRequestProperty(AppConstants.REFERER_HEADER_NAME, referer);
        okHttpDataSourceFactory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
        return okHttpDataSourceFactory;
    }

    private DataSource createSsFactory() {
        // Same pinned client and headers as createDashFactory; used by the SmoothStreaming
        // factory.
        CertificatePinner.Builder b = new CertificatePinner.Builder().add(playHost, playSh1).add(playHost, playSh2).add(playHost, playSh3).add(playHost, playSh4);
        CertificatePinner c = b.build();
        OkHttpClient c_okHttpClient = new OkHttpClient.Builder().certificatePinner(c).build();
        OkHttpDataSource okHttpDataSourceFactory = new OkHttpDataSource(c_okHttpClient, userAgent);

        okHttpDataSourceFactory.setRequestProperty(AppConstants.REQUEST_HEADER_NAME, requestHeader);
        okHttpDataSourceFactory.setRequestProperty(AppConstants.REFERER_HEADER_NAME, referer);
        okHttpDataSourceFactory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
        return okHttpDataSourceFactory;
    }

    private DataSource createHlsFactory(int type) {
        // Same pinned client and headers as createDashFactory; used by the HLS factory.
        CertificatePinner.Builder b = new CertificatePinner.Builder().add(playHost, playSh1).add(playHost, playSh2).add(playHost, playSh3).add(playHost, playSh4);
        CertificatePinner c = b.build();
        OkHttpClient c_okHttpClient = new OkHttpClient.Builder().certificatePinner(c).build();
        OkHttpDataSource okHttpDataSourceFactory = new OkHttpDataSource(c_okHttpClient, userAgent);

        okHttpDataSourceFactory.setRequestProperty(AppConstants.REQUEST_HEADER_NAME, requestHeader);
        okHttpDataSourceFactory.setRequestProperty(AppConstants.REFERER_HEADER_NAME, referer);
        okHttpDataSourceFactory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
        return okHttpDataSourceFactory;
    }

    private DataSource createProgressiveFactory() {
        // Same pinned client and headers as createDashFactory; used for progressive media.
        CertificatePinner.Builder b = new CertificatePinner.Builder().add(playHost, playSh1).add(playHost, playSh2).add(playHost, playSh3).add(playHost, playSh4);
        CertificatePinner c = b.build();
        OkHttpClient c_okHttpClient = new OkHttpClient.Builder().certificatePinner(c).build();
        OkHttpDataSource okHttpDataSourceFactory = new OkHttpDataSource(c_okHttpClient, userAgent);

        okHttpDataSourceFactory.setRequestProperty(AppConstants.REQUEST_HEADER_NAME, requestHeader);
        okHttpDataSourceFactory.setRequestProperty(AppConstants.REFERER_HEADER_NAME, referer);
        okHttpDataSourceFactory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
        return okHttpDataSourceFactory;
    }

    private void clearStartPosition() {
        // A cleared start means "play as soon as ready from the default position". onCreate
        // without a bundle, onNewIntent and behind-live-window errors all use this reset.
        autoPlay = true;
        resumeWindow = C.INDEX_UNSET;
        // Unset time value.
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Used by the re-hide runnable. It passes immediate as false, so after the first hide every
     * later reappearance of the bars waits the 5000 ms delay before being hidden again.
     */
    private static void hideSystemUiNow(final Activity activity) {
        hideSystemUi(activity, false);
    }

    private static void exitOnVpnDetectedProxy(DialogInterface dialog, int which) {
        // System.exit(0) ends the whole process; dialog and which are not used. The other exit
        // handlers below do the same for their own dialog.
        System.exit(0);
    }

    private static void exitOnProxyDetected(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnRootDetected(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnApkTampered(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDetected(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDetectedStrict(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private boolean onSpeedSelected(TextView playbackSpeedText, MenuItem item) {
        // The menu title without its trailing "x" is parsed. For example, "1.25x" gives 1.25.
        String xHiz = item.getTitle().subSequence(0, item.getTitle().length() - 1).toString();
        float hiz = Float.parseFloat(xHiz);
        PlaybackParameters playbackParameters = new PlaybackParameters(hiz);
        // With no player, only the label changes. The chosen speed lives in the current player and
        // is not saved, so a rebuilt player starts at its default speed while the label still
        // shows the old choice.
        if (player != null) {
            player.setPlaybackParameters(playbackParameters);
        }
        playbackSpeedText.setVisibility(View.VISIBLE);
        playbackSpeedText.setText(String.valueOf(item));
        return true;
    }

    private void onSettingsDialogDismissed(DialogInterface v) {
        // Reopens the way for onClick to show the track dialog again.
        settingsDialogOpen = false;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private static void exitOnRootDetectedOnStop(DialogInterface dialog, int which) {
        // The OnStop handlers are wired to the dialogs in releasePlayer and, like the others, end
        // the process.
        System.exit(0);
    }

    private static void exitOnApkTamperedOnStop(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDetectedOnStop(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDetectedStrictOnStop(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDetectedProxyOnStop(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnProxyDetectedOnStop(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private void showSettingsButton() {
        settingsButton.setVisibility(View.VISIBLE);
    }

    private void updateButtonVisibility() {
        // Disabled while there is no player or the track dialog would be empty, for example right
        // after release or before tracks are known.
        if (player == null || !TrackSelectionDialog.willHaveContent(trackSelector)) {
            settingsButton.setEnabled(false);
        } else {
            settingsButton.setEnabled(true);
        }
    }

    private void showPlaybackSpeedMenu(ImageView playbackSpeedBtn, TextView playbackSpeedText, View view) {
        // Each item uses its index as group, id and order, so the menu lists the speeds from 0.25x
        // to 3.0x in this order.
        String[] playbackSped = new String[]{"0.25x", "0.5x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "3.0x"};
        PopupMenu popup = new PopupMenu(PlayerActivity2.this, playbackSpeedBtn);
        for (int i = 0; i < playbackSped.length; i++) {
            popup.getMenu().add(i, i, i, playbackSped[i]);
        }

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(item -> onSpeedSelected(playbackSpeedText, item));
        popup.show();
    }

    private void toggleFullscreen(ImageView fullscreenBtn, View v) {
        // The choice rests on the current configuration, not on the requested orientation. A
        // landscape screen always goes back to UNSPECIFIED with the enter-fullscreen icon, and a
        // portrait one is forced to landscape with the exit icon.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullscreenBtn.setImageResource(R.drawable.ic_fullscreen_exit);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            fullscreenBtn.setImageResource(R.drawable.ic_fullscreen);
        }
    }

    // Resize modes: 0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom.
    private void cycleResizeMode(View v) {

        // Starting from 0, taps go 0 to 3 to 4 to 1 to 2 and back to 0, that is fit, fill, zoom,
        // fixed width, fixed height, fit, each with a toast. An unknown mode jumps to fill without
        // a toast.
        switch (playerView.getResizeMode()) {
            case 0:
                playerView.setResizeMode(3);
                showToast("EKRAN MODU: DOLDUR");
                break;
            case 1:
                playerView.setResizeMode(2);
                showToast("EKRAN MODU: YÜKSEK");
                break;
            case 2:
                playerView.setResizeMode(0);
                showToast("EKRAN MODU: NORMAL");
                break;
            case 3:
                playerView.setResizeMode(4);
                showToast("EKRAN MODU: YAKINLAŞTIR");
                break;
            case 4:
                playerView.setResizeMode(1);
                showToast("EKRAN MODU: GENİŞLET");
                break;
            default:
                playerView.setResizeMode(3);
                break;
        }
    }

    /**
     * Listens on the current player only; a new listener is added for each player built.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // State 4: playback ended.
            if (playbackState == Player.STATE_ENDED) {
                showSettingsButton();
            }
            // Runs on every state change, so the button's enabled state follows the player through
            // buffering, ready and ended.
            updateButtonVisibility();
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Only a source error whose cause chain contains BehindLiveWindowException restarts playback. Other
            // errors just enable and show the settings button.
            if (isBehindLiveWindow(e)) {
                clearStartPosition();
                // clearStartPosition must come first, so that initializePlayer, which finds player
                // still set, re-prepares from the live default position instead of the stale one.
                initializePlayer();
            } else {
                updateButtonVisibility();
                showSettingsButton();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateButtonVisibility();
            // Groups are compared by reference; only a new TrackGroupArray object from the player
            // triggers the unsupported-track checks and the toasts.
            if (trackGroups != lastTrackGroups) {
                // Mapped info can be null before the selector has run once, and in that case no
                // check is made.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Track type 2 is video, 1 is audio; support 1 means unsupported tracks.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showErrorToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showErrorToast(R.string.error_unsupported_audio);
                    }
                }
                // Updated even when mapped info was null, so the same groups are not checked
                // again.
                lastTrackGroups = trackGroups;
            }
        }
    }

    private class ErrorMessageProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            // Errors other than renderer errors, and renderer errors not caused by
            // DecoderInitializationException, all get the generic message.
            String errorString = getString(R.string.error_generic);
            // Type 1: renderer error.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    DecoderInitializationException decoderInitializationException = (DecoderInitializationException) cause;
                    // A null codecInfo selects among the query, secure and plain no-decoder messages.
                    // Otherwise codecInfo is included in the instantiation message.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo);
                    }
                }
            }
            // PlayerView shows the string; the integer in the pair is always 0 here.
            return Pair.create(0, errorString);
        }
    }

    public static void hideSystemUi(Activity activity, boolean immediate) {
        // The 5000 ms delay matters only on the re-hide path for Util.SDK_INT of 18 or lower, and
        // only when immediate is false.
        hideSystemUiAfterDelay(activity, immediate, 5_000 /* milliseconds */);
    }

    @SuppressLint("ObsoleteSdkInt")
    public static void hideSystemUiAfterDelay(
            final Activity activity, final boolean immediate, final int delayTime) {
        // Also applied here, so a caller other than onCreate gets the full-screen window flag too.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = activity.getWindow().getDecorView();
        // The layout flags let content draw behind the bars, so the layout does not jump when the
        // bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // When Util.SDK_INT is above 18, sticky immersive flags let the system hide the bars again by
        // itself. Otherwise a listener re-hides them each time they appear.
        if (Util.SDK_INT > 18) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            // A handler on the main looper runs the re-hide, so it touches views on the UI thread
            // whichever thread reports the visibility change.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            decorView.setOnSystemUiVisibilityChangeListener(
                    visibility -> scheduleHideSystemUi(activity, immediate, uiHandler, delayTime, visibility));
        }
        // Applying the flags hides the bars now. On the listener path this call is repeated by
        // each scheduled re-hide.
        decorView.setSystemUiVisibility(flags);
    }

    private static void scheduleHideSystemUi(
            final Activity activity,
            final boolean immediate,
            Handler handler,
            final int delayTime,
            int visibility) {
        // A visibility of 0 means no hide flags are set, that is the bars have come back. Only
        // then is a re-hide posted, at once or after delayTime milliseconds.
        if (visibility == 0) {
            Runnable r = () -> hideSystemUiNow(activity);
            if (immediate) {
                handler.post(r);
            } else {
                handler.postDelayed(r, delayTime);
            }
        }
    }

    /**
     * Decides whether onPlayerError restarts playback; any error that is not a source error
     * returns false at once.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Type 0: source error.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // The whole cause chain is walked, so a wrapped BehindLiveWindowException still counts.
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            // The loop ends when getCause returns null, so a chain of any length is walked and an
            // exception without a cause simply ends the search.
            cause = cause.getCause();
        }
        return false;
    }

    private void saveTrackSelectorParameters() {
        // With no selector, for example after release, the last saved parameters stay as they are.
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    private void saveStateFromPlayer() {
        if (player != null) {
            autoPlay = player.getPlayWhenReady();
            resumeWindow = player.getCurrentWindowIndex();
            // A negative content position, which can occur before any position is known, is stored
            // as 0. For example, -5 becomes 0 and a later seek goes to the window start.
            resumePosition = Math.max(0, player.getContentPosition());
        }
    }

    private void showErrorToast(int errorStringId) {
        showToast(getString(errorStringId));
    }

    /**
     * The parameter holds message text, not a resource id; showErrorToast resolves ids before
     * calling this.
     */
    private void showToast(String messageId) {
        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Only the superclass runs here; the player and DRM have already been released on the
        // onStop or onPause path.
        super.onDestroy();
    }
}
