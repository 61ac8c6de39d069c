/*
 * Plays one media URI or a list of them full screen with ExoPlayer, but only after a chain of
 * device and network checks through SecurityChecker; a failed check shows a dialog or a toast
 * instead of starting playback. onCreate reads the stream extras and any saved state.
 * initializePlayer, called from onStart or onResume depending on the API level, builds the track
 * selector, the player and the media sources from the intent. releasePlayer, called from onPause
 * or onStop, copies the track parameters, play-when-ready flag, window and position into fields
 * before it releases the player. Those fields carry the playback position across player rebuilds
 * and, through onSaveInstanceState, across activity recreation. Each of the four per-type HTTP
 * source builders sends the intent's user agent plus the request, referer and extra headers.
 */
package com.dornelor.pro;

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

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import java.security.Security;
import java.util.Arrays;
import java.util.UUID;

import org.conscrypt.Conscrypt;

import security.AppConstants;
import security.SecurityChecker;

/**
 * An activity that plays a media stream.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, PlaybackPreparer,
    PlayerControlView.VisibilityListener {
    
    /**
     * Hosts the video surface and the controller. Its key handling runs first in dispatchKeyEvent,
     * and its controller visibility drives the settings button.
     */
    private PlayerView playerView;
    /**
     * Opens the track selection dialog. It is enabled only while a player exists and
     * TrackSelectionDialog.willHaveContent accepts the selector, and it shows or hides with the
     * controller.
     */
    private ImageView settingsButton;
    private ImageView backButton;
    /**
     * Null whenever no player is live: initializePlayer sets it and releasePlayer clears it.
     * onResume and initializePlayer test it to decide whether to build a new one.
     */
    private SimpleExoPlayer player;
    /**
     * Built once in onCreate and used only for media the download tracker already holds a request
     * for; streamed media gets its own per-type HTTP sources instead.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * The single source, or the concatenation of all sources, that initializePlayer prepares. It
     * is kept so a second initializePlayer call on a live player can prepare it again.
     */
    private MediaSource mediaSource;
    /**
     * Selector of the current player; null after release. Its parameters are copied out before
     * release so a new selector keeps the user's track choices.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Saved track choices, restored from the bundle or built fresh in onCreate, then applied to
     * each new selector.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Holds the FrameworkMediaDrm built by createDrmSessionManager, whatever the field name
     * suggests. releaseDrmSession releases it and clears it, so at most one is held.
     */
    private FrameworkMediaDrm drmSessionManager;
    /**
     * Last track groups seen by onTracksChanged. They are compared by reference, so the
     * unsupported-track toasts fire once per new set, and the field is reset to null with each new
     * player.
     */
    private TrackGroupArray lastTrackGroups;
    /**
     * Saved play-when-ready flag, applied to each new player.
     */
    private boolean startAutoPlay;
    private boolean settingsDialogShowing;
    /**
     * Saved window index; C.INDEX_UNSET means no saved position, so the next prepare starts at the
     * default position.
     */
    private int startWindow;
    /**
     * Saved position in milliseconds within startWindow, read only when startWindow is set.
     */
    private long startPosition;
    /**
     * Filled from launch intent extras in onCreate; a missing extra leaves its field null.
     */
    String streamUrl;
    String requestUrl;
    /**
     * Sent as the user agent of every HTTP source built by the four per-type builders.
     */
    String userAgent;
    String referer;
    /**
     * Shown in the channel name text view of the layout.
     */
    String channelName;
    
    // Activity lifecycle // TR
    // Aktivite yaşam döngüsü

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the full-screen window flag before super.onCreate and before the content view is
        // set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // ExoPlayer's Log prints only messages at or above the set level, so Integer.MAX_VALUE
        // silences its logging.
        Log.setLogLevel(Integer.MAX_VALUE);
        // Set before setContentView, so the player view takes its spherical surface from the theme.
        String sphericalStereoMode = getIntent().getStringExtra("spherical_stereo_mode");
        if (sphericalStereoMode != null) {
            setTheme(R.style.PlayerTheme_Spherical);
        }
        setContentView(R.layout.player_activity);
        // Puts Conscrypt at position 1, the most preferred JCA provider, so later lookups that
        // name no provider try it first.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        // Passing true makes any later re-hide on API 18 and below post at once instead of after
        // the delay; see scheduleSystemUiHide.
        PlayerActivity.hideSystemUi(this, true);
        // Stays null when there is saved state; fresh parameters are built only on a first launch.
        DefaultTrackSelector.ParametersBuilder trackSelectorParametersBuilder = null;
        Intent intent = getIntent();
        streamUrl = intent.getStringExtra("streamUrl");
        // The extra key is read exactly as written; its value becomes the request header value in
        // every HTTP source.
        requestUrl = intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        referer = intent.getStringExtra("referer");
        channelName = intent.getStringExtra("channelName");
        // Built once here; buildMediaSource uses it only for downloaded media.
        dataSourceFactory = createDataSourceFactoryFromApp();
        settingsButton = findViewById(R.id.exoSettings);
        backButton = findViewById(R.id.exoGeri);
        final ImageView fullscreenIcon = findViewById(R.id.img_full_scr);
        final ImageView aspectratioIcon = findViewById(R.id.aspect_ratio_iv);
        final TextView channelNameTv = findViewById(R.id.playerSagUst);
        channelNameTv.setText(channelName);
        settingsButton.setOnClickListener(this);
        playerView = findViewById(R.id.player_view);
        ImageView speedButton = findViewById(R.id.playbackSpeed);
        TextView speedValue = findViewById(R.id.playbackSpeedX);
        // The speed, fullscreen, aspect ratio and back controls have their own handlers; only the
        // settings button goes through onClick.
        speedButton.setOnClickListener(view -> showPlaybackSpeedMenu(speedButton, speedValue, view));
        fullscreenIcon.setOnClickListener(view -> toggleFullscreen(fullscreenIcon, view));
        aspectratioIcon.setOnClickListener(this::toggleResizeMode);
        backButton.setOnClickListener(this::onBackButtonClicked);
        // Lets onVisibilityChange hide and show the settings button together with the controller.
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();
        // With the spherical theme the video surface is a SphericalGLSurfaceView, so the cast
        // below holds. An unknown mode string shows a toast and closes the activity before any
        // state is read.
        if (sphericalStereoMode != null) {
            int stereoMode;
            switch (sphericalStereoMode) {
                case "mono":
                    stereoMode = C.STEREO_MODE_MONO;
                    break;
                case "top_bottom":
                    stereoMode = C.STEREO_MODE_TOP_BOTTOM;
                    break;
                case "left_right":
                    stereoMode = C.STEREO_MODE_LEFT_RIGHT;
                    break;
                default:
                    showToastResource(R.string.error_unrecognized_stereo_mode);
                    finish();
                    return;
            }
            ((SphericalGLSurfaceView) playerView.getVideoSurfaceView())
                .setDefaultStereoMode(stereoMode);
        }

        // A recreated activity restores the values that onSaveInstanceState wrote under the same
        // keys.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
            startAutoPlay = savedInstanceState.getBoolean("auto_play");
            startWindow = savedInstanceState.getInt("window");
            startPosition = savedInstanceState.getLong("position");
        } else {
            // First launch: default parameters, plus tunneling only if the intent asks for it.
            trackSelectorParametersBuilder = new DefaultTrackSelector.ParametersBuilder(/* context= */ this);
            boolean preferTunneling = intent.getBooleanExtra("tunneling", false);
            // Tunneling is only asked for on API 21 and up.
            if (Util.SDK_INT >= 21 && preferTunneling) {
                trackSelectorParametersBuilder.setTunnelingEnabled(true);
            }
            trackSelectorParameters = trackSelectorParametersBuilder.build();
            // Sets autoplay on and no start window, so the first prepare plays from the default
            // position.
            clearPlaybackState();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        // Any running player is saved and released, then the saved position is discarded so the
        // new intent starts fresh.
        super.onNewIntent(intent);
        releasePlayer();
        clearPlaybackState();
        // Stores the new intent so the next initializePlayer, run from onStart or onResume, reads
        // its extras.
        setIntent(intent);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and up the player lives from onStart to onStop, so it keeps playing while
        // visible but unfocused, as in multi-window mode. Older APIs use onResume and onPause
        // instead.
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
        // On newer APIs this also builds the player when onStart left it null, for example when a
        // check stopped it there.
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
        // Mirrors onResume: older APIs release here, newer ones release in onStop.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart on API 24 and up.
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pulls the current values from the live player and selector first. Without this step the
        // bundle would hold the values from the last release, not the current playback point.
        updateTrackSelectorParameters();
        updatePlaybackState();
        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", startAutoPlay);
        outState.putInt("window", startWindow);
        outState.putLong("position", startPosition);
    }
    
    // Activity input
    // Aktivite girişi
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // See whether the player view wants to handle media or DPAD keys events.
        // TR
        // Player view'in medya veya DPAD tuş olaylarını işleme isteyip istemediğini görün.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }
    
