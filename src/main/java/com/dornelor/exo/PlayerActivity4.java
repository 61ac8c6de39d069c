/*
 * Full-screen video player screen built on ExoPlayer. onCreate reads the stream's request headers,
 * pinning values and title from the launching intent, wires the speed, rotate, resize, back and
 * track buttons, and either restores or resets the resume state: track parameters, autoPlay,
 * itemIndex and position. startPlayback runs from onStart or onResume, depending on SDK level. It
 * runs a chain of environment gates and, when all pass, builds a player whose HTTP requests go
 * through a certificate-pinned OkHttp client that adds extra headers. stopPlayback runs from
 * onPause or onStop and saves that state before releasing the player, so the next startPlayback
 * resumes where it left off. onSaveInstanceState keeps the same state across recreation.
 */
package com.dornelor.exo;

import com.dornelor.pro.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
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

import androidx.annotation.Nullable;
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

import guard.AppConstants;
import guard.EnvironmentCheck;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import org.conscrypt.Conscrypt;

import playback.DownloadTracker;
import playback.IntentUtil;
import playback.PlayerUtil;
import playback.TrackSelectionDialog;

public class PlayerActivity4 extends AppCompatActivity
        implements View.OnClickListener, PlayerControlView.VisibilityListener {

  /**
   * Hides the status and navigation bars with the default delay for later re-hides on older SDKs.
   * z only controls whether the first re-hide there happens at once.
   */
  public static void hideSystemUi(PlayerActivity4 playerActivity, boolean z) {
    hideSystemUiDelayed(playerActivity, z, HIDE_DELAY_MS);
  }

  public static void hideSystemUiDelayed(
      final PlayerActivity4 playerActivity,
      final boolean z,
      int delayInMs) {
    // FLAG_FULLSCREEN is set on the window at every SDK level; the decor flags below add to it.
    playerActivity.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    final View decorView = playerActivity.getWindow().getDecorView();
    int systemUiFlags;
    // Above SDK 18 the sticky immersive flags let the platform keep the bars hidden after a swipe,
    // so no listener is needed on this path.
    if (Util.SDK_INT > 18) {
      systemUiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      systemUiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
      systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
      systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      systemUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      systemUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      systemUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    } else {
      // Without immersive mode the bars come back on touch. The listener watches for visibility 0
      // (bars shown) and calls hideSystemUi again, at once if z is true or after delayInMs
      // otherwise. That call passes false, so every later re-hide waits 5000 ms.
      Handler handler = new Handler(Looper.getMainLooper());
      decorView.setOnSystemUiVisibilityChangeListener(
              visibility -> {
                if (visibility == 0) {
                  Runnable runnable = () -> hideSystemUi(playerActivity, false);
                  if (z) {
                    handler.post(runnable);
                  } else {
                    handler.postDelayed(
                            runnable,
                            delayInMs);
                  }
                }
              });
      systemUiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      systemUiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
      systemUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      systemUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      systemUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    }
    // Both branches end here, so one call applies whichever flag set was built.
    decorView.setSystemUiVisibility(systemUiFlags);
  }

  /**
   * Delay in milliseconds before the bars are hidden again on SDK 18 and below, used whenever
   * hideSystemUi is called.
   */
  private static final int HIDE_DELAY_MS = 5000;

  protected PlayerView playerView;
  protected SimpleExoPlayer player;

  /**
   * Track choices kept across player release and recreation. saveTrackSelection copies them from
   * trackSelector, and startPlayback applies them to each new player.
   */
  private TrackSelectionParameters trackSelectionParameters;
  /**
   * Set in onCreate. startPlayback declares a local factory with the same name, and that local one
   * is the one the player's media source uses.
   */
  private DataSource.Factory dataSourceFactory;
  /**
   * Blocks a second track dialog while one is open; the dialog's dismiss callback clears it.
   */
  private boolean trackDialogShowing;

  private DefaultTrackSelector trackSelector;
  private ImageView tracksButton;

  /**
   * Resume state. autoPlay is the play-when-ready flag, itemIndex the playlist index
   * (C.INDEX_UNSET means no resume point) and position the content position in ms. savePlayerState
   * fills these and resetPlaybackState clears them.
   */
  private boolean autoPlay;
  private int itemIndex;
  private long position;
  /**
   * Items built from the intent by startPlayback; replaced with an empty list when the player is
   * released.
   */
  private List<MediaItem> mediaItems;

  /**
   * Copied from the launching intent in onCreate. playHost and playSH1 feed the certificate pin,
   * userAgent, referer, requestAction and playSH2 go into each request, and channelName is shown
   * as the title.
   */
  String streamUrl;
  String channelName;
  String userAgent;
  String referer;
  String requestAction;
  String playHost;
  String playSH1;
  String playSH2;

  private void onPlaybackEnded() {
  }

  private void showToastResource(int stringResource) {
    showToast(getString(stringResource));
  }

  private void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

  /**
   * The button is enabled only when a player exists and the track dialog would have something to
   * show. It is refreshed after state changes, errors and each prepare.
   */
  private void updateTracksButton() {
    tracksButton.setEnabled(player != null && TrackSelectionDialog.willHaveContent(player));
  }

  /**
   * Refreshes the track button on every playback state change and recovers from falling behind a
   * live window.
   */
  private class PlayerEventListener implements Player.Listener {

    @Override
    public void onPlaybackStateChanged(int playbackState) {
      if (playbackState == Player.STATE_ENDED) {
        onPlaybackEnded();
      }
      updateTracksButton();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // A source error caused by BehindLiveWindowException means the play position dropped out of
      // the live window. Seeking to the default position and preparing again lets playback
      // continue instead of stopping.
      if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException() instanceof BehindLiveWindowException) {
        if (player != null) {
          player.seekToDefaultPosition();
        }
        player.prepare();
      } else {
        // Any other error leaves the player in its error state; only the button is refreshed here.
        updateTracksButton();
        onPlaybackEnded();
      }
    }
  }

  /**
   * Maps playback errors to text for PlayerView's error display. Only decoder initialization
   * failures get specific messages; every other error keeps the generic string.
   */
  private class PlaybackErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

    @Override
    public Pair<Integer, String> getErrorMessage(ExoPlaybackException throwable) {
      String errorString = getString(R.string.error_generic);
      if (throwable.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
        MediaCodecRenderer.DecoderInitializationException cause =
                (MediaCodecRenderer.DecoderInitializationException) throwable.getCause();
        MediaCodecInfo format = cause.codecInfo;
        // With no codec info, no decoder was found. Either the decoder query itself failed, or no
        // decoder exists for the stream's MIME type, secure or not as the stream requires.
        if (format == null) {
          if (cause.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
            errorString = getString(R.string.error_querying_decoders);
          } else {
            errorString = cause.secureDecoderRequired
                    ? getString(R.string.error_no_secure_decoder, cause.mimeType)
                    : getString(R.string.error_no_decoder, cause.mimeType);
          }
        } else {
          // A codec was found but could not be started, so its name goes into the message.
          errorString = getString(R.string.error_instantiating_decoder, format.name);
        }
      }
      // Every message is returned with 0 as the integer half of the pair.
      return Pair.create(0, errorString);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    dataSourceFactory = PlayerUtil.getDataSourceFactory(this);
    initLayout();

    // Integer.MAX_VALUE is above every ExoPlayer log level, so the library logs nothing.
    Log.setLogLevel(Integer.MAX_VALUE);

    // Inserting at position 1 makes Conscrypt the first-choice security provider for this process,
    // including for the TLS connections made later.
    Security.insertProviderAt(Conscrypt.newProvider(), 1);

    // Passing true makes the first re-hide on older SDKs immediate.
    hideSystemUi(this, true);

    // getStringExtra returns null for any extra the launcher did not set. channelName goes
    // straight into the title view.
    Intent intent = getIntent();
    streamUrl = intent.getStringExtra("streamUrl");
    requestAction = intent.getStringExtra("istekYap");
    userAgent = intent.getStringExtra("userAgent");
    referer = intent.getStringExtra("referer");
    channelName = intent.getStringExtra("channelName");
    playHost = intent.getStringExtra("playHost");
    playSH1 = intent.getStringExtra("playSH1");
    playSH2 = intent.getStringExtra("playSH2");

    tracksButton = findViewById(R.id.exoSettings);
    tracksButton.setOnClickListener(this);

    ImageView mBack = findViewById(R.id.exoGeri);
    ImageView mRotate = findViewById(R.id.img_full_scr);
    ImageView mResize = findViewById(R.id.aspect_ratio_iv);
    TextView tvPlay = findViewById(R.id.playerSagUst);
    tvPlay.setText(channelName);
    ImageView mSpeed = findViewById(R.id.playbackSpeed);
    TextView mValueSpeed = findViewById(R.id.playbackSpeedX);
    // Opens a menu of fixed speeds. Each item's group, id and order all equal its index in the
    // array.
    mSpeed.setOnClickListener(view -> {
      String[] speeds = new String[]{"0.25x", "0.5x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "3.0x"};
      PopupMenu popupMenu = new PopupMenu(this, mSpeed);
      for (int i = 0; i < speeds.length; i++) {
        popupMenu.getMenu().add(i, i, i, speeds[i]);
      }
      popupMenu.setOnMenuItemClickListener(menuItem -> {
        // The title without its trailing "x" is parsed, e.g. "1.25x" gives 1.25f.
        String text = menuItem.getTitle().subSequence(0, menuItem.getTitle().length() - 1).toString();
        float val = Float.parseFloat(text);
        // A PlaybackParameters built from speed alone changes speed and leaves pitch at its
        // default.
        PlaybackParameters param = new PlaybackParameters(val);
        // With no player the choice is only shown, not applied. A player built later starts at
        // normal speed because nothing reapplies it.
        if (player != null) {
          player.setPlaybackParameters(param);
        }

        mValueSpeed.setVisibility(View.VISIBLE);
        mValueSpeed.setText(String.valueOf(menuItem));
        return true;
      });
      popupMenu.show();
    });
    mRotate.setOnClickListener(view -> {
      // Toggles between forced landscape and letting the system choose the orientation; the icon
      // follows whichever one is active.
      int currentOritation = getResources().getConfiguration().orientation;
      if (currentOritation == Configuration.ORIENTATION_PORTRAIT) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mRotate.setImageResource(R.drawable.ic_fullscreen_exit);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mRotate.setImageResource(R.drawable.ic_fullscreen);
      }
    });
    mResize.setOnClickListener(view -> {
      // Cycles the resize mode: FIT, then FILL, ZOOM, FIXED_WIDTH, FIXED_HEIGHT and back to FIT,
      // with a toast naming each new mode. An unknown mode jumps to FILL without a toast.
      switch (playerView.getResizeMode()) {
        case AspectRatioFrameLayout.RESIZE_MODE_FIT:
          playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
          showToast("EKRAN MODU: DOLDUR");
          break;
        case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
          playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
          showToast("EKRAN MODU: YÜKSEK");
          break;
        case AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
          playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
          showToast("EKRAN MODU: NORMAL");
          break;
        case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
          playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
          showToast("EKRAN MODU: GENİŞLET");
          break;
        case AspectRatioFrameLayout.RESIZE_MODE_FILL:
          playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
          showToast("EKRAN MODU: YAKINLAŞTIR");
          break;
        default:
          playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
          break;
      }
    });
    mBack.setOnClickListener(view -> {
      onBackPressed();
    });

    // The resize listener above reads playerView only when clicked, which is after this assignment
    // has run.
    playerView = findViewById(R.id.player_view);
    playerView.setControllerVisibilityListener(this);
    playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
    // Focus lets the view take key events; dispatchKeyEvent also sends every key to it first.
    playerView.requestFocus();

    // A saved state restores the track parameters and resume point. A fresh start uses default
    // parameters and no resume point, so playback begins at the default position and plays at
    // once.
    if (savedInstanceState != null) {
      trackSelectionParameters = savedInstanceState.getParcelable("track_selection_parameters");
      autoPlay = savedInstanceState.getBoolean("auto_play");
      itemIndex = savedInstanceState.getInt("item_index");
      position = savedInstanceState.getLong("position");
    } else {
      trackSelectionParameters = new DefaultTrackSelector.ParametersBuilder(this).build();
      resetPlaybackState();
    }
  }

  /**
   * From SDK 24 on, a paused activity can stay visible in multi-window mode, so playback starts in
   * onStart and stops in onStop. On older levels it is tied to onResume and onPause instead.
   */
  @Override
  public void onStart() {
    super.onStart();
    if (Util.SDK_INT > 23) {
      startPlayback();
      if (playerView != null) {
        playerView.onResume();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // On SDK 23 and below this is where playback starts. Above that, it also retries when onStart
    // left no player, for example because startPlayback returned early.
    if ((Util.SDK_INT <= 23 || player == null)) {
      startPlayback();
      if (playerView != null) {
        playerView.onResume();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The view is paused before stopPlayback releases the player it shows.
    if (Util.SDK_INT <= 23) {
      if (playerView != null) {
        playerView.onPause();
      }
      stopPlayback();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (Util.SDK_INT > 23) {
      if (playerView != null) {
        playerView.onPause();
      }
      stopPlayback();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Releases the current player and clears the resume point before storing the new intent.
   * onResume then finds player null and calls startPlayback, which reads the playlist from this
   * intent.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    stopPlayback();
    resetPlaybackState();
    setIntent(intent);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Regaining focus hides the bars again, immediately on older SDKs.
    if (hasFocus) {
      hideSystemUi(this, true);
    }
  }

  @Override
  public void onClick(View view) {
    // Only the track button is handled here; the other buttons have their own lambdas.
    if (view == tracksButton) {
      if (!trackDialogShowing && TrackSelectionDialog.willHaveContent(player)) {
        trackDialogShowing = true;
        TrackSelectionDialog.createForPlayer(player, dialog -> trackDialogShowing = false)
                .show(getSupportFragmentManager(), null);
      }
    }
  }

  @Override
  public void onVisibilityChange(int visibility) {
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The player view sees each key event first, and only events it does not handle reach the
    // activity.
    return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
  }

  /**
   * Accepts only the two listed actions; any other action shows a message and finishes the screen.
   * Each item must be allowed by the cleartext policy and, if it uses DRM, needs SDK 18 or later
   * and a supported scheme. The first failure finishes the screen. An empty result tells
   * startPlayback to stop.
   */
  private List<MediaItem> getPlaylistFromIntent(Intent intent) {
    String action = intent.getAction();
    if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)
            || "com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
      List<MediaItem> items = resolveIntentItems(intent, PlayerUtil.getDownloadTracker(this));
      for (int i = 0; i < items.size(); i++) {
        MediaItem item = items.get(i);
        if (!Util.checkCleartextTrafficPermitted(item)) {
          showToastResource(R.string.error_cleartext_not_permitted);
          finish();
          return Collections.emptyList();
        }
        // checkNotNull throws if an item has no playback properties.
        MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(item.playbackProperties).drmConfiguration;
        if (drmConfiguration != null) {
          if (Util.SDK_INT < 18) {
            showToastResource(R.string.error_generic);
            finish();
            return Collections.emptyList();
          } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
            showToastResource(R.string.error_drm_unsupported_scheme);
            finish();
            return Collections.emptyList();
          }
        }
      }
      return items;
    } else {
      showToast(getString(R.string.unexpected_intent_action, action));
      finish();
      return Collections.emptyList();
    }
  }

  /**
   * Swaps each intent item that has a matching download request for one that points at the
   * downloaded copy, taking the id, URI, cache key, MIME type and stream keys from the request.
   * Items with no download pass through unchanged, and the list keeps the intent's order.
   */
  private static List<MediaItem> resolveIntentItems(
      Intent intent, DownloadTracker downloadHelper) {
    List<MediaItem> items = new ArrayList<>();
    for (MediaItem item : IntentUtil.createMediaItemsFromIntent(intent)) {
      Uri uri = Assertions.checkNotNull(item.playbackProperties).uri;
      @Nullable
      DownloadRequest downloadRequest = downloadHelper.getDownloadRequest(uri);
      if (downloadRequest != null) {
        MediaItem.Builder builder = item.buildUpon();
        builder
                .setMediaId(downloadRequest.id)
                .setUri(downloadRequest.uri)
                .setCustomCacheKey(downloadRequest.customCacheKey)
                .setMimeType(downloadRequest.mimeType)
                .setStreamKeys(downloadRequest.streamKeys);
        MediaItem.DrmConfiguration drmConfiguration = item.playbackProperties.drmConfiguration;
        // The offline DRM key set is attached only when the original item uses DRM.
        if (drmConfiguration != null) {
          builder.setDrmKeySetId(downloadRequest.keySetId);
        }
        items.add(builder.build());
      } else {
        items.add(item);
      }
    }
    return items;
  }

  protected void startPlayback() {
    // Every failed environment check shows a blocking dialog that exits the app.
    String compare = System.getProperty(AppConstants.FIRST_PROPERTY_KEY) + AppConstants.PROPERTY_SEPARATOR + System.getProperty(AppConstants.SECOND_PROPERTY_KEY);
    EnvironmentCheck environmentCheck = new EnvironmentCheck(getApplicationContext());
    // isBlocked is checked before the property comparison, so it applies whichever way that
    // comparison goes.
    if (EnvironmentCheck.isBlocked(getApplicationContext())) {
      AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
      builder.setTitle(getString(R.string.root_yasak_baslik));
      builder.setIcon(R.mipmap.ic_launcher);
      builder.setCancelable(false);
      builder.setMessage(getString(R.string.root_yasak));
      builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
        // System.exit ends the whole process, not just this screen. The dialog cannot be
        // cancelled, so this button is the only way out of it.
        System.exit(0);
      });
      AlertDialog alert11 = builder.create();
      alert11.show();
      return;
    }
    // Inside this branch the gates run in a fixed order: isInvalid, isUnsafe, isSystemUnsafe, then
    // isRuntimeUnsafe. The last three show the same title and message.
    if (compare.equals(AppConstants.EXPECTED_PROPERTY_VALUE)) {
      if (environmentCheck.isInvalid()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
        builder.setTitle(getString(R.string.apk_yasak_baslik));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        // Unlike the other dialogs, this one's message comes from EnvironmentCheck's static
        // invalidMessage rather than a string resource.
        builder.setMessage(EnvironmentCheck.invalidMessage);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
          System.exit(0);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        return;
      }
      if (EnvironmentCheck.isUnsafe(getApplicationContext())) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
        builder.setTitle(getString(R.string.vpn_yasak_baslik));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.vpn_yasak));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
          System.exit(0);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        return;
      }
      if (EnvironmentCheck.isSystemUnsafe()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
        builder.setTitle(getString(R.string.vpn_yasak_baslik));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.vpn_yasak));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
          System.exit(0);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        return;
      }
      if (EnvironmentCheck.isRuntimeUnsafe()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
        builder.setTitle(getString(R.string.vpn_yasak_baslik));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.vpn_yasak));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
          System.exit(0);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        return;
      }
      // isAllowed only chooses between playing and a short toast; a failure here shows no dialog
      // and does not exit.
      if (EnvironmentCheck.isAllowed(getApplicationContext())) {
        boolean haveResumePosition;
        // The player is built once and kept until stopPlayback releases it. A call that finds a
        // live player only sets the items again and prepares.
        if (player == null) {
          Intent intent = getIntent();
          mediaItems = getPlaylistFromIntent(intent);
          // An empty list means getPlaylistFromIntent has already shown a message and finished the
          // screen.
          if (mediaItems.isEmpty()) {
            return;
          }
          RenderersFactory renderersFactory =
                  PlayerUtil.buildRenderersFactory(
                          this, intent.getBooleanExtra("prefer_extension_decoders", false));

          // Pins the stream host's certificate and adds the request headers to every request.
          DataSource.Factory dataSourceFactory =
                  () -> {
                    // The lambda runs each time the media source needs a data source, so each one
                    // gets its own OkHttpClient pinned to playHost with playSH1. A connection
                    // whose certificate chain does not match that pin fails.
                    CertificatePinner certificatePinner = new CertificatePinner.Builder().add(playHost, playSH1).build();

                    OkHttpClient okHttpClient = new OkHttpClient.Builder().certificatePinner(certificatePinner).build();
                    // userAgent becomes the User-Agent, and the four request properties below are
                    // sent with every request from this source.
                    OkHttpDataSource dataSource = new OkHttpDataSource(okHttpClient, userAgent);
                    dataSource.setRequestProperty(AppConstants.PLAY_SH2_HEADER, playSH2);
                    dataSource.setRequestProperty(AppConstants.REQUEST_HEADER, requestAction);
                    dataSource.setRequestProperty(AppConstants.REFERER_HEADER, referer);
                    dataSource.setRequestProperty(AppConstants.EXTRA_HEADER, AppConstants.EXTRA_HEADER_VALUE);
                    return dataSource;
                  };

          // Kept in a field so saveTrackSelection can read its parameters before the player is
          // released.
          trackSelector = new DefaultTrackSelector(this);
          player = new SimpleExoPlayer.Builder(this, renderersFactory)
                  .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                  .setTrackSelector(trackSelector)
                  .build();
          // Applies the saved or default track choices. The cast holds because the parameters come
          // from a DefaultTrackSelector builder or from this selector.
          trackSelector.setParameters((DefaultTrackSelector.Parameters) trackSelectionParameters);
          player.addListener(new PlayerEventListener());
          // Passing true lets the player handle audio focus itself.
          player.setAudioAttributes(AudioAttributes.DEFAULT, true);
          player.setPlayWhenReady(autoPlay);
          playerView.setPlayer(player);
        }
        // After a reset itemIndex is C.INDEX_UNSET, so there is no seek and setMediaItems starts
        // from the default position. With a saved index, for example 0 with position 42000 ms, the
        // seek runs first and setMediaItems with false keeps it.
        haveResumePosition = itemIndex != C.INDEX_UNSET;
        if (haveResumePosition) {
          player.seekTo(itemIndex, position);
        }
        player.setMediaItems(mediaItems, !haveResumePosition);
        player.prepare();
        updateTracksButton();
      } else {
        Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
      }
    } else {
      // Reached when the joined properties differ from the expected value; it exits like the other
      // gates.
      AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
      builder.setTitle(getString(R.string.proxy_yasak_baslik));
      builder.setIcon(R.mipmap.ic_launcher);
      builder.setCancelable(false);
      builder.setMessage(getString(R.string.proxy_yasak));
      builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
        System.exit(0);
      });
      AlertDialog alert11 = builder.create();
      alert11.show();
    }
  }

  protected void stopPlayback() {
    // The player is released first, whatever the checks below show.
    if (player != null) {
      saveTrackSelection();
      savePlayerState();
      player.release();
      player = null;
      // Emptied so the next player rebuilds its list from the intent.
      mediaItems = Collections.emptyList();
    }
    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      // A stopped screen shows no gate: startPlayback runs the same ones when it starts again.
      return;
    }
    // Every failed environment check shows a blocking dialog that exits the app.
    String compare = System.getProperty(AppConstants.FIRST_PROPERTY_KEY) + AppConstants.PROPERTY_SEPARATOR + System.getProperty(AppConstants.SECOND_PROPERTY_KEY);
    // Same gate chain as startPlayback, except that nothing is started here.
    EnvironmentCheck environmentCheck = new EnvironmentCheck(getApplicationContext());
    if (EnvironmentCheck.isBlocked(getApplicationContext())) {
      AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
      builder.setTitle(getString(R.string.root_yasak_baslik));
      builder.setIcon(R.mipmap.ic_launcher);
      builder.setCancelable(false);
      builder.setMessage(getString(R.string.root_yasak));
      builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
        System.exit(0);
      });
      AlertDialog alert11 = builder.create();
      alert11.show();
      return;
    }
    if (compare.equals(AppConstants.EXPECTED_PROPERTY_VALUE)) {
      if (environmentCheck.isInvalid()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
        builder.setTitle(getString(R.string.apk_yasak_baslik));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(EnvironmentCheck.invalidMessage);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
          System.exit(0);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        return;
      }
      if (EnvironmentCheck.isUnsafe(getApplicationContext())) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
        builder.setTitle(getString(R.string.vpn_yasak_baslik));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.vpn_yasak));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
          System.exit(0);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        return;
      }
      if (EnvironmentCheck.isSystemUnsafe()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
        builder.setTitle(getString(R.string.vpn_yasak_baslik));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.vpn_yasak));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
          System.exit(0);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        return;
      }
      if (EnvironmentCheck.isRuntimeUnsafe()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
        builder.setTitle(getString(R.string.vpn_yasak_baslik));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.vpn_yasak));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
          System.exit(0);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        return;
      }
      // A failed isAllowed only shows a toast here.
      if (!EnvironmentCheck.isAllowed(getApplicationContext())) {
        Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
      }
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity4.this);
      builder.setTitle(getString(R.string.proxy_yasak_baslik));
      builder.setIcon(R.mipmap.ic_launcher);
      builder.setCancelable(false);
      builder.setMessage(getString(R.string.proxy_yasak));
      builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
        System.exit(0);
      });
      AlertDialog alert11 = builder.create();
      alert11.show();
    }
  }

  private void savePlayerState() {
    if (player != null) {
      autoPlay = player.getPlayWhenReady();
      itemIndex = player.getCurrentWindowIndex();
      // Clamped to at least 0, so the saved position is never negative; getCurrentWindowIndex
      // becomes the resume index.
      position = Math.max(0, player.getContentPosition());
    }
  }

  private void saveTrackSelection() {
    if (player != null) {
      // trackSelector exists whenever player does, because startPlayback builds them together.
      trackSelectionParameters = trackSelector.getParameters();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same helpers as stopPlayback. With no player, the last saved or reset values are
    // written. The keys match the ones onCreate reads.
    saveTrackSelection();
    savePlayerState();
    outState.putParcelable("track_selection_parameters", trackSelectionParameters);
    outState.putBoolean("auto_play", autoPlay);
    outState.putInt("item_index", itemIndex);
    outState.putLong("position", position);
  }

  /**
   * Protected so a subclass can supply another layout. It runs in onCreate before any
   * findViewById.
   */
  protected void initLayout() {
    setContentView(R.layout.player_activity);
  }

  protected void resetPlaybackState() {
    // Autoplay on, with no item index and no position: the next startPlayback plays from the
    // default position at once.
    autoPlay = true;
    itemIndex = C.INDEX_UNSET;
    position = C.TIME_UNSET;
  }
}
