/*
 * Plays the media items named by the launching intent in a full-screen ExoPlayer view, fetching
 * every stream through an OkHttp client pinned to two certificate hashes for one host and sending
 * headers taken from intent extras. Before the player is built, and after it is released while the
 * screen is still started, a chain of SecurityChecker tests runs; the first failing test shows a
 * non-cancelable dialog whose only button exits the process, while a failed authorization only
 * shows a toast. Play-when-ready, item index, position and track parameters are copied into fields
 * on release and on saving instance state, then restored by seeking when the player is rebuilt.
 * Lifecycle callbacks split by SDK level: at 23 and below the player lives from onResume to
 * onPause, above that from onStart to onStop. On-screen buttons change playback speed, lock
 * orientation, cycle resize modes and open a track selection dialog.
 */
package com.dornelor.exo;

import com.dornelor.pro.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Lifecycle;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.DownloadTracker;
import media.IntentUtil;
import media.PlayerUtil;
import media.TrackSelectionDialog;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import org.conscrypt.Conscrypt;

import security.AppConfig;
import security.SecurityChecker;

public class PlayerActivity5 extends AppCompatActivity
        implements View.OnClickListener, PlayerControlView.VisibilityListener
{
    /**
     * Set while the track selection dialog is open and cleared by its dismiss callback, so onClick
     * cannot open a second dialog on top of the first.
     */
    boolean dialogShowing;
    protected PlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    protected SimpleExoPlayer player;
    /**
     * Items parsed from the current intent by getMediaItems; reset to an empty list whenever the
     * player is released.
     */
    private List<MediaItem> mediaItems;
    /**
     * Restored into the track selector each time a player is built; it comes from the saved bundle
     * or from fresh defaults in onCreate.
     */
    private TrackSelectionParameters trackSelectionParameters;
    private ImageView trackSelectionButton;
    private boolean autoPlay;
    /**
     * C.INDEX_UNSET means no saved start point, so initializePlayer lets the player begin at its
     * default position.
     */
    private int itemIndex;
    private long position;
    /**
     * Read once from intent extras in onCreate and not reread by onNewIntent; playHost, playSH1
     * and playSH2 feed the certificate pinner, userAgent, istekYap and referer go on every
     * request, and channelName fills the title label.
     */
    String streamUrl,istekYap,userAgent,referer,channelName,playHost,playSH1,playSH2;
    /**
     * Uses a 5000 ms delay, which only matters on the path for SDK 18 and below, where the bars
     * are hidden again after they reappear.
     */
    public static void hideSystemUi(PlayerActivity5 activity, boolean immediate) {
        hideSystemUiAfter(activity, immediate, 5000);
    }

    /**
     * On SDK above 18 one call sets flags that keep the bars hidden; at 18 and below a listener is
     * needed, because the applied flags do not keep the bars hidden once the user brings them
     * back.
     */
    public static void hideSystemUiAfter(final PlayerActivity5 activity, final boolean immediate, final int delayMillis) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        int flags;
        if (Util.SDK_INT > 18) {
            // Immersive sticky fullscreen
            flags = 7942;
        }
        else {
            // Older versions: hide the system bars again whenever they become visible
            final Handler handler = new Handler(Looper.getMainLooper());
            // Visibility 0 means the bars are showing again; the runnable calls hideSystemUi,
            // which reapplies the flags and registers a fresh listener. Because that call passes
            // false, only the first re-hide after an immediate call is posted at once; later ones
            // wait delayMillis, for example 5000 ms.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(final int visibility) {
                    if (visibility == 0) {
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                hideSystemUi(activity, false);
                            }
                        };
                        if (immediate) {
                            handler.post(runnable);
                        }
                        else {
                            handler.postDelayed(runnable, delayMillis);
                        }
                    }
                }
            });
            flags = 1798;
        }
        // Applied on both paths after the branch, so the listener is in place before the bars are
        // first hidden.
        decorView.setSystemUiVisibility(flags);
    }



    private void clearPlayback() {

    }

    /**
     * Resolves a string resource and shows it as a long toast through the application context.
     */
    private void showMessage(int messageId) {
        this.showToast(this.getString(messageId));
    }

    private void showToast(final String s) {
        Toast.makeText(this.getApplicationContext(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * Enables the settings button only when a player exists and TrackSelectionDialog reports
     * something to show; called after each playback state change, after errors and after
     * preparing.
     */
    private void updateTrackButton() {
        final View trackSelectionButton = this.trackSelectionButton;
        boolean enabled = false;
        final ExoPlayer player = this.player;
        if (player != null && TrackSelectionDialog.willHaveContent(player)) {
            enabled = true;
        }
        trackSelectionButton.setEnabled(enabled);
    }

    /**
     * Copies play-when-ready, window index and content position into fields so a rebuilt player
     * can seek back; a negative position is clamped, for example -200 becomes 0.
     */
    private void savePlayerState() {
        final ExoPlayer player = this.player;
        if (player != null) {
            this.autoPlay = player.getPlayWhenReady();
            this.itemIndex = this.player.getCurrentWindowIndex();
            this.position = Math.max(0L, this.player.getContentPosition());
        }
    }

    /**
     * Skipped when no player exists, so parameters loaded from the bundle survive a release that
     * happens before any player was built.
     */
    private void saveTrackParameters() {
        final ExoPlayer player = this.player;
        if (player != null) {
            this.trackSelectionParameters = this.trackSelector.getParameters();
        }
    }

    /**
     * Accepts only the two VIEW actions; any other action shows a toast, finishes the activity and
     * returns an empty list. For accepted actions every item is checked in order for cleartext
     * permission, DRM on SDK below 18 and a supported DRM scheme, and the first failure also
     * finishes and returns empty, which initializePlayer takes as nothing to play.
     */
    private List<MediaItem> getMediaItems(final Intent intent) {
        final String action = intent.getAction();
        if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action) || "com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
            final List<MediaItem> items = applyDownloadRequests(intent, PlayerUtil.getDownloadTracker(this));
            for (int i = 0; i < items.size(); ++i) {
                final MediaItem mediaItem = items.get(i);
                if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                    this.showMessage(R.string.error_cleartext_not_permitted);
                    this.finish();
                    return Collections.emptyList();
                }
                // checkNotNull throws if an item was created without playback properties, so every
                // item from the intent must carry a URI.
                final MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(mediaItem.playbackProperties).drmConfiguration;
                if (drmConfiguration != null) {
                    if (Util.SDK_INT < 18) {
                        this.showMessage(R.string.error_generic);
                        this.finish();
                        return Collections.emptyList();
                    }
                    if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                        this.showMessage(R.string.error_drm_unsupported_scheme);
                        this.finish();
                        return Collections.emptyList();
                    }
                }
            }
            return items;
        }
        // The format argument puts the rejected action into the message; a null action prints as
        // null.
        this.showToast(this.getString(R.string.unexpected_intent_action, new Object[] { action }));
        this.finish();
        return Collections.emptyList();
    }

    /**
     * Replaces each intent item with the version described by its download request when the
     * tracker has one for that URI, keeping list order; a DRM key set id is copied only when the
     * original item had a DRM configuration.
     */
    private static List<MediaItem> applyDownloadRequests(final Intent intent, final DownloadTracker downloadTracker) {
        final List<MediaItem> list = new ArrayList<>();
        for (final MediaItem mediaItem : IntentUtil.createMediaItemsFromIntent(intent)) {
            final DownloadRequest downloadRequest = downloadTracker.getDownloadRequest(Assertions.checkNotNull(mediaItem.playbackProperties).uri);
            if (downloadRequest != null) {
                final MediaItem.Builder builder = mediaItem.buildUpon();
                builder.setMediaId(downloadRequest.id).setUri(downloadRequest.uri).setCustomCacheKey(downloadRequest.customCacheKey).setMimeType(downloadRequest.mimeType).setStreamKeys(downloadRequest.streamKeys);
                final MediaItem.DrmConfiguration drmConfiguration = mediaItem.playbackProperties.drmConfiguration;
                if (drmConfiguration != null) {
                    builder.setDrmKeySetId(downloadRequest.keySetId);
                }
                list.add(builder.build());
            } else {
                list.add(mediaItem);
            }
        }
        return list;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Runs the security gates in a fixed order and stops at the first failure; once authorized it
     * builds the player only if none exists, then always seeks to any saved point, sets the items
     * and prepares.
     */
    protected void initializePlayer() {

        // Joins two system properties around a separator and compares the result with a fixed
        // expected value; an unset property becomes the text null in the joined string, so the
        // comparison then fails.
        String ipAddress = System.getProperty(AppConfig.HOST_PROPERTY) + AppConfig.ADDRESS_SEPARATOR +System.getProperty(AppConfig.PORT_PROPERTY);
        SecurityChecker xDeviceInfo = new SecurityChecker(getApplicationContext());
        // Each gate shows a non-cancelable dialog whose button calls System.exit(0) and returns at
        // once, so no player is built behind the dialog.
        if (SecurityChecker.isBlocked(getApplicationContext())){new AlertDialog.Builder(this).setTitle(getString(R.string.title_not_working_bcm)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_not_working_bcm)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show(); return;}
        if (!ipAddress.equals(AppConfig.EXPECTED_ADDRESS)){new AlertDialog.Builder(this).setTitle(getString(R.string.title_modified_version)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_modified_version)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        if (xDeviceInfo.isHackDetected()){new AlertDialog.Builder(this).setTitle(getString(R.string.title_hacker_detect)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(SecurityChecker.detectionMessage).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        if (SecurityChecker.isUnsafeEnvironment(getApplicationContext())){new AlertDialog.Builder(this).setTitle(getString(R.string.title_not_working)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_not_working)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        if (SecurityChecker.isUnsafeSystem()){new AlertDialog.Builder(this).setTitle(getString(R.string.title_not_working)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_not_working)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        if (SecurityChecker.isUnsafeBuild()){new AlertDialog.Builder(this).setTitle(getString(R.string.title_not_working)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_not_working)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        // When authorization fails no player is built and only a short toast appears.
        if (SecurityChecker.isAuthorized(getApplicationContext())) {

            // A player that still exists, such as on SDK above 23 after a pause and resume, is
            // reused; only the seek, item list and prepare below run again.
            if (player == null) {
                final Intent intent = this.getIntent();
                this.mediaItems = this.getMediaItems(intent);
                // An empty list means getMediaItems has already shown a message and finished the
                // activity.
                if (this.mediaItems.isEmpty()) {
                    return;
                }
                final RenderersFactory renderersFactory = PlayerUtil.buildRenderersFactory(this, intent.getBooleanExtra("prefer_extension_decoders", false));
                // Every data source uses its own pinned client and the stream's headers
                final DataSource.Factory dataSourceFactory = () -> {

                    // OkHttp rejects the connection unless the host's certificate chain matches
                    // one of the two pins; the lambda reads the fields each time a data source is
                    // created, so they must be set in onCreate before the player is prepared.
                    final CertificatePinner certificatePinner = new CertificatePinner.Builder().add(playHost, playSH1).add(playHost, playSH2).build();
                    final OkHttpClient okHttpClient = new OkHttpClient.Builder().certificatePinner(certificatePinner).build();
                    final OkHttpDataSource dataSource = new OkHttpDataSource(okHttpClient, userAgent);
                    // Header names and the fixed extra value come from AppConfig; the other two
                    // values are the intent extras.
                    dataSource.setRequestProperty(AppConfig.REQUEST_HEADER, istekYap);
                    dataSource.setRequestProperty(AppConfig.REFERER_HEADER, referer);
                    dataSource.setRequestProperty(AppConfig.EXTRA_HEADER, AppConfig.EXTRA_HEADER_VALUE);
                    return dataSource;

                };
                this.trackSelector = new DefaultTrackSelector(this);
                final SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this, renderersFactory);
                builder.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory)).setTrackSelector(this.trackSelector);
                this.player = builder.build();
                // The cast holds because both sources of these parameters, the builder in onCreate
                // and a saved getParameters result, produce DefaultTrackSelector parameters.
                this.trackSelector.setParameters((DefaultTrackSelector.Parameters) this.trackSelectionParameters);
                this.player.addListener(new PlayerEventListener());
                // Passing true lets the player manage audio focus for these attributes.
                this.player.setAudioAttributes(AudioAttributes.DEFAULT, true);
                this.player.setPlayWhenReady(this.autoPlay);
                this.playerView.setPlayer(this.player);
            }
            // Seeking comes before setMediaItems, and resetPosition is false whenever a start
            // point exists, so the seek is kept: item 2 at 30000 ms resumes there, while
            // INDEX_UNSET resets to the default position.
            final boolean haveStartPosition = this.itemIndex != C.INDEX_UNSET;
            if (haveStartPosition) {
                this.player.seekTo(this.itemIndex, this.position);
            }
            this.player.setMediaItems(this.mediaItems, !haveStartPosition);
            this.player.prepare();
            this.updateTrackButton();
        }else {Toast.makeText(getApplicationContext(), getString(R.string.toast_sifre_yanlis), Toast.LENGTH_SHORT).show();}
    }

    protected void releasePlayer() {
        // The player is released first, whatever the checks below show.
        if (this.player != null) {
            this.saveTrackParameters();
            this.savePlayerState();
            this.player.release();
            this.player = null;
            // initializePlayer parses the intent again whenever it has to build a new player.
            this.mediaItems = Collections.emptyList();

        }
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // A stopped screen shows no gate: initializePlayer runs the same ones when it starts again.
            return;
        }

        // Runs the same gates in the same order as initializePlayer; this path is reached from
        // onNewIntent and from onPause on SDK 23 and below while the lifecycle still reports
        // STARTED.
        String ipAddress = System.getProperty(AppConfig.HOST_PROPERTY) + AppConfig.ADDRESS_SEPARATOR +System.getProperty(AppConfig.PORT_PROPERTY);
        SecurityChecker xDeviceInfo = new SecurityChecker(getApplicationContext());
        if (SecurityChecker.isBlocked(getApplicationContext())){new AlertDialog.Builder(this).setTitle(getString(R.string.title_not_working_bcm)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_not_working_bcm)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show(); return;}
        if (!ipAddress.equals(AppConfig.EXPECTED_ADDRESS)){new AlertDialog.Builder(this).setTitle(getString(R.string.title_modified_version)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_modified_version)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        if (xDeviceInfo.isHackDetected()){new AlertDialog.Builder(this).setTitle(getString(R.string.title_hacker_detect)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(SecurityChecker.detectionMessage).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        if (SecurityChecker.isUnsafeEnvironment(getApplicationContext())){new AlertDialog.Builder(this).setTitle(getString(R.string.title_not_working)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_not_working)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        if (SecurityChecker.isUnsafeSystem()){new AlertDialog.Builder(this).setTitle(getString(R.string.title_not_working)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_not_working)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        if (SecurityChecker.isUnsafeBuild()){new AlertDialog.Builder(this).setTitle(getString(R.string.title_not_working)).setIcon(R.mipmap.ic_launcher).setCancelable(false).setMessage(getString(R.string.content_not_working)).setPositiveButton(getString(R.string.dialog_ekle_buton), (dialog, which) -> System.exit(0)).create().show();return;}
        // Last in the chain, so no return is needed after its toast.
        if (!SecurityChecker.isAuthorized(getApplicationContext())) {Toast.makeText(getApplicationContext(), getString(R.string.toast_sifre_yanlis), Toast.LENGTH_SHORT).show();}

    }

    /**
     * Called from onCreate before any findViewById, so an override must set a layout that contains
     * every view id used there.
     */
    protected void initLayout() {
        this.setContentView(R.layout.player_activity);

    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        // The player view handles key events first, for example media and D-pad keys while the
        // controls are shown; anything it leaves goes to the normal activity handling.
        return this.playerView.dispatchKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onClick(final View view) {
        // Opens the dialog only for the settings button, only when none is showing and only when
        // the player has tracks to offer; the dismiss callback clears dialogShowing.
        if (view == this.trackSelectionButton && !this.dialogShowing && TrackSelectionDialog.willHaveContent(this.player)) {
            this.dialogShowing = true;
            final PlayerActivity5 playerActivity5 = this;
            TrackSelectionDialog.createForPlayer(this.player, dialog -> playerActivity5.dialogShowing = false).show(this.getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.dataSourceFactory = PlayerUtil.getDataSourceFactory(this);
        this.initLayout();
        // ExoPlayer's Log prints only messages at or above this level, and Integer.MAX_VALUE is
        // above every level it uses, so its logging is silenced.
        Log.setLogLevel(Integer.MAX_VALUE);
        // Position 1 makes Conscrypt the most preferred security provider, and it is installed
        // before any OkHttp client is created in initializePlayer.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        hideSystemUi(this, true);
        final Intent intent = this.getIntent();
        // getStringExtra returns null for any extra the caller did not supply.
        streamUrl = intent.getStringExtra("streamUrl");
        istekYap = intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        referer = intent.getStringExtra("referer");
        channelName = intent.getStringExtra("channelName");
        playHost = intent.getStringExtra("playHost");
        playSH1 = intent.getStringExtra("playSH1");
        playSH2 = intent.getStringExtra("playSH2");
        (this.trackSelectionButton = this.findViewById(R.id.exoSettings)).setOnClickListener(this);
        final ImageView imageView = this.findViewById(R.id.exoGeri);
        final ImageView imageView2 = this.findViewById(R.id.img_full_scr);
        final ImageView imageView3 = this.findViewById(R.id.aspect_ratio_iv);
        final TextView textView = this.findViewById(R.id.playerSagUst);
        textView.setText(( channelName ));
        final ImageView imageView4 = this.findViewById(R.id.playbackSpeed);
        final TextView textView2 = this.findViewById(R.id.playbackSpeedX);

        // Menu items use their array index as group, id and order, so the speeds appear in the
        // listed order.
        imageView4.setOnClickListener(view -> {

            String popspeed[]={"0.25x","0.5x","1.0x","1.25x","1.5x","1.75x","2.0x","3.0x"};
            PopupMenu pop=new PopupMenu(PlayerActivity5.this,imageView4);
            for (int n=0;n<popspeed.length;n++){pop.getMenu().add(n,n,n,popspeed[n]);}
            pop.setOnMenuItemClickListener(item -> {

                // Drops the trailing x and parses the rest, for example 1.25x gives 1.25f; the
                // speed is applied only when a player exists, while the label is updated either
                // way.
                float speed=Float.parseFloat(item.getTitle().subSequence(0, item.getTitle().length() - 1).toString());
                final PlaybackParameters set;
                set = new PlaybackParameters(speed);
                if (PlayerActivity5.this.player != null) {
                    PlayerActivity5.this.player.setPlaybackParameters(set);
                }
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(String.valueOf(item));
                return true;

            });
            pop.show();

        });

        imageView2.setOnClickListener(view -> {

            // Reads the current configuration: portrait forces landscape and shows the lock icon,
            // otherwise the orientation request is cleared to unspecified and the unlock icon is
            // shown.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                PlayerActivity5.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                imageView2.setImageResource(R.drawable.tvf_lock_lock);
            } else {
                PlayerActivity5.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                imageView2.setImageResource(R.drawable.tvf_lock_unlock);
            }

        });

        // Cycles FIT to FILL to ZOOM to FIXED_WIDTH to FIXED_HEIGHT and back to FIT, with a toast
        // for each step; any other mode switches to FILL without a toast.
        imageView3.setOnClickListener( view -> {
            int mod = playerView.getResizeMode();
            switch (mod) {
                case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);showToast("EKRAN MODU: GENİŞLET");
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FILL:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);showToast("EKRAN MODU: YAKINLAŞTIR");
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);showToast("EKRAN MODU: YÜKSEK");
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);showToast("EKRAN MODU: NORMAL");
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FIT:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);showToast("EKRAN MODU: DOLDUR");
                    break;
                default:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
            }
        });
        imageView.setOnClickListener(view -> onBackPressed());

        (this.playerView = this.findViewById(R.id.player_view)).setControllerVisibilityListener(this);
        this.playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
        this.playerView.requestFocus();
        // These keys must match the ones written in onSaveInstanceState.
        if (bundle != null) {
            this.trackSelectionParameters = bundle.getParcelable("track_selection_parameters");
            this.autoPlay = bundle.getBoolean("auto_play");
            this.itemIndex = bundle.getInt("item_index");
            this.position = bundle.getLong("position");
        }
        else {
            // A fresh start uses default track parameters and the reset position, so the first
            // item plays from its default position.
            this.trackSelectionParameters = new DefaultTrackSelector.ParametersBuilder(this).build();
            this.resetPlaybackPosition();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Releasing first, then resetting the position, makes the new intent's items start from
        // the beginning; setIntent makes the next initializePlayer read the new intent.
        this.releasePlayer();
        this.resetPlaybackPosition();
        this.setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // On SDK 23 and below the player is released in onPause; newer versions release in onStop
        // instead.
        if (Util.SDK_INT <= 23) {
            if (this.playerView != null) {
                this.playerView.onPause();
            }
            this.releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On SDK above 23 this only rebuilds when no player exists, for example after onNewIntent
        // released it; onStart has already built it in the usual case.
        if (Util.SDK_INT <= 23 || this.player == null) {
            this.initializePlayer();
            if (this.playerView != null) {
                this.playerView.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Refreshes the fields from a live player first, so the bundle holds current values rather
        // than those from the last release.
        this.saveTrackParameters();
        this.savePlayerState();
        bundle.putParcelable("track_selection_parameters", this.trackSelectionParameters);
        bundle.putBoolean("auto_play", this.autoPlay);
        bundle.putInt("item_index", this.itemIndex);
        bundle.putLong("position", this.position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mirrors onResume for SDK above 23, where the player exists from start to stop.
        if (Util.SDK_INT > 23) {
            this.initializePlayer();
            if (this.playerView != null) {
                this.playerView.onResume();
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The release here runs while the lifecycle is below STARTED, so releasePlayer skips its
        // gates.
        if (Util.SDK_INT > 23) {
            if (this.playerView != null) {
                this.playerView.onPause();
            }
            this.releasePlayer();
        }

    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or menu closes, hides the bars again
        // immediately.
        if (hasFocus) {
            hideSystemUi(this, true);
        }
    }

    /**
     * Sets the start state for a fresh intent: autoplay on, no saved item index and no saved time.
     */
    protected void resetPlaybackPosition() {
        this.autoPlay = true;
        this.itemIndex = C.INDEX_UNSET;
        this.position = C.TIME_UNSET;
    }

    /**
     * Maps decoder initialization failures to specific messages and every other error to the
     * generic one; the Integer in the returned pair is always 0.
     */
    private class PlaybackErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException>
    {
        @Override
        public Pair<Integer, String> getErrorMessage(final ExoPlaybackException playbackException) {
            return this.buildErrorMessage(playbackException);
        }

        public Pair<Integer, String> buildErrorMessage(final ExoPlaybackException playbackException) {
            String string = PlayerActivity5.this.getString(R.string.error_generic);
            final Throwable cause = playbackException.getCause();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                final MediaCodecRenderer.DecoderInitializationException decoderException = (MediaCodecRenderer.DecoderInitializationException)cause;
                final MediaCodecInfo codecInfo = decoderException.codecInfo;
                // Without codec info no decoder could be chosen: a failed decoder query, a missing
                // secure decoder or a missing decoder for the MIME type; with codec info the named
                // decoder failed to start.
                if (codecInfo == null) {
                    if (decoderException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        string = PlayerActivity5.this.getString(R.string.error_querying_decoders);
                    }
                    else if (decoderException.secureDecoderRequired) {
                        string = PlayerActivity5.this.getString(R.string.error_no_secure_decoder, new Object[] { decoderException.mimeType });
                    }
                    else {
                        string = PlayerActivity5.this.getString(R.string.error_no_decoder, new Object[] { decoderException.mimeType });
                    }
                }
                else {
                    string = PlayerActivity5.this.getString(R.string.error_instantiating_decoder, new Object[] { codecInfo.name });
                }
            }
            return Pair.create(0, string);
        }
    }

    /**
     * Keeps the settings button in step with the player and restarts live playback that has fallen
     * behind its window.
     */
    private class PlayerEventListener implements Player.Listener
    {
        @Override
        public void onPlaybackStateChanged(final int playbackState) {

            // Ended playback calls clearPlayback; the button is refreshed on every state change
            // because track availability can change with it.
            if (playbackState == Player.STATE_ENDED) {
                PlayerActivity5.this.clearPlayback();
            }
            PlayerActivity5.this.updateTrackButton();
        }

        @Override
        public void onPlayerError(final ExoPlaybackException error) {

            // Behind the live window: restart from the default position
            if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException() instanceof BehindLiveWindowException){if (player!=null){player.seekToDefaultPosition();}player.prepare();return;}
            // Any other error refreshes the settings button and calls clearPlayback, while the
            // view shows the text from PlaybackErrorMessageProvider.
            PlayerActivity5.this.updateTrackButton();
            PlayerActivity5.this.clearPlayback();

        }

    }
}