// OnClickListener methods // TR
// OnClickListener yöntemleri
    
    @Override
    public void onClick(View view) {
        // Only the settings button is routed here; the other controls have their own listeners.
        if (view == settingsButton) {
            // Prevent double taps from creating two dialogs.
            // TR
            // Çift dokunmaların iki diyalog oluşturmasını önleyin.
            if (settingsDialogShowing == false && TrackSelectionDialog.willHaveContent(trackSelector)) {
                // Cleared only by onSettingsDialogDismissed, the dismiss callback passed to the
                // dialog.
                settingsDialogShowing = true;
                TrackSelectionDialog.createForTrackSelector(trackSelector, this::onSettingsDialogDismissed)
                    .show(getSupportFragmentManager(), null);
            }
        }
    }
    
// PlaybackPreparer implementation // TR
// PlaybackPreparer uygulaması
    
    @Override
    public void preparePlayback() {
        // Called by the player view's retry control after an error, which needs the existing
        // player to be non-null.
        player.retry();
    }
    
// PlayerControlView.VisibilityListener implementation // TR
// PlayerControlView.VisibilityListener uygulama
    
    @Override
    public void onVisibilityChange(int visibility) {
        // The settings button takes the exact visibility value the controller reports.
        settingsButton.setVisibility(visibility);
    }
    
    // Internal methods // TR
    // Dahili yöntemler
    
    private void initializePlayer() {
        // Playback only starts when none of the device and network checks fails.
        String sistemDegisken = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROXY_SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        // The host and port system properties are joined with AppConstants.PROXY_SEPARATOR in the
        // line above; by Java string rules an unset property appears in the result as the text
        // null.
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());
        // The checks run in a fixed order and the first one that trips wins: root, proxy, modified
        // APK, VPN connection, VPN interface, tunnel interface, then network. Every dialog here is
        // non-cancelable, and its OK handler calls System.exit(0), ending the process.
        if (SecurityChecker.isRooted(getApplicationContext())) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getString(R.string.root_yasak_baslik));
            ad.setIcon(R.mipmap.ic_launcher);
            ad.setCancelable(false);
            ad.setMessage(getString(R.string.root_yasak));
            ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnRootDialog(dialog, arg1));
            AlertDialog al = ad.create();
            al.show();
        } else if (sistemDegisken.equals(AppConstants.NO_PROXY_VALUE)) {
            // The modified-APK dialog shows SecurityChecker.apkWarningMessage rather than a string
            // resource.
            if (securityChecker.isApkModified()) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.apk_yasak_baslik));
                ad.setIcon(R.mipmap.ic_launcher);
                ad.setCancelable(false);
                ad.setMessage(SecurityChecker.apkWarningMessage);
                ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnApkDialog(dialog, arg1));
                AlertDialog al = ad.create();
                al.show();
            } else if (SecurityChecker.isVpnConnected(getApplicationContext())) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.vpn_yasak_baslik));
                ad.setIcon(R.mipmap.ic_launcher);
                ad.setCancelable(false);
                ad.setMessage(getString(R.string.vpn_yasak));
                ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnVpnDialog(dialog, arg1));
                AlertDialog al = ad.create();
                al.show();
            } else if (SecurityChecker.hasVpnInterface()) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.vpn_yasak_baslik));
                ad.setIcon(R.mipmap.ic_launcher);
                ad.setCancelable(false);
                ad.setMessage(getString(R.string.vpn_yasak));
                ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnVpnDialog2(dialog, arg1));
                AlertDialog al = ad.create();
                al.show();
            } else if (SecurityChecker.hasTunnelInterface()) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.vpn_yasak_baslik));
                ad.setIcon(R.mipmap.ic_launcher);
                ad.setCancelable(false);
                ad.setMessage(getString(R.string.vpn_yasak));
                ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnSpeedDialog(dialog, arg1));
                AlertDialog al = ad.create();
                al.show();
            } else if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                // When a player already exists, building is skipped and only the seek and prepare
                // below run again, as happens after a behind-live-window error.
                if (player == null) {
                    Intent intent = getIntent();

                    // An hls_url extra forces the single-item action, whatever action the intent
                    // itself carries.
                    String action = intent.hasExtra("hls_url") ? "com.google.android.exoplayer.demo.action.VIEW" : intent.getAction();
                    Uri[] uris;
                    String[] extensions;
                    if ("com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
                        // hls_url wins over the intent data when both are present.
                        uris = new Uri[]{intent.hasExtra("hls_url") ? Uri.parse(intent.getStringExtra("hls_url")) : intent.getData()};
                        extensions = new String[]{intent.getStringExtra("extension")};
                    } else if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)) {
                        String[] uriStrings = intent.getStringArrayExtra("uri_list");
                        uris = new Uri[uriStrings.length];
                        for (int i = 0; i < uriStrings.length; i++) {
                            uris[i] = Uri.parse(uriStrings[i]);
                        }
                        extensions = intent.getStringArrayExtra("extension_list");
                        // A missing extension list becomes an array of nulls of the same length,
                        // so each URI's type is inferred from the URI alone.
                        if (extensions == null) {
                            extensions = new String[uriStrings.length];
                        }
                    } else {
                        // Any other action, null included, shows a toast with the action and
                        // closes the activity.
                        showToast(getString(R.string.unexpected_intent_action, action));
                        finish();
                        return;
                    }
                    // Each URI is wrapped in a MediaItem only for this check. If the platform
                    // forbids cleartext traffic for them, the method returns without a player and
                    // the activity stays open.
                    if (!Util.checkCleartextTrafficPermitted(Arrays.stream(uris).map(MediaItem::fromUri).toArray(MediaItem[]::new))) {
                        showToastResource(R.string.error_cleartext_not_permitted);
                        return;
                    }
                    DefaultDrmSessionManager dmManager = null;
                    // DRM is set up only when a scheme extra is present; otherwise dmManager stays
                    // null and every media source gets a null DRM session manager.
                    if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                        String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                        String[] keyRequestPropertiesArray =
                            intent.getStringArrayExtra("drm_key_request_properties");
                        boolean multiSession =
                            intent.getBooleanExtra("drm_multi_session", false);
                        int errorStringId = R.string.error_drm_unknown;
                        // Platform DRM needs API 18, so older devices always end with the
                        // not-supported message.
                        if (Util.SDK_INT < 18) {
                            errorStringId = R.string.error_drm_not_supported;
                        } else {
                            try {
                                // drm_scheme is preferred when both scheme extras exist.
                                String drmSchemeExtra =
                                    intent.hasExtra("drm_scheme")
                                        ? "drm_scheme"
                                        : "drm_scheme_uuid";
                                UUID drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra));
                                // A scheme name that Util.getDrmUuid does not map gives null and
                                // the unsupported-scheme message.
                                if (drmSchemeUuid == null) {
                                    errorStringId = R.string.error_drm_unsupported_scheme;
                                } else {
                                    dmManager =
                                        createDrmSessionManager(
                                            drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, multiSession);
                                }
                            } catch (UnsupportedDrmException e) {
                                // The exception's reason picks between the unsupported-scheme and
                                // the unknown message.
                                errorStringId = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                                    ? R.string.error_drm_unsupported_scheme
                                    : R.string.error_drm_unknown;
                            }
                        }
                        // A scheme was asked for, so a null manager here means setup failed; the
                        // last chosen message is shown and the activity closes.
                        if (dmManager == null) {
                            showToastResource(errorStringId);
                            finish();
                            return;
                        }
                    }
                    
                    // Null or default selects adaptive selection, random selects random track
                    // selection, and any other value closes the activity with a toast.
                    String abrAlgorithm = intent.getStringExtra("abr_algorithm");
                    ExoTrackSelection.Factory trackSelectionFactory;
                    if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
                        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                    } else if ("random".equals(abrAlgorithm)) {
                        trackSelectionFactory = new RandomTrackSelection.Factory();
                    } else {
                        showToastResource(R.string.error_unrecognized_abr_algorithm);
                        finish();
                        return;
                    }
                    
                    // The renderers factory comes from the shared DownloadUtil instance and is
                    // told whether to prefer extension decoders.
                    boolean preferExtensionDecoders =
                        intent.getBooleanExtra("prefer_extension_decoders", false);
                    RenderersFactory renderersFactory =
                        DownloadUtil.getInstance(getApplicationContext()).buildRenderersFactory(preferExtensionDecoders);
                    // The saved or fresh parameters go to the new selector, so track choices
                    // survive a rebuild.
                    trackSelector = new DefaultTrackSelector(/* context= */ this, trackSelectionFactory);
                    trackSelector.setParameters(trackSelectorParameters);
                    // Cleared so the new player's first onTracksChanged can report unsupported
                    // tracks again.
                    lastTrackGroups = null;
                    player =
                        new SimpleExoPlayer.Builder(/* context= */ this, renderersFactory).setTrackSelector(trackSelector).build();
                    player.addListener(new PlayerEventListener());
                    // True on a fresh start; the saved value after a release.
                    player.setPlayWhenReady(startAutoPlay);
                    playerView.setPlayer(player);
                    // Lets the view's retry control call preparePlayback.
                    playerView.setPlaybackPreparer(this);
                    
                    
                    // URIs and extensions pair by index. One source is used as it is; two or more
                    // are concatenated into a playlist whose windows follow the URI order.
                    MediaSource[] mediaSources = new MediaSource[uris.length];
                    for (int i = 0; i < mediaSources.length; i++) {
                        mediaSources[i] = buildMediaSource(uris[i], extensions[i], dmManager);
                    }
                    mediaSource =
                        mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
                    
                }
                // With a saved window, the player seeks there and prepare keeps that position;
                // otherwise prepare resets to the default position. For example, after a release
                // at window 1, 42000 ms, it seeks to (1, 42000) and resetPosition is false.
                boolean haveStartPosition = startWindow != C.INDEX_UNSET;
                if (haveStartPosition) {
                    player.seekTo(startWindow, startPosition);
                }
                player.prepare(mediaSource, !haveStartPosition, false);
                // Enables the settings button once the player exists, if the selector offers
                // content.
                updateButtonVisibility();
            } else {
                Toast toat = Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT);
                toat.show();
            }
        } else {
            // Same pattern as the other dialogs, with the proxy texts and its own exit handler.
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getString(R.string.proxy_yasak_baslik));
            ad.setIcon(R.mipmap.ic_launcher);
            ad.setCancelable(false);
            ad.setMessage(getString(R.string.proxy_yasak));
            ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnProxyDialog(dialog, arg1));
            AlertDialog al = ad.create();
            al.show();
        }
    }
    
    /**
     * Re-hides the system bars after 5000 ms when they reappear on API 18 and below.
     */
    public static void hideSystemUi(Activity activity, boolean fromOnCreate) {
        applySystemUiFlags(activity, fromOnCreate, 5000);
    }
    
    @SuppressLint("ObsoleteSdkInt")
    public static void applySystemUiFlags(
        Activity activity, boolean fromOnCreate, int delayMillis) {
        // Sets the full-screen window flag again, then adds the stable, hide-navigation and
        // full-screen layout flags on every API.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Above API 18 the immersive sticky flags keep the bars hidden and let them return only
        // briefly on a swipe, so no listener is needed.
        if (Util.SDK_INT > 18) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            // On API 18 and below, a touch brings the bars back, so a listener on the main looper
            // hides them again; each call replaces the previous listener.
            Handler handler = new Handler(Looper.getMainLooper());
            
            decorView.setOnSystemUiVisibilityChangeListener(
                visibility ->
                    scheduleSystemUiHide(activity, fromOnCreate, handler, delayMillis, visibility));
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // Applies the chosen flags at once; on older APIs a later return of the bars triggers the
        // listener.
        decorView.setSystemUiVisibility(flags);
    }
    
    /**
     * Delegates to the shared DownloadUtil instance.
     */
    private DataSource.Factory createDataSourceFactoryFromApp() {
        return DownloadUtil.getInstance(getApplicationContext()).buildDataSourceFactory();
    }
    
    /**
     * Content with a download request plays from that request through the app's data source
     * factory; anything else is typed from its URI and an optional extension override.
     */
    private MediaSource buildMediaSource(
        Uri uri, String overrideExtension, DefaultDrmSessionManager dmManager) {
        DownloadRequest downloadRequest =
            DownloadUtil.getInstance(getApplicationContext()).getDownloadTracker().getDownloadRequest(uri);
        
        if (downloadRequest != null) {
            return DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory, dmManager);
        }
        
        // A non-empty override extension replaces the URI's own. For example, a URI ending in
        // .m3u8 with a null override infers TYPE_HLS.
        @C.ContentType
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // Each factory gets a method reference as its data source factory, so every
                // request builds a fresh DefaultHttpDataSource from the current user agent and
                // header fields. dmManager is null when no DRM was asked for.
                return new DashMediaSource.Factory(this::createDashDataSourceFactory).setDrmSessionManager(dmManager).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(this::createSmoothStreamingDataSourceFactory).setDrmSessionManager(dmManager).createMediaSource(uri);
            case C.TYPE_HLS:
                // HlsMediaSource.Factory takes an HlsDataSourceFactory, whose method receives a
                // data type; that is why createHlsDataSourceFactory takes an int.
                return new HlsMediaSource.Factory(this::createHlsDataSourceFactory).setDrmSessionManager(dmManager).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(this::createDownloadDataSourceFactory).setDrmSessionManager(dmManager).createMediaSource(uri);
            // Thrown for any type outside the four handled above.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }
    
    /**
     * Builds one HTTP source with the intent's user agent and three headers: the request value,
     * the referer and the fixed extra header from AppConstants.
     */
    private DataSource createDashDataSourceFactory() {
        HttpDataSource factory = new DefaultHttpDataSource(userAgent);
        factory.setRequestProperty(AppConstants.REQUEST_HEADER_NAME, requestUrl);
        factory.setRequestProperty(AppConstants.REFERER_HEADER_NAME, referer);
        factory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
        return factory;
    }
    
    /**
     * Same source and headers as the DASH builder, used for SmoothStreaming.
     */
    private DataSource createSmoothStreamingDataSourceFactory() {
        HttpDataSource factory = new DefaultHttpDataSource(userAgent);
        factory.setRequestProperty(AppConstants.REQUEST_HEADER_NAME, requestUrl);
        factory.setRequestProperty(AppConstants.REFERER_HEADER_NAME, referer);
        factory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
        return factory;
    }
    
    /**
     * The data type is not read, so every HLS playlist and segment request gets the same headers.
     */
    private DataSource createHlsDataSourceFactory(int dataType) {
        HttpDataSource factory = new DefaultHttpDataSource(userAgent);
        factory.setRequestProperty(AppConstants.REQUEST_HEADER_NAME, requestUrl);
        factory.setRequestProperty(AppConstants.REFERER_HEADER_NAME, referer);
        factory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
        return factory;
    }
    
    /**
     * Used for progressive media, with the same headers as the other builders.
     */
    private DataSource createDownloadDataSourceFactory() {
        HttpDataSource factory = new DefaultHttpDataSource(userAgent);
        factory.setRequestProperty(AppConstants.REQUEST_HEADER_NAME, requestUrl);
        factory.setRequestProperty(AppConstants.REFERER_HEADER_NAME, referer);
        factory.setRequestProperty(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
        return factory;
    }
    
    /**
     * License requests go through DownloadUtil's HTTP factory, not the per-type builders above.
     */
    private DefaultDrmSessionManager createDrmSessionManager(
        UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession)
        throws UnsupportedDrmException {
        HttpDataSource.Factory dmfactory = DownloadUtil.getInstance(getApplicationContext()).buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback =
            new HttpMediaDrmCallback(licenseUrl, dmfactory);
        if (keyRequestPropertiesArray != null) {
            // Properties come as name and value pairs, and an odd trailing element is skipped. For
            // example, {"A","1","B"} sets only A=1, because at i=2 the test 2 < 2 fails.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        // Releases any earlier FrameworkMediaDrm first, so only one is held at a time.
        releaseDrmSession();
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid);
        // No optional key request parameters are passed; multiSession comes from the
        // drm_multi_session extra.
        return new DefaultDrmSessionManager(
            uuid, drmSessionManager, drmCallback, null, multiSession);
    }
    
    /**
     * Repeats the checks from initializePlayer with the Main exit handlers, but only while the
     * activity is at least STARTED.
     */
    private void releasePlayer() {
        String sistemDegisken = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.PROXY_SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // A stopped screen shows no gate: initializePlayer runs the same ones when it starts again.
        } else if (SecurityChecker.isRooted(getApplicationContext())) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getString(R.string.root_yasak_baslik));
            ad.setIcon(R.mipmap.ic_launcher);
            ad.setCancelable(false);
            ad.setMessage(getString(R.string.root_yasak));
            ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnRootDialogMain(dialog, arg1));
            AlertDialog al = ad.create();
            al.show();
        } else if (sistemDegisken.equals(AppConstants.NO_PROXY_VALUE)) {
            if (securityChecker.isApkModified()) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.apk_yasak_baslik));
                ad.setIcon(R.mipmap.ic_launcher);
                ad.setCancelable(false);
                ad.setMessage(SecurityChecker.apkWarningMessage);
                ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnApkDialogMain(dialog, arg1));
                AlertDialog al = ad.create();
                al.show();
            } else if (SecurityChecker.isVpnConnected(getApplicationContext())) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.vpn_yasak_baslik));
                ad.setIcon(R.mipmap.ic_launcher);
                ad.setCancelable(false);
                ad.setMessage(getString(R.string.vpn_yasak));
                ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnVpnDialogMain(dialog, arg1));
                AlertDialog al = ad.create();
                al.show();
            } else if (SecurityChecker.hasVpnInterface()) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.vpn_yasak_baslik));
                ad.setIcon(R.mipmap.ic_launcher);
                ad.setCancelable(false);
                ad.setMessage(getString(R.string.vpn_yasak));
                ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnVpnDialogMain2(dialog, arg1));
                AlertDialog al = ad.create();
                al.show();
            } else if (SecurityChecker.hasTunnelInterface()) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.vpn_yasak_baslik));
                ad.setIcon(R.mipmap.ic_launcher);
                ad.setCancelable(false);
                ad.setMessage(getString(R.string.vpn_yasak));
                ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnSpeedDialogMain(dialog, arg1));
                AlertDialog al = ad.create();
                al.show();
            } else if (!SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                Toast toat = Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT);
                toat.show();
            }
        } else {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getString(R.string.proxy_yasak_baslik));
            ad.setIcon(R.mipmap.ic_launcher);
            ad.setCancelable(false);
            ad.setMessage(getString(R.string.proxy_yasak));
            ad.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> exitAppOnProxyDialogMain(dialog, arg1));
            AlertDialog al = ad.create();
            al.show();
        }
        // The player, media source and DRM session are saved and released whatever the checks
        // above show; a failed check only adds its dialog or toast.
        if (player != null) {
            // Saved before release so the next initializePlayer or onSaveInstanceState restores
            // track choices and position.
            updateTrackSelectorParameters();
            updatePlaybackState();
            player.release();
            // Nulling player is what lets onResume and initializePlayer build a new one.
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        // Runs even with no player, because createDrmSessionManager may have built a
        // FrameworkMediaDrm before a later step closed the activity.
        releaseDrmSession();
    }
    
    /**
     * After the first call the field is null, so repeated calls do nothing.
     */
    private void releaseDrmSession() {
        if (drmSessionManager != null) {
            drmSessionManager.release();
            drmSessionManager = null;
        }
    }
    
    /**
     * With no selector the saved parameters stay as they are.
     */
    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }
    
    /**
     * With no player the saved values stay as they are.
     */
    private void updatePlaybackState() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            // Math.max keeps the saved position at zero or above.
            startPosition = Math.max(0, player.getContentPosition());
        }
    }
    
    /**
     * Only startWindow is tested before seeking, so after this reset startPosition is ignored
     * until a release saves a new one.
     */
    private void clearPlaybackState() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }
    
    /**
     * True only for a source error whose cause chain, walked through getCause until null, contains
     * a BehindLiveWindowException.
     */
    private static boolean isBehindLiveWindowError(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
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
     * Visibility 0 means no system UI flags are set, so the bars are showing; only then is a
     * re-hide posted, at once when called from onCreate and otherwise after delayMillis.
     */
    private static void scheduleSystemUiHide(
        Activity activity, boolean fromOnCreate, Handler handler, int delayMillis, int visibility) {
        if (visibility == 0) {
            Runnable hideSystemUiRunnable = () -> hideSystemUiDelayed(activity);
            if (fromOnCreate) {
                handler.post(hideSystemUiRunnable);
            } else {
                handler.postDelayed(hideSystemUiRunnable, delayMillis);
            }
        }
    }
    
    /**
     * Passes false, so bars that come back after this re-hide wait for the delay.
     */
    private static void hideSystemUiDelayed(Activity activity) {
        PlayerActivity.hideSystemUi(activity, false);
    }
    
    /**
     * Each exitApp handler ignores its arguments and ends the whole process with status 0, not
     * just the activity.
     */
    private static void exitAppOnSpeedDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnProxyDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnRootDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnApkDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnVpnDialog(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnVpnDialog2(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    /**
     * Lets the next settings tap open the dialog again.
     */
    private void onSettingsDialogDismissed(DialogInterface dialog) {
        settingsDialogShowing = false;
    }
    
    /**
     * Runs the same back action as the system back key.
     */
    private void onBackButtonClicked(View view) {
        onBackPressed();
    }
    
    /**
     * Exit handlers for the dialogs shown by releasePlayer; they also end the process.
     */
    private static void exitAppOnRootDialogMain(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnApkDialogMain(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnVpnDialogMain(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnVpnDialogMain2(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnSpeedDialogMain(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    private static void exitAppOnProxyDialogMain(DialogInterface dialog, int which) {
        System.exit(0);
    }
    
    /**
     * Sets the view visibility only; whether the button is enabled is decided by
     * updateButtonVisibility.
     */
    private void showSettingsButton() {
        settingsButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Leaving through a user action such as home also runs the back action, which by default
     * finishes the activity.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        onBackPressed();
    }
    
    /**
     * Resolves the string resource and shows it as a short toast.
     */
    private void showToastResource(int stringId) {
        showToast(getString(stringId));
    }
    
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Disabled with no player, or when TrackSelectionDialog.willHaveContent rejects the selector.
     */
    private void updateButtonVisibility() {
        if (player != null && TrackSelectionDialog.willHaveContent(trackSelector)) {
            settingsButton.setEnabled(true);
        } else {
            settingsButton.setEnabled(false);
        }
    }
    
    /**
     * Keeps the settings button in step with playback state and tracks, and recovers from falling
     * behind a live window.
     */
    private class PlayerEventListener implements Player.EventListener {
        
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end of playback the settings button is made visible, whatever the controller
            // state.
            if (playbackState == Player.STATE_ENDED) {
                showSettingsButton();
            }
            updateButtonVisibility();
        }
        
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Falling behind a live window drops the saved position and runs initializePlayer
            // again. The player still exists, so it only prepares again from the default live
            // position.
            if (isBehindLiveWindowError(e)) {
                clearPlaybackState();
                initializePlayer();
            } else {
                updateButtonVisibility();
                showSettingsButton();
            }
        }
        
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateButtonVisibility();
            // Compared by reference, so the same array instance does not toast again.
            if (trackGroups != lastTrackGroups) {
                MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Warns when video or audio tracks exist but no renderer supports any of them.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                        == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastResource(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                        == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastResource(R.string.error_unsupported_audio);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }
        
    }
    
    /**
     * Supplies the player view's error text; the Integer in the returned pair is 0 in every case.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {
        
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            // Only renderer errors caused by decoder initialization get a specific message; all
            // others keep the generic text.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof DecoderInitializationException) {
                    DecoderInitializationException decoderInitializationException =
                        (DecoderInitializationException) cause;
                    // Without codec info no decoder was chosen: the decoder query failed, a secure
                    // decoder was needed, or none exists for the MIME type. With codec info, that
                    // codec failed to start.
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
            return Pair.create(0, errorString);
        }
        
    }
    
    /**
     * Each item's group, id and order equal its index, so the items appear in array order,
     * anchored to the speed icon.
     */
    private void showPlaybackSpeedMenu(ImageView icon, TextView text, View view) {
        String[] items = {"0.25x", "0.5x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "3.0x"};
        PopupMenu popup = new PopupMenu(this, icon);
        for (int i = 0; i < items.length; i++) {
            popup.getMenu().add(i, i, i, items[i]);
        }
        // The view argument is not read.
        popup.setOnMenuItemClickListener(item -> onPlaybackSpeedSelected(text, item));
        popup.show();
    }
    
    private void toggleFullscreen(ImageView icon, View view) {
        // Portrait switches to forced landscape with the exit icon; any other orientation hands
        // orientation back to the system and restores the enter icon.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            icon.setImageResource(R.drawable.ic_fullscreen_exit);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            icon.setImageResource(R.drawable.ic_fullscreen);
        }
    }
    
    /**
     * Cycles FIT, FILL, ZOOM, FIXED_WIDTH, FIXED_HEIGHT and back to FIT, with a toast naming the
     * new mode. Any other current mode jumps to FILL without a toast.
     */
    private void toggleResizeMode(View view) {
        int mode = playerView.getResizeMode();
        switch (mode) {
            case AspectRatioFrameLayout.RESIZE_MODE_FIT:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                showToast("EKRAN MODU: DOLDUR");
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FILL:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                showToast("EKRAN MODU: YAKINLAŞTIR");
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                showToast("EKRAN MODU: GENİŞLET");
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                showToast("EKRAN MODU: YÜKSEK");
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                showToast("EKRAN MODU: NORMAL");
                break;
            default:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                break;
        }
    }
    
    /**
     * For example, the title 1.25x gives substring(0, 4), which is 1.25; it is parsed to 1.25f and
     * applied as the speed with the default pitch.
     */
    private boolean onPlaybackSpeedSelected(TextView text, MenuItem item) {
        PlaybackParameters param;
        String title = item.getTitle().toString();
        // The menu titles end with "x"; the rest is the speed.
        float rate = Float.parseFloat(title.substring(0, title.length() - 1));
        param = new PlaybackParameters(rate);
        // Without a player the choice is only shown, not applied.
        if (player != null) {
            player.setPlaybackParameters(param);
        }
        text.setVisibility(View.VISIBLE);
        text.setText(String.valueOf(item));
        // Returning true marks the menu click as handled.
        return true;
    }
}
