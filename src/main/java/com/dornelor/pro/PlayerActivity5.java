/*
 * Plays one or more stream URIs taken from the launching intent with ExoPlayer, fetching each
 * stream through a new OkHttp client pinned to a host and hash from the intent and sending fixed
 * request headers. Before a player is built, a chain of device checks must pass, and any failure
 * shows a non-cancelable dialog whose OK button ends the process. The player is built in onStart
 * or onResume and torn down in onStop or onPause, depending on the SDK level. Window, position,
 * autoplay and track selection parameters survive each teardown in fields, and survive recreation
 * in the saved-instance bundle. Speed, fullscreen, resize, settings and back controls act on the
 * player view.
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
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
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

/**
 * Full-screen player activity. It builds the player only after the device passes the root,
 * session-token, blocked-app, VPN and connection checks in initializePlayer. releasePlayer runs
 * the same checks again while the screen is started and tears the player down whatever they show.
 */
public class PlayerActivity5 extends AppCompatActivity implements View.OnClickListener, PlaybackPreparer,
        PlayerControlView.VisibilityListener {

    /**
     * These fields are copied from the launching intent in onCreate. playHost and playSH1 form the
     * certificate pin in each create*DataSourceFactory method; userAgent becomes the client's user
     * agent; playSH2, referer and request become request header values.
     */
    String playHost;
    String playSH1;
    String playSH2;
    String request;
    String userAgent;
    String referer;
    String channelName;

    private PlayerView playerView;
    /**
     * This factory is read only in createMediaSource's download branch. Streamed content goes
     * through the pinned per-type methods instead.
     */
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * This field holds the FrameworkMediaDrm made by createDrmSessionManager, and
     * releaseDrmSessionManager frees it and sets it to null. In initializePlayer, a local variable
     * of the same name holds the DefaultDrmSessionManager and hides this field.
     */
    private FrameworkMediaDrm drmSessionManager;
    /** The DRM session manager of the media sources (ExoPlayer 2.14 takes it there, not in the player). */
    private DrmSessionManager mediaDrm;

    /**
     * onTracksChanged compares this by reference, so the unsupported-track messages appear once
     * for each new group array. It is reset to null whenever a player is built.
     */
    private TrackGroupArray lastTrackGroups;
    /**
     * Resume state: updatePlayerState fills it before a release or save, onCreate restores it from
     * the bundle, and clearStartPosition resets it. A startWindow equal to C.INDEX_UNSET means
     * playback starts at the default position.
     */
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;
    String streamUrl;

    private ImageView settingsButton;
    /**
     * Set when the track selection dialog opens and cleared by its dismiss callback, so repeated
     * taps on the settings button do not stack dialogs.
     */
    private boolean settingsDialogShowing;

    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and before the content
        // view exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Integer.MAX_VALUE is ExoPlayer's LOG_LEVEL_OFF, so the library's Log class prints
        // nothing at any level.
        Log.setLogLevel(Integer.MAX_VALUE);
        // Set before setContentView, so the player view takes its spherical surface from the theme.
        String stereoMode = getIntent().getStringExtra("spherical_stereo_mode");
        if (stereoMode != null) {
            setTheme(R.style.PlayerTheme_Spherical);
        }
        setContentView(R.layout.player_activity);

        // Position 1 puts Conscrypt ahead of every other JCA provider, so lookups such as TLS
        // contexts prefer it. insertProviderAt returns -1 without adding anything when the
        // provider is already installed, so a second onCreate does not stack copies.
        Provider provider = Conscrypt.newProvider();
        Security.insertProviderAt(provider, 1);

        // Passing true makes the first re-hide run immediately when the bars come back on older
        // SDKs; later re-hides wait for the timeout, as traced in postHideSystemUi.
        hideSystemUi(this, true);

        Intent intent = getIntent();
        // Extras are copied into fields once per activity instance. The data source methods read
        // these fields, not the intent.
        streamUrl = intent.getStringExtra("streamUrl");
        request = intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        referer = intent.getStringExtra("referer");
        channelName = intent.getStringExtra("channelName");


        playHost = intent.getStringExtra("playHost");
        playSH1 = intent.getStringExtra("playSH1");
        playSH2 = intent.getStringExtra("playSH2");

        // This factory is built before any player exists because createMediaSource needs it when a
        // URI has a stored download.
        dataSourceFactory = createDataSourceFactory();

        settingsButton = findViewById(R.id.exoSettings);

        backButton = findViewById(R.id.exoGeri);

        final ImageView fullscreenButton = findViewById(R.id.img_full_scr);

        final ImageView aspectRatioButton = findViewById(R.id.aspect_ratio_iv);

        TextView textView3 = findViewById(R.id.playerSagUst);
        textView3.setText(channelName);

        // Settings taps go to onClick, which matches the view by identity; the other buttons get
        // their own lambdas below.
        settingsButton.setOnClickListener(this);

        playerView = findViewById(R.id.player_view);

        final ImageView speedControl = findViewById(R.id.playbackSpeed);

        final TextView speed = findViewById(R.id.playbackSpeedX);

        // Each tap builds a new popup anchored to the speed icon; the chosen speed is written to
        // the speed text view.
        speedControl.setOnClickListener(v -> showPlaybackSpeedMenu(speedControl, speed, v));

        fullscreenButton.setOnClickListener((fView) -> this.toggleFullscreen(fullscreenButton, fView));

        aspectRatioButton.setOnClickListener((fascpecView) -> this.toggleResizeMode(fascpecView));

        backButton.setOnClickListener((bView) -> this.onBackButtonClick(bView));

        // With this listener, onVisibilityChange shows and hides the settings button together with
        // the playback controller.
        playerView.setControllerVisibilityListener(this);

        // Player errors shown inside the view get their text from the nested ErrorMessageProvider.
        playerView.setErrorMessageProvider(new PlayerActivity5.ErrorMessageProvider());
        playerView.requestFocus();
        if (stereoMode != null) {
            // These numbers follow ExoPlayer's C.STEREO_MODE_* constants: mono is 0, top-bottom is
            // 1 and left-right is 2.
            int stereoModeInt;
            switch (stereoMode) {
                case "mono":
                    stereoModeInt = 0;
                    break;
                case "top_bottom":
                    stereoModeInt = 1;
                    break;
                case "left_right":
                    stereoModeInt = 2;
                    break;
                default:
                    // An unknown mode shows a toast and finishes the activity before any saved
                    // state is read.
                    showErrorMessage(R.string.error_unrecognized_stereo_mode);
                    finish();
                    return;
            }
            ((SphericalGLSurfaceView) playerView.getVideoSurfaceView()).setDefaultStereoMode(stereoModeInt);
        }
        // These keys must match the ones written in onSaveInstanceState. A recreated activity
        // resumes at its saved window and position instead of starting over.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
            startAutoPlay = savedInstanceState.getBoolean("auto_play");
            startWindow = savedInstanceState.getInt("window");
            startPosition = savedInstanceState.getLong("position");
        } else {
            // A fresh launch starts from default parameters for this context, with tunneling added
            // only when asked for.
            DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(this);


            boolean tunneling = intent.getBooleanExtra("tunneling", false);
            // Tunneling is applied only when the intent asks for it and Util.SDK_INT is at least 21.
            if (Util.SDK_INT >= 21 && tunneling) {
                builder.setTunnelingEnabled(true);
            }
            trackSelectorParameters = builder.build();
            // Turns autoplay on and sets window and position to unset, so the first prepare starts
            // from the default position.
            clearStartPosition();

        }


    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Turns the menu title back into a number: "1.25x" loses its last character to become "1.25",
     * which parses to 1.25f. A title without a numeric prefix would make parseFloat throw
     * NumberFormatException.
     */
    private boolean onPlaybackSpeedSelected(TextView speed, MenuItem item) {

        // The title is the speed followed by "x"
        CharSequence speedTitle = item.getTitle().subSequence(0, item.getTitle().length() - 1);
        float playbackSpeed;


        playbackSpeed = Float.parseFloat(speedTitle.toString());

        PlaybackParameters param = new PlaybackParameters(playbackSpeed);
        // Without a player, only the label changes. The speed is not stored anywhere, so a player
        // built later starts at ExoPlayer's default speed of 1.
        if (player != null) {
            player.setPlaybackParameters(param);
        }
        speed.setVisibility(View.VISIBLE);
        String speedText = String.valueOf(item);
        speed.setText(speedText);
        return true;
    }

    private void showPlaybackSpeedMenu(ImageView anchor, TextView speed, View v) {
        // Every title must be a number followed by a single "x", because onPlaybackSpeedSelected
        // strips exactly one trailing character before parsing.
        String[] speedsArray = new String[]{"0.25x", "0.5x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "3.0x"};
        PopupMenu popup = new PopupMenu(this, anchor);

        for (int i = 0; i < speedsArray.length; i++) {
            // Group, id and order all equal the index, so the items appear in array order.
            popup.getMenu().add(i, i, i, speedsArray[i]);
        }

        popup.setOnMenuItemClickListener((pItem) -> this.onPlaybackSpeedSelected(speed, pItem));
        popup.show();

    }

    /**
     * Portrait forces landscape and shows the exit icon. Any other orientation hands the choice
     * back to the system and shows the enter icon.
     */
    private void toggleFullscreen(ImageView fullscreenButton, View fView) {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            fullscreenButton.setImageResource(R.drawable.ic_fullscreen);
        }
    }

    // Resize modes: 0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom
    private void toggleResizeMode(View fascpecView) {
        // Taps cycle 0 → 3 → 4 → 1 → 2 → 0, so starting from fit, five taps visit fill, zoom,
        // fixed width and fixed height and then return to fit. Each step shows a toast naming the
        // new mode.
        switch (this.playerView.getResizeMode()) {
            case 0:
                this.playerView.setResizeMode(3);
                showToast("EKRAN MODU: DOLDUR");
                break;
            case 1:
                this.playerView.setResizeMode(2);
                showToast("EKRAN MODU: YÜKSEK");
                break;
            case 2:
                this.playerView.setResizeMode(0);
                showToast("EKRAN MODU: NORMAL");
                break;
            case 3:
                this.playerView.setResizeMode(4);
                showToast("EKRAN MODU: YAKINLAŞTIR");
                break;
            case 4:
                this.playerView.setResizeMode(1);
                showToast("EKRAN MODU: GENİŞLET");
                break;
            default:
                // Any unexpected mode jumps to 3 without a toast and rejoins the cycle there.
                this.playerView.setResizeMode(3);
                break;

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The order matters here. releasePlayer first saves the old window and position,
        // clearStartPosition then discards them so the new content starts fresh, and setIntent
        // makes the next initializePlayer read the new intent's URIs and extras.
        releasePlayer();
        clearStartPosition();
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When Util.SDK_INT is above 23, the player lives from onStart to onStop; at or below, it lives
        // from onResume to onPause. Each pair must stay the mirror of the other.
        if (Util.SDK_INT > 23) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On SDK 24 and above, a player built in onStart makes this call a no-op.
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
        // Mirrors onResume: only at SDK 23 and below is the player torn down on pause.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart: at SDK 24 and above the player survives pause and is released only on
        // stop.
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
        // Leaving with the Home button is handled like a back press, so the player screen does not
        // stay behind the launcher.
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both update calls must run before the puts; otherwise the bundle would hold values from
        // the last release rather than the current playback point.
        updateTrackSelectorParameters();
        updatePlayerState();
        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", startAutoPlay);
        outState.putInt("window", startWindow);
        outState.putLong("position", startPosition);
    }

    // Activity input

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The player view gets each key event first, so its controls handle media and navigation
        // keys; any unhandled event falls through to the activity.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    // OnClickListener methods

    @Override
    public void onClick(View view) {
        if (view == settingsButton) {
            // The dialog opens only when no dialog is already showing and
            // TrackSelectionDialog.canShow accepts the current selector.
            if (!settingsDialogShowing && TrackSelectionDialog.canShow(trackSelector)) {
                settingsDialogShowing = true;
                TrackSelectionDialog.create(
                                trackSelector,
                                (dialogInterface) -> this.onSettingsDismissed(dialogInterface))
                        .show(getSupportFragmentManager(), null);
            }
        }
    }

    private void onSettingsDismissed(DialogInterface dialogInterface) {
        settingsDialogShowing = false;
    }

    // PlaybackPreparer implementation

    @Override
    public void preparePlayback() {
        // The view calls this when the user asks to retry after an error. It assumes a player
        // exists, which holds whenever the view has been given this activity as its preparer.
        player.retry();
    }

    // PlayerControlView.VisibilityListener implementation

    @Override
    public void onVisibilityChange(int visibility) {
        // Passes the controller's visibility value straight to the settings button.
        settingsButton.setVisibility(visibility);
    }

    // Internal methods

    private void initializePlayer() {

        // Joins two system properties with a separator; Java string concatenation writes an unset
        // property as the text "null". Only an exact match with EXPECTED_PROXY_VALUE lets the
        // remaining checks run.
        String sessionToken = System.getProperty(AppConstants.FIRST_PROXY_PROPERTY) + AppConstants.PROXY_PROPERTY_SEPARATOR + System.getProperty(AppConstants.SECOND_PROXY_PROPERTY);

        // An instance is needed only for hasBlockedApp; every other check used below is static.
        SecurityChecker checkerInit = new SecurityChecker(getApplicationContext());

        // The checks run in a fixed order and stop at the first failure: root, property token,
        // blocked app, three VPN tests, then connectivity. No player is touched until all of them
        // pass.
        if (SecurityChecker.isRooted(getApplicationContext())) //ROOT CHECK
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            // Because the dialog cannot be cancelled, the OK button is the only way to close it,
            // and that button ends the process.
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            builder.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> {
                        exitOnRootWarning(dialog, which);
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else if (sessionToken.equals(AppConstants.EXPECTED_PROXY_VALUE)) //PROXY CHECK
        {
            if (checkerInit.hasBlockedApp()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.apk_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                // The message text comes from SecurityChecker.blockedAppMessage, not from a string
                // resource.
                builder.setMessage(SecurityChecker.blockedAppMessage);
                builder.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> {
                            exitOnApkWarning(dialog, which);
                        });
                AlertDialog alert = builder.create();
                alert.show();

            } else {

                //check for VPN
                if (SecurityChecker.isVpnActive(getApplicationContext())) //VPN check
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                exitOnVpnWarning(dialog, which);
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (SecurityChecker.hasVpnInterface()) //VPN check
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                exitOnVpnWarningAlt(dialog, which);
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (SecurityChecker.hasVpnRoute()) //VPN check
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                exitOnVpnWarningOther(dialog, which);
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (SecurityChecker.isConnected(getApplicationContext())) //CONNECTION check
                {
                    // An existing player is kept as is. Only the seek and prepare below run again,
                    // reusing the stored mediaSource.
                    if (player == null) {
                        Intent intent = getIntent();
                        String action = intent.getAction();
                        Uri[] uris;
                        String[] extensions;
                        // VIEW plays the intent's data URI with an optional "extension" extra.
                        // VIEW_LIST plays every entry of "uri_list" in order.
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
                            // Without "extension_list", an array of nulls is used, so each URI's
                            // content type is inferred from the URI alone.
                            if (extensions == null) {
                                extensions = new String[uriStrings.length];
                            }
                        } else {
                            // Any other action, including a null action, shows a toast and closes
                            // the activity.
                            showToast(getString(R.string.unexpected_intent_action, action));
                            finish();
                            return;
                        }
                        // Each URI is wrapped in a MediaItem and tested against the platform's
                        // network security policy. If any plain-HTTP URI is not allowed, the
                        // method shows an error and returns before a player is built.
                        if (!Util.checkCleartextTrafficPermitted(Arrays.stream(uris).map(MediaItem::fromUri).toArray(MediaItem[]::new))) {
                            showErrorMessage(R.string.error_cleartext_not_permitted);
                            return;
                        }
                        // This local variable stays null when the intent carries no DRM extras,
                        // and that null then flows into mediaDrm.
                        DefaultDrmSessionManager drmSessionManager = null;
                        if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                            String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                            String[] keyRequestPropertiesArray =
                                    intent.getStringArrayExtra("drm_key_request_properties");
                            boolean multiSession = intent.getBooleanExtra("drm_multi_session", false);
                            int errorStringId = R.string.error_drm_unknown;
                            // Below SDK 18, DRM content always ends in the not-supported message.
                            if (Util.SDK_INT < 18) {
                                errorStringId = R.string.error_drm_not_supported;
                            } else {
                                try {
                                    // When both extras are present, "drm_scheme" is used;
                                    // "drm_scheme_uuid" is read only when it is the one present.
                                    String drmSchemeExtra =
                                            intent.hasExtra("drm_scheme")
                                                    ? "drm_scheme"
                                                    : "drm_scheme_uuid";
                                    String drmScheme = intent.getStringExtra(drmSchemeExtra);
                                    Objects.requireNonNull(drmScheme);
                                    UUID drmSchemeUuid =
                                            Util.getDrmUuid(drmScheme);
                                    // A scheme that Util.getDrmUuid cannot map yields null and is reported
                                    // as unsupported.
                                    if (drmSchemeUuid == null) {
                                        errorStringId = R.string.error_drm_unsupported_scheme;
                                    } else {
                                        drmSessionManager =
                                                createDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray,
                                                        multiSession);
                                    }
                                } catch (UnsupportedDrmException e) {
                                    // Reason 1: unsupported scheme
                                    errorStringId =
                                            e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                                                    ? R.string.error_drm_unsupported_scheme
                                                    : R.string.error_drm_unknown;
                                }
                            }
                            // Any DRM failure closes the activity with the error chosen above.
                            if (drmSessionManager == null) {
                                showErrorMessage(errorStringId);
                                finish();
                                return;
                            }
                        }
                        ExoTrackSelection.Factory trackSelectionFactory;
                        String abrAlgorithm = intent.getStringExtra("abr_algorithm");
                        // A missing extra or "default" selects adaptive selection; "random"
                        // selects random selection; any other value closes the activity.
                        if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
                            trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                        } else if ("random".equals(abrAlgorithm)) {
                            trackSelectionFactory = new RandomTrackSelection.Factory();
                        } else {
                            showErrorMessage(R.string.error_unrecognized_abr_algorithm);
                            finish();
                            return;
                        }
                        boolean preferExtensionDecoders =
                                intent.getBooleanExtra("prefer_extension_decoders", false);
                        // Extension decoders are preferred over platform decoders only when the
                        // intent asks for it; the default is false.
                        RenderersFactory renderersFactory =
                                DownloadUtil.getInstance(getApplicationContext()).buildRenderersFactory(preferExtensionDecoders);
                        trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
                        // Applies the saved or freshly built parameters, so track choices made
                        // before a release carry over to the new selector.
                        trackSelector.setParameters(trackSelectorParameters);
                        // Reset so the first onTracksChanged of the new player runs the support
                        // check.
                        lastTrackGroups = null;
                        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
                        // This must run before the loop below, because createMediaSource reads
                        // mediaDrm when it builds each source.
                        mediaDrm = drmSessionManager;
                        player.addListener(new PlayerActivity5.PlayerEventListener());
                        // startAutoPlay comes from clearStartPosition, the bundle, or the state
                        // saved at the last release.
                        player.setPlayWhenReady(startAutoPlay);
                        playerView.setPlayer(player);
                        // The view's retry action now routes to preparePlayback.
                        playerView.setPlaybackPreparer(this);
                        MediaSource[] mediaSources = new MediaSource[uris.length];
                        for (int i = 0; i < mediaSources.length; i++) {
                            // A null extensions[i] lets Util.inferContentType decide from the URI
                            // alone.
                            mediaSources[i] = createMediaSource(uris[i], extensions[i]);
                        }
                        // A single URI plays its own source; two or more are chained so they play
                        // one after another in intent order.
                        mediaSource =
                                mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
                    }
                    // Example: a release saved window 1 at 42000 ms, so the player seeks there and
                    // prepare keeps that position. After clearStartPosition, startWindow is unset,
                    // so prepare resets to the default position.
                    boolean haveStartPosition = startWindow != C.INDEX_UNSET;
                    if (haveStartPosition) {
                        player.seekTo(startWindow, startPosition);
                    }
                    player.prepare(mediaSource, !haveStartPosition, false);
                    // The settings button is enabled only once the player exists.
                    updateButtonVisibility();

                } else {
                    // With no connection, no player is built, and onResume tries again because
                    // player is still null.
                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }

            }

        } else //PROXY CHECK
        {
            // Reached when the joined properties do not match the expected value; it shows the
            // same kind of process-ending dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.proxy_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.proxy_yasak));
            builder.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> {
                        exitOnProxyWarning(dialog, which);
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    private DefaultDrmSessionManager createDrmSessionManager(
            UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        // License requests go through DownloadUtil's HTTP factory, not through the pinned OkHttp
        // clients used for media.
        HttpDataSource.Factory httpDataSourceFactory = DownloadUtil.getInstance(getApplicationContext()).buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            // The properties form a flat list of name, value pairs. For ["A","1","B","2"], A is
            // set to 1 and B to 2. With an odd length such as 3, the loop stops after i = 0 and
            // the last element is skipped.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        // Any earlier FrameworkMediaDrm is freed before the field is overwritten.
        releaseDrmSessionManager();
        // FrameworkMediaDrm.newInstance throws UnsupportedDrmException for a scheme the device
        // cannot handle, and initializePlayer catches that exception.
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager(uuid, drmSessionManager, drmCallback, null, multiSession);
    }

    private MediaSource createMediaSource(Uri uri, String extension) {
        DownloadRequest downloadRequest =
                DownloadUtil.getInstance(getApplicationContext()).getDownloadTracker().getDownloadRequest(uri);
        // A URI with a download request in the tracker is played from that request through
        // dataSourceFactory, bypassing the pinned clients.
        if (downloadRequest != null) {
            return DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory, mediaDrm);
        }
        // A non-null extension overrides the URI when choosing the type.
        int type = Util.inferContentType(uri, extension);
        switch (type) {
            case 0: // DASH
                // Each factory gets a method reference, so a new pinned client and data source are
                // built every time the media source asks for a DataSource.
                return new DashMediaSource.Factory(this::createDashDataSourceFactory).setDrmSessionManager(mediaDrm).createMediaSource(uri);
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(this::createSsDataSourceFactory).setDrmSessionManager(mediaDrm).createMediaSource(uri);
            case 2: // HLS
                return new HlsMediaSource.Factory(this::createHlsDataSourceFactory).setDrmSessionManager(mediaDrm).createMediaSource(uri);
            case 3: // progressive
                return new ProgressiveMediaSource.Factory(this::createProgressiveDataSourceFactory).setDrmSessionManager(mediaDrm).createMediaSource(uri);
            default: {
                // A type outside 0 to 3 throws here and interrupts initializePlayer while the
                // player already exists.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Returns a single DataSource, not a factory: a new OkHttpClient that accepts playHost's
     * certificate chain only if it matches the pin in playSH1, plus four fixed request headers.
     * The SS, HLS and progressive methods below build exactly the same thing.
     */
    private DataSource createDashDataSourceFactory() {

        // OkHttp requires each pin to start with "sha256/" or "sha1/", and the builder throws
        // IllegalArgumentException for any other form.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(playHost, playSH1)
                .build();

        OkHttpClient httpClient;

        httpClient = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();

        // userAgent is sent as the User-Agent header of every request this source makes.
        OkHttpDataSource dataSourceFactory = new OkHttpDataSource(httpClient, userAgent);

        // playSH2, referer and request are sent as headers whose names come from AppConstants,
        // along with one constant header.
        dataSourceFactory.setRequestProperty(AppConstants.PLAY_SH2_HEADER, playSH2);
        dataSourceFactory.setRequestProperty(AppConstants.REFERER_HEADER, referer);
        dataSourceFactory.setRequestProperty(AppConstants.REQUEST_HEADER, request);
        dataSourceFactory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);

        return dataSourceFactory;
    }

    /**
     * Same client, pin and headers as the DASH method; each call builds new ones.
     */
    private DataSource createSsDataSourceFactory() {

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(playHost, playSH1)
                .build();

        OkHttpClient httpClient;

        httpClient = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();

        OkHttpDataSource dataSourceFactory = new OkHttpDataSource(httpClient, userAgent);

        dataSourceFactory.setRequestProperty(AppConstants.PLAY_SH2_HEADER, playSH2);
        dataSourceFactory.setRequestProperty(AppConstants.REFERER_HEADER, referer);
        dataSourceFactory.setRequestProperty(AppConstants.REQUEST_HEADER, request);
        dataSourceFactory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);


        return dataSourceFactory;
    }

    /**
     * HlsMediaSource.Factory calls this with a data type, and every type gets the same pinned
     * client and headers.
     */
    private DataSource createHlsDataSourceFactory(int type) {

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(playHost, playSH1)
                .build();

        OkHttpClient httpClient;

        httpClient = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();

        OkHttpDataSource dataSourceFactory = new OkHttpDataSource(httpClient, userAgent);

        dataSourceFactory.setRequestProperty(AppConstants.PLAY_SH2_HEADER, playSH2);
        dataSourceFactory.setRequestProperty(AppConstants.REFERER_HEADER, referer);
        dataSourceFactory.setRequestProperty(AppConstants.REQUEST_HEADER, request);
        dataSourceFactory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);


        return dataSourceFactory;
    }

    /**
     * Same construction as the other three methods, used for content inferred as type 3.
     */
    private DataSource createProgressiveDataSourceFactory() {

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(playHost, playSH1)
                .build();

        OkHttpClient httpClient;

        httpClient = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();

        OkHttpDataSource dataSourceFactory = new OkHttpDataSource(httpClient, userAgent);

        dataSourceFactory.setRequestProperty(AppConstants.PLAY_SH2_HEADER, playSH2);
        dataSourceFactory.setRequestProperty(AppConstants.REFERER_HEADER, referer);
        dataSourceFactory.setRequestProperty(AppConstants.REQUEST_HEADER, request);
        dataSourceFactory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);

        return dataSourceFactory;
    }

    private DataSource.Factory createDataSourceFactory() {
        // Each call asks DownloadUtil for a factory. Here it is called only once, from onCreate.
        return DownloadUtil.getInstance(getApplicationContext()).buildDataSourceFactory();
    }

    private void clearStartPosition() {
        // C.TIME_UNSET together with C.INDEX_UNSET makes initializePlayer skip its seek and reset
        // the position on prepare.
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * The player and the DRM instance are released whatever the checks show. A screen that is
     * still started shows a failed check's dialog or toast; a stopped one shows none.
     */
    private void releasePlayer() {

        // The same joined-property token as in initializePlayer, checked again here while the
        // screen is started.
        String sessionToken = System.getProperty(AppConstants.FIRST_PROXY_PROPERTY) + AppConstants.PROXY_PROPERTY_SEPARATOR + System.getProperty(AppConstants.SECOND_PROXY_PROPERTY);

        SecurityChecker checkerInit = new SecurityChecker(getApplicationContext());

        // STARTED and RESUMED both pass isAtLeast(STARTED); CREATED and lower states skip every
        // dialog and go straight to the release below.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // A stopped screen shows no gate: initializePlayer runs the same ones when it starts again.
        } else if (SecurityChecker.isRooted(getApplicationContext())) //ROOT CHECK
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            builder.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> {
                        exitOnRootDialog(dialog, which);
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else if (sessionToken.equals(AppConstants.EXPECTED_PROXY_VALUE)) //PROXY CHECK
        {
            if (checkerInit.hasBlockedApp()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.apk_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(SecurityChecker.blockedAppMessage);
                builder.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> {
                            exitOnApkDialog(dialog, which);
                        });
                AlertDialog alert = builder.create();
                alert.show();

            } else {

                //check for VPN
                if (SecurityChecker.isVpnActive(getApplicationContext())) //VPN check
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                exitOnVpnDialog(dialog, which);
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (SecurityChecker.hasVpnInterface()) //VPN check
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                exitOnVpnDialogAlt(dialog, which);
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (SecurityChecker.hasVpnRoute()) //VPN check
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                exitOnVpnDialogOther(dialog, which);
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (!SecurityChecker.isConnected(getApplicationContext())) //CONNECTION check
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }

            }

        } else //PROXY CHECK
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.proxy_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.proxy_yasak));
            builder.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> {
                        exitOnProxyDialog(dialog, which);
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        // Whatever the checks above show: state is saved before release, so the next
        // initializePlayer restores selections and resumes at the same window and position.
        if (player != null) {
            // Parameters and state must be read while the player is alive; releasing first would
            // lose the position that the next initializePlayer seeks to.
            updateTrackSelectorParameters();
            updatePlayerState();
            player.release();
            // Nulling these makes the next initializePlayer build a new player, selector and
            // source instead of re-preparing the released ones.
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        // This runs even when no player exists, so a DRM instance left by an initialization that
        // stopped early is freed as well.
        releaseDrmSessionManager();
    }

    @SuppressLint("InlinedApi")
    private void releaseDrmSessionManager() {
        // Calling this twice is harmless, because the field is null after the first call.
        if (drmSessionManager != null) {

            drmSessionManager.release();
            drmSessionManager = null;
        }
    }

    private void updateTrackSelectorParameters() {
        // With no selector, the last known parameters stay in place.
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    private void updatePlayerState() {
        if (player != null) {
            // These values are read only from a live player; when player is null, the fields keep
            // what was saved before.
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            // Negative content positions are clamped to 0, so the later seek never uses a negative
            // position.
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    private void updateButtonVisibility() {
        // The button stays disabled until a player exists and the dialog reports it has something
        // to show.
        settingsButton.setEnabled(player != null && TrackSelectionDialog.canShow(trackSelector));
    }

    private void showSettingsButton() {
        // Shown when playback ends or fails, so track settings stay reachable even if the
        // controller hides.
        settingsButton.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage(int errorMessageId) {
        showToast(getString(errorMessageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void hideSystemUi(Activity activity, boolean hideNavigation) {
        // The default timeout is 5000 ms, used by the delayed re-hide on older SDKs.
        hideSystemUi(activity, hideNavigation, 5000);
    }

    @SuppressLint("ObsoleteSdkInt")
    public static void hideSystemUi(Activity activity, boolean hideNavigation, int timeOut) {
        // The window flag is set on every call, including re-hides from the visibility listener.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = activity.getWindow().getDecorView();
        int uiOptions;
        // When Util.SDK_INT is above 18, the immersive sticky flags keep the bars hidden. Otherwise a
        // listener re-applies the flags each time the bars reappear.
        if (Util.SDK_INT > 18) {
            uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // A main-looper handler is used so the re-hide runs on the UI thread whichever thread
            // delivers the callback.
            Handler handler = new Handler(Looper.getMainLooper());
            decorView.setOnSystemUiVisibilityChangeListener(
                    (visibility) -> postHideSystemUi(activity, hideNavigation, handler, timeOut, visibility));
        }
        // This applies the chosen flags immediately; on older SDKs it also triggers the listener
        // whenever the system later shows the bars.
        decorView.setSystemUiVisibility(uiOptions);
    }

    @SuppressLint("InlinedApi")
    private static void postHideSystemUi(
            final Activity activity,
            final boolean hideNavigation,
            Handler handler,
            int timeOut,
            int visibility) {
        // A visibility of 0 means no hide flags remain, so the bars are visible again.
        if (visibility == 0) {
            Runnable runnable = () -> hideSystemUiDelayed(activity);
            // Trace: onCreate passes true, so the first reappearance re-hides at once. That
            // re-hide calls hideSystemUi with false, which replaces the listener, so every later
            // reappearance waits 5000 ms.
            if (hideNavigation) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, timeOut);
            }
        }
    }

    @SuppressLint("InlinedApi")
    private static void hideSystemUiDelayed(Activity activity) {
        // Passing false installs a listener that waits for the timeout on the next reappearance.
        hideSystemUi(activity, /* hideNavigation= */ false);
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Type 0: source error
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walks the whole cause chain, so a BehindLiveWindowException wrapped at any depth still counts.
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * System.exit(0) ends the whole process, not just this activity. This handler and the eleven
     * below are identical, one for each dialog in initializePlayer and releasePlayer.
     */
    private static void exitOnRootWarning(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnApkWarning(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnWarning(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnWarningAlt(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnWarningOther(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnProxyWarning(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnRootDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnApkDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDialogAlt(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnVpnDialogOther(DialogInterface dialog, int which) {
        System.exit(0);
    }

    private static void exitOnProxyDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }

    /**
     * Registered on each new player in initializePlayer; it keeps the settings button in step with
     * playback and reports tracks the device cannot render.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // State 4: ended
            if (playbackState == Player.STATE_ENDED) {
                // When playback ends, the settings button is made visible even if the controller
                // has hidden it.
                showSettingsButton();
            }
            // Runs for every state change, so the enabled state follows the selector's current
            // tracks.
            updateButtonVisibility();
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // A stream that fell behind its live window is restarted. clearStartPosition unsets
            // the window, and initializePlayer, once all checks pass again, keeps the existing
            // player and re-prepares it at the default, live position.
            if (isBehindLiveWindow(e)) {
                clearStartPosition();
                initializePlayer();
            } else {
                // Other errors leave the player as is; the view shows the message and the settings
                // button stays reachable.
                updateButtonVisibility();
                showSettingsButton();
            }
        }

        @SuppressWarnings("ReferenceEquality")
        @Override
        public void onTracksChanged(
                TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateButtonVisibility();
            // The comparison is by reference, so only a new TrackGroupArray object triggers the
            // support check and its messages.
            if (trackGroups != lastTrackGroups) {
                // trackSelector is non-null here, because this listener is attached only to a
                // player built with that selector.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Track type 2 is video, 1 is audio; support 1 means unsupported tracks
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showErrorMessage(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showErrorMessage(R.string.error_unsupported_audio);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }
    }

    /**
     * Installed on the player view in onCreate; the view calls it to get the text it displays for
     * a playback error.
     */
    private class ErrorMessageProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            // Only renderer errors caused by a DecoderInitializationException get a specific message. Everything else
            // shows the generic one.
            String errorString = getString(R.string.error_generic);
            // Type 1: renderer error
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof DecoderInitializationException) {
                    DecoderInitializationException decoderInitializationException =
                            (DecoderInitializationException) cause;
                    // When codecInfo is null, the message depends on the cause type and then on
                    // secureDecoderRequired, and mimeType is placed in it. Otherwise codecInfo itself is placed in the message.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo);
                    }
                }
            }
            // The integer in the pair is 0 for every message; the string carries the chosen text.
            return Pair.create(0, errorString);
        }
    }

}
