/*
 * Plays the media items named by the launching intent in a full-screen ExoPlayer screen with
 * speed, orientation, resize and track-selection controls. onCreate copies stream, header and
 * certificate-pin values from intent extras into fields. The data source factory made in
 * initializePlayer reads those fields each time it creates a source, so they must be set before
 * playback starts. initializePlayer and releasePlayer are tied to the lifecycle by SDK level. They
 * share autoPlay, itemIndex, position and trackSelectionParameters, so a rebuilt player resumes
 * where the released one stopped. Before building a player, initializePlayer runs a chain of
 * AccessChecker and system-property gates: most failures show an uncancelable dialog that exits
 * the process, and a missing address shows a toast.
 */
package com.dornelor.exo;

import com.dornelor.pro.R;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import android.app.AlertDialog;
import android.content.Intent;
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

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import core.AccessChecker;
import core.AppConstants;

import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import player.DownloadTracker;
import player.IntentUtil;
import player.PlayerUtil;
import player.TrackSelectionDialog;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import okhttp3.OkHttpClient;
import okhttp3.CertificatePinner;

import com.google.android.exoplayer2.upstream.DataSource;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Log;

/**
 * Only the settings button routes clicks to onClick, since the other buttons get their own
 * lambdas; the controller visibility callback does nothing.
 */
public class PlayerActivity2 extends AppCompatActivity implements View.OnClickListener, PlayerControlView.VisibilityListener {

	private DataSource.Factory dataSourceFactory;
	protected SimpleExoPlayer player;
	protected PlayerView playerView;
	private DefaultTrackSelector trackSelector;
	/**
	 * Holds the MediaItem list built by getMediaItemsFromIntent; it is set to the empty list when
	 * the player is released.
	 */
	private List mediaItems;
	/**
	 * Carries track selection across player instances. It is copied back from the selector on
	 * release and on save, restored from the bundle, and applied to each new selector.
	 */
	private DefaultTrackSelector.Parameters trackSelectionParameters;
	private boolean autoPlay;
	/**
	 * Window index for the next player build to seek to; C.INDEX_UNSET means no seek, so the
	 * player starts from the default position.
	 */
	private int itemIndex;
    private ImageView settingsButton;
	private boolean settingsDialogOpen;
	/**
	 * Content position in milliseconds paired with itemIndex; C.TIME_UNSET after a reset.
	 */
	private long position;
    String streamUrl;
    String channelName;
    String userAgent;
    String referer;
    String requestData;
    /**
     * Each of the four key parts is added as a pin for playHost when a data source is created, so
     * all five extras are read at that time, not at launch.
     */
    String playHost, playKeyPart1, playKeyPart2, playKeyPart3, playKeyPart4;
	
	/**
	 * Fixed 5000 ms delay for the old-SDK re-hide path when immediate is false.
	 */
	public static void setImmersiveMode(PlayerActivity2 pa, boolean immediate) {
		setImmersiveModeDelayed(pa, immediate, 5000);
	}
	/**
	 * Sets the full-screen window flag, then picks a system UI visibility value by SDK level. At
	 * 18 or below it also installs a listener that hides the bars again each time they come back,
	 * posting on the main looper at once or after msDelay. A later call replaces the listener,
	 * since a view holds only one.
	 */
	public static void setImmersiveModeDelayed(final PlayerActivity2 pa, final boolean immediate, final int msDelay) {
		pa.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final View decorView = pa.getWindow().getDecorView();
		final int newUiOptions;
		if (Util.SDK_INT > 18) {
			newUiOptions = 7942;
		} else {
			final Handler handler = new Handler(Looper.getMainLooper());
			decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
				// A visibility of 0 means no hide flags are set, so the bars are showing again.
				if (visibility == 0) {
					Runnable runnable = () -> setImmersiveMode(pa, false);
					// immediate=true posts the re-hide at once; false waits msDelay ms. The
					// re-posted call passes false, so every later re-hide waits 5000 ms.
					if (immediate) {
						handler.post(runnable);
					} else {
						handler.postDelayed(runnable, msDelay);
					}
				}

			});
			newUiOptions = 1798;
		}

		decorView.setSystemUiVisibility(newUiOptions);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataSourceFactory = PlayerUtil.getDataSourceFactory(this);
		this.setContentLayout();
		// A level above every ExoPlayer log level, so the library's Log class prints nothing.
		Log.setLogLevel(Integer.MAX_VALUE);

		// Conscrypt
		Security.insertProviderAt(org.conscrypt.Conscrypt.newProvider(), 1);

		// Passing true makes the first old-SDK re-hide happen as soon as the bars appear.
		setImmersiveMode(this, true);
    Intent intent = this.getIntent();

	// The extras are read only here. onNewIntent swaps the activity's intent but not these fields,
	// so headers, user agent and pins stay those of the first launch while the media list comes
	// from the new intent.
	streamUrl = intent.getStringExtra("streamUrl");
	requestData = intent.getStringExtra("istekYap");
	userAgent = intent.getStringExtra("userAgent");
	referer = intent.getStringExtra("referer");
	channelName = intent.getStringExtra("channelName");
	playHost = intent.getStringExtra("playHost");
	playKeyPart1 = intent.getStringExtra("playSH1");
	playKeyPart2 = intent.getStringExtra("playSH2");
	playKeyPart3 = intent.getStringExtra("playSH3");
	playKeyPart4 = intent.getStringExtra("playSH4");

    settingsButton = findViewById(R.id.exo_settings);
    settingsButton.setOnClickListener(this);

	ImageView backbutton = this.findViewById(R.id.backbutton);
	ImageView btn_orientation = this.findViewById(R.id.btn_orientation);
	ImageView btn_aspect_ratio = this.findViewById(R.id.btn_aspect_ratio);
	TextView txp = this.findViewById(R.id.txp);
	txp.setText(channelName);
	ImageView btn_speed = this.findViewById(R.id.btn_speed);
	TextView speedtext = this.findViewById(R.id.speedText);
	btn_speed.setOnClickListener(view -> {
		String[] items = {"0.25x", "0.5x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "3.0x"};
		int len = items.length;
		PopupMenu menuPopupHelper = new PopupMenu(this, btn_speed);

		// Group, id and order all equal the array index, so the menu shows speeds in array order.
		for(int i = 0; i < len; ++i)
			menuPopupHelper.getMenu().add(i, i, i, items[i]);

		menuPopupHelper.setOnMenuItemClickListener(item -> {
			// the title without its trailing "x" is the speed
			String title = item.getTitle().toString();
			// For "1.25x", substring(0, 4) gives "1.25", so the speed becomes 1.25f.
			float value = Float.parseFloat(title.substring(0, title.length() - 1));
			PlaybackParameters p = new PlaybackParameters(value);
			// The chosen speed is not stored in any field, so a player rebuilt after release
			// starts at normal speed.
			if (this.player != null) {
				this.player.setPlaybackParameters(p);
			}
			speedtext.setVisibility(View.VISIBLE);
			speedtext.setText(String.valueOf(item));
			return true;
		});
		menuPopupHelper.show();
	});

	btn_orientation.setOnClickListener(view -> {
			// Configuration orientation 1 is portrait; the screen is then forced to landscape (0).
			// Otherwise the request is cleared (-1) and the system chooses again.
			if (this.getResources().getConfiguration().orientation == 1) {
				this.setRequestedOrientation(0);
				btn_orientation.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
			} else {
				this.setRequestedOrientation(-1);
				btn_orientation.setImageResource(R.drawable.ic_fullscreen_white_24dp);
			}
	});
	btn_aspect_ratio.setOnClickListener(view -> {
		// Each press moves to the next mode in the cycle 0, 3, 4, 1, 2, back to 0, and toasts its
		// label; for example FIT (0) becomes FILL (3). An unknown mode falls back to 3 without a
		// toast.
		switch (this.playerView.getResizeMode()) {
			case 0:
				this.playerView.setResizeMode(3);
				this.showToast("EKRAN MODU: DOLDUR");
			return;
			case 1:
				this.playerView.setResizeMode(2);
				this.showToast("EKRAN MODU: YÜKSEK");
			return;
			case 2:
				this.playerView.setResizeMode(0);
				this.showToast("EKRAN MODU: NORMAL");
			return;
			case 3:
				this.playerView.setResizeMode(4);
				this.showToast("EKRAN MODU: YAKINLAŞTIR");
			return;
			case 4:
				this.playerView.setResizeMode(1);
				this.showToast("EKRAN MODU: GENİŞLET");
			return;
			default:
				this.playerView.setResizeMode(3);
		}

	});
	backbutton.setOnClickListener(view -> this.onBackPressed());
	// playerView is assigned after the lambdas above are made; they read it only when clicked, by
	// which time it is set.
	this.playerView = this.findViewById(R.id.player_view);
	this.playerView.setControllerVisibilityListener(this);
	this.playerView.setErrorMessageProvider(new PlayerActivity2.ErrorMessageProvider());
	this.playerView.requestFocus();
	// A restored bundle carries what onSaveInstanceState stored. A fresh launch uses default track
	// parameters and the unset index and position from resetPlaybackState.
	if (savedInstanceState != null) {
		this.trackSelectionParameters = savedInstanceState.getParcelable("track_selection_parameters");
		this.autoPlay = savedInstanceState.getBoolean("auto_play");
		this.itemIndex = savedInstanceState.getInt("item_index");
		this.position = savedInstanceState.getLong("position");
	} else {
		this.trackSelectionParameters = (new DefaultTrackSelector.ParametersBuilder(this)).build();
		this.resetPlaybackState();
	}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * releasePlayer saves the old position into the fields, so resetPlaybackState must come after
	 * it to clear them. The new intent's media then starts from the default position.
	 */
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		releasePlayer();
		resetPlaybackState();
		setIntent(intent);
	}

	public void onStart() {
		super.onStart();
		if (Util.SDK_INT > 23) {
			initializePlayer();
			if (this.playerView != null) {
				this.playerView.onResume();
			}
		}

	}

	public void onResume() {
		super.onResume();
		// Setup is split by Util.SDK_INT. Above 23 the player is built in onStart and released in
		// onStop; at 23 or below, in onResume and onPause. The null test also retries here if
		// onStart left player null, for example after an empty media list.
		if (Util.SDK_INT <= 23 || this.player == null) {
			initializePlayer();
			if (this.playerView != null) {
				this.playerView.onResume();
			}
		}
	}

	public void onPause() {
		super.onPause();
		if (Util.SDK_INT <= 23) {
			if (this.playerView != null) {
				this.playerView.onPause();
			}

			releasePlayer();
		}

	}

	/**
	 * Mirrors onStart above SDK 23: the view is paused before the player is released.
	 */
	public void onStop() {
		super.onStop();
		if (Util.SDK_INT > 23) {
			if (this.playerView != null) {
				this.playerView.onPause();
			}

			releasePlayer();
		}

	}

	/**
	 * Each return of focus reapplies immersive mode with an immediate re-hide.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			setImmersiveMode(this, true);
	}

	/**
	 * The two save calls copy live player state into the fields first. With no player they leave
	 * the fields as they are, so the state stored is the one saved at the last release.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.saveTrackSelectionParameters();
		this.savePlayerState();
		outState.putParcelable("track_selection_parameters", this.trackSelectionParameters);
		outState.putBoolean("auto_play", this.autoPlay);
		outState.putInt("item_index", this.itemIndex);
		outState.putLong("position", this.position);
	}

	// Activity input
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// See whether the player view wants to handle media or DPAD keys events.
		return this.playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	// OnClickListener methods
	@Override
	public void onClick(View view) {
		// The open flag blocks a second dialog while one is showing; only the dialog's dismiss
		// callback clears it.
		if (view == this.settingsButton && !this.settingsDialogOpen && TrackSelectionDialog.hasTrackOptions(this.player)) {
			this.settingsDialogOpen = true;
			TrackSelectionDialog.createForPlayer(this.player, dialog -> {
				this.settingsDialogOpen = false;
			}).show(this.getSupportFragmentManager(), null);
		}
	}

	// Controller visibility listener
	@Override
	public void onVisibilityChange(int visibility) {
	}

	// Internal methods
	protected void setContentLayout() {
		// Runs before any findViewById in onCreate, so the layout set here must contain every view
		// id looked up there.
		this.setContentView(R.layout.player);
	}

	/**
	 * Gates run in a fixed order: isUpdateRequired, then the combined system properties must equal
	 * EXPECTED_PROPERTY_VALUE, then isUnderMaintenance, failsDeviceCheck, failsSystemCheck and
	 * failsIntegrityCheck, then hasIpAddress. The first gate that fails stops the chain. Only when
	 * every gate passes is the media set and prepared.
	 */
	protected void initializePlayer() {
		String firstProperty = System.getProperty(AppConstants.FIRST_PROPERTY_KEY);
		String secondProperty = System.getProperty(AppConstants.SECOND_PROPERTY_KEY);
		// String concatenation turns a missing property into the text "null", so an absent key
		// yields "null" plus separator plus the other value rather than an exception.
		String combinedProperties = firstProperty + AppConstants.PROPERTY_SEPARATOR + secondProperty;

		AccessChecker IP = new AccessChecker(getApplicationContext());

		if (IP.isUpdateRequired(getApplicationContext())) {

			AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
			builder.setTitle(getString(R.string.app_guncelle));
			builder.setIcon(R.drawable.hata);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.guncelleme_mesaj));
			// The dialog cannot be dismissed by back or an outside touch, and its only button ends
			// the whole process, not just this screen.
			builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
			AlertDialog alert = builder.create();
			alert.show();

        } else if (combinedProperties.equals(AppConstants.EXPECTED_PROPERTY_VALUE)) {

			// maintenanceMessage is read from the same checker instance right after
			// isUnderMaintenance.
			if (IP.isUnderMaintenance()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
				builder.setTitle(getString(R.string.bakim));
				builder.setIcon(R.drawable.hata);
				builder.setCancelable(false);
				builder.setMessage(IP.maintenanceMessage);
				builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
				AlertDialog alert = builder.create();
				alert.show();

			} else if (AccessChecker.failsDeviceCheck(getApplicationContext())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
				builder.setTitle(getString(R.string.playerhata));
				builder.setIcon(R.drawable.hata);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.playerhatadetay));
				builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
				AlertDialog alert = builder.create();
				alert.show();

			} else if (AccessChecker.failsSystemCheck()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
				builder.setTitle(getString(R.string.playerhata));
				builder.setIcon(R.drawable.hata);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.playerhatadetay));
				builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
				AlertDialog alert = builder.create();
				alert.show();

			} else if (AccessChecker.failsIntegrityCheck()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
				builder.setTitle(getString(R.string.playerhata));
				builder.setIcon(R.drawable.hata);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.playerhatadetay));
				builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
				AlertDialog alert = builder.create();
				alert.show();

			} else if (AccessChecker.hasIpAddress(getApplicationContext())) {

				// When a player already exists, building is skipped and only the start position,
				// media list and prepare below run again.
				if (this.player == null) {
		Intent intent = this.getIntent();
		this.mediaItems = this.getMediaItemsFromIntent(intent);
		// An empty list, including the one returned after a rejected intent that already called
		// finish, leaves player null and skips the seek and prepare below.
		if (this.mediaItems.isEmpty()) {
			return;
		}

		// Extension decoders are preferred only when the intent sets this extra; the default is
		// false.
		boolean preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false);
		RenderersFactory renderersFactory = PlayerUtil.buildRenderersFactory(this, preferExtensionDecoders);
		// The factory runs once for each data source it creates. Each run builds a new pinned
		// client and adds the request, referer and extra headers from fields read in onCreate.
		DataSource.Factory mediaDataSourceFactory = () -> {
			// pins the host's certificates
			CertificatePinner certificatePinner = new CertificatePinner.Builder()
			.add(playHost, playKeyPart1)
			.add(playHost, playKeyPart2)
			.add(playHost, playKeyPart3)
			.add(playHost, playKeyPart4)
			.build();

			// Each factory call builds its own client, so connections are not shared between data
			// sources.
			OkHttpClient okHttpClient = new OkHttpClient.Builder().certificatePinner(certificatePinner).build();

			OkHttpDataSource dataSource = new OkHttpDataSource(okHttpClient, userAgent);
			// The properties are set on each source, so every request that source opens carries
			// all three headers.
			dataSource.setRequestProperty(AppConstants.HEADER_REQUEST, requestData); // istek yap
			dataSource.setRequestProperty(AppConstants.HEADER_REFERER, referer); // referer
			dataSource.setRequestProperty(AppConstants.HEADER_EXTRA, AppConstants.HEADER_EXTRA_VALUE);

			return dataSource;
		};
        // The selector is kept in a field so that saveTrackSelectionParameters can read its
        // parameters back after the user changes tracks.
        this.trackSelector = new DefaultTrackSelector(this);
		this.player = new SimpleExoPlayer.Builder(this, renderersFactory)
		.setMediaSourceFactory(new DefaultMediaSourceFactory(mediaDataSourceFactory))
		.setTrackSelector(this.trackSelector).build();
		// Restores the parameters saved from the previous player or bundle onto the new selector
		// before any media is set.
		this.trackSelector.setParameters(this.trackSelectionParameters);
		this.player.addListener(new PlayerActivity2.PlayerEventListener());
		// Passing true lets the player handle audio focus with the default attributes.
		this.player.setAudioAttributes(AudioAttributes.DEFAULT, true);
		this.player.setPlayWhenReady(this.autoPlay);
		this.playerView.setPlayer(this.player);
				}

				// An itemIndex of -1 comes only from resetPlaybackState and means nothing was
				// saved. Only then is the flag passed to setMediaItems true, and no saved index or position is
				// applied.
				boolean haveStartPosition = this.itemIndex != C.INDEX_UNSET;
				if (haveStartPosition) {
					// The seek is issued before the media is set, and the false flag that follows
					// keeps it. For example, after release at window 0 and 42000 ms, the new
					// player resumes at 42000 ms of item 0.
					this.player.seekTo(this.itemIndex, this.position);
				}

				this.player.setMediaItems(this.mediaItems, !haveStartPosition);
				this.player.prepare();
				// The button state is refreshed after prepare and again on each playback state
				// change.
				this.updateSettingsButton();

			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.ip_alinamadi), Toast.LENGTH_SHORT).show();
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
			builder.setTitle(getString(R.string.bilgilendir2));
			builder.setIcon(R.drawable.hata);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.bilgiyaz2));
			builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * autoPlay true makes a fresh launch or a new intent start playing as soon as it is ready.
	 */
	protected void resetPlaybackState() {
		this.autoPlay = true;
		this.itemIndex = C.INDEX_UNSET;
		// unset position
		this.position = C.TIME_UNSET;
	}

	/**
	 * Accepts only the two listed actions. Any other action, an item failing the cleartext check,
	 * DRM below SDK 18, or an unsupported DRM scheme toasts, finishes the activity and returns the
	 * empty list. The first bad item ends the loop, so one rejects the whole list.
	 */
	private List getMediaItemsFromIntent(Intent intent) {
		String action = intent.getAction();
		List mediaItems;
		if (!"com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action) && !"com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
			this.showToast(this.getString(R.string.unexpected_intent_action, new Object[]{action}));
			this.finish();
			mediaItems = Collections.EMPTY_LIST;
			return mediaItems;
		} else {
			List resolvedItems = resolveDownloadRequests(intent, PlayerUtil.getDownloadTracker(this));

            for(int i = 0; i < resolvedItems.size(); ++i) {
                MediaItem.DrmConfiguration drmConfiguration;
                MediaItem mediaItem = (MediaItem) resolvedItems.get(i);
                if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                    this.showMessageRes(R.string.error_drm_unsupported_before_api_18);
                    this.finish();
                    mediaItems = Collections.EMPTY_LIST;
                    return mediaItems;
                }

                // checkNotNull throws if an item carries no playback properties, so each item must
                // have a URI-based configuration.
                MediaItem.PlaybackProperties playbackProperties = Assertions.checkNotNull(mediaItem.playbackProperties);
                MediaItem.DrmConfiguration itemDrmConfiguration = playbackProperties.drmConfiguration;
                if (itemDrmConfiguration != null) {
                    drmConfiguration = itemDrmConfiguration;

                    if (Util.SDK_INT < 18) {
                        this.showMessageRes(R.string.error_generic);
                        this.finish();
                        mediaItems = Collections.EMPTY_LIST;
                        return mediaItems;
                    }

                    // The scheme UUID from the item's DRM configuration must be supported by the
                    // platform's media DRM.
                    if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                        this.showMessageRes(R.string.error_drm_unsupported_scheme);
                        this.finish();
                        mediaItems = Collections.EMPTY_LIST;
                        return mediaItems;
                    }
                }
            }
            mediaItems = resolvedItems;
            return mediaItems;
		}
	}

	/**
	 * Each item for which the tracker has a download request is rebuilt from that request's id,
	 * URI, cache key, MIME type and stream keys. Other items pass through unchanged, and order and
	 * count are kept.
	 */
	private static List resolveDownloadRequests(Intent intent, DownloadTracker downloadRequestResolver) {
		List mediaItems = new ArrayList();
		List sourceMediaItems = IntentUtil.createMediaItems(intent);

        for(int i = 0; i < sourceMediaItems.size(); ++i) {
            MediaItem mediaItem = (MediaItem) sourceMediaItems.get(i);
            MediaItem.PlaybackProperties playbackProperties = Assertions.checkNotNull(mediaItem.playbackProperties);
            DownloadRequest downloadRequest = downloadRequestResolver.getDownloadRequest(playbackProperties.uri);
            if (downloadRequest != null) {
                MediaItem.Builder requestBuilder = mediaItem.buildUpon().setMediaId(downloadRequest.id).setUri(downloadRequest.uri).setCustomCacheKey(downloadRequest.customCacheKey).setMimeType(downloadRequest.mimeType).setStreamKeys(downloadRequest.streamKeys);
                MediaItem.DrmConfiguration drmConfiguration = playbackProperties.drmConfiguration;
                if (drmConfiguration != null) {
                    // The offline key set id is copied only for items that already carry a DRM
                    // configuration.
                    requestBuilder.setDrmKeySetId(downloadRequest.keySetId);
                }

                mediaItem = requestBuilder.build();
            }

            mediaItems.add(mediaItem);
        }

		return mediaItems;
	}

	protected void releasePlayer() {
		String firstProperty = System.getProperty(AppConstants.FIRST_PROPERTY_KEY);
		String secondProperty = System.getProperty(AppConstants.SECOND_PROPERTY_KEY);
		String combinedProperties = firstProperty + AppConstants.PROPERTY_SEPARATOR + secondProperty;

		AccessChecker IP = new AccessChecker(getApplicationContext());

		// Uses the same gates as initializePlayer. The player is released, and its state saved,
		// whatever they show.
		if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
			// A stopped screen shows no gate: initializePlayer runs the same ones when it starts again.
		} else if (IP.isUpdateRequired(getApplicationContext())) {

			AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
			builder.setTitle(getString(R.string.app_guncelle));
			builder.setIcon(R.drawable.hata);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.guncelleme_mesaj));
			builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
			AlertDialog alert = builder.create();
			alert.show();

		} else if (combinedProperties.equals(AppConstants.EXPECTED_PROPERTY_VALUE)) {

			if (IP.isUnderMaintenance()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
				builder.setTitle(getString(R.string.bakim));
				builder.setIcon(R.drawable.hata);
				builder.setCancelable(false);
				builder.setMessage(IP.maintenanceMessage);
				builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
				AlertDialog alert = builder.create();
				alert.show();

			} else if (AccessChecker.failsDeviceCheck(getApplicationContext())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
				builder.setTitle(getString(R.string.playerhata));
				builder.setIcon(R.drawable.hata);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.playerhatadetay));
				builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
				AlertDialog alert = builder.create();
				alert.show();

			} else if (AccessChecker.failsSystemCheck()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
				builder.setTitle(getString(R.string.playerhata));
				builder.setIcon(R.drawable.hata);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.playerhatadetay));
				builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
				AlertDialog alert = builder.create();
				alert.show();

			} else if (AccessChecker.failsIntegrityCheck()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
				builder.setTitle(getString(R.string.playerhata));
				builder.setIcon(R.drawable.hata);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.playerhatadetay));
				builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
				AlertDialog alert = builder.create();
				alert.show();

			} else if (!AccessChecker.hasIpAddress(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), getString(R.string.ip_alinamadi), Toast.LENGTH_SHORT).show();
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity2.this);
			builder.setTitle(getString(R.string.bilgilendir2));
			builder.setIcon(R.drawable.hata);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.bilgiyaz2));
			builder.setPositiveButton(getString(R.string.tamam), (dialog, id) -> System.exit(0));
			AlertDialog alert = builder.create();
			alert.show();
		}

		// State is copied before release because the getters need the live player. player is then
		// nulled, so later save calls keep these values and the next initializePlayer builds a new
		// one.
		if (this.player != null) {
			this.saveTrackSelectionParameters();
			this.savePlayerState();
			this.player.release();
			this.player = null;
			this.mediaItems = Collections.EMPTY_LIST;
		}
	}

	/**
	 * trackSelector outlives the released player, but its parameters are read only while a player
	 * exists.
	 */
	private void saveTrackSelectionParameters() {
		if (this.player != null) {
			this.trackSelectionParameters = this.trackSelector.getParameters();
		}

	}

	private void savePlayerState() {
		if (this.player != null) {
			this.autoPlay = this.player.getPlayWhenReady();
			this.itemIndex = this.player.getCurrentWindowIndex();
			// A negative content position is clamped to 0, so the saved start is never before the
			// item's beginning.
			this.position = Math.max(0L, this.player.getContentPosition());
		}

	}

    private void onPlaybackIdle() {
    }

	// User controls
	private void updateSettingsButton() {
		// Enabled only when a player exists and has track options; called after prepare, on each
		// playback state change and on other player errors.
		this.settingsButton.setEnabled(this.player != null && TrackSelectionDialog.hasTrackOptions(this.player));
	}

	/**
	 * Uses the application context, so the toast is not tied to this activity, which callers may
	 * finish right after.
	 */
	private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	private void showMessageRes(int messageResourceId) {
		this.showToast(this.getString(messageResourceId));
	}

	/**
	 * Gives the player view the text to show for a playback error.
	 */
	private class ErrorMessageProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider {
		private ErrorMessageProvider() {
		}

		public Pair getErrorMessage(Throwable throwable) {
			// The cast requires every throwable passed in to be an ExoPlaybackException.
			return describeError((ExoPlaybackException)throwable);
		}

		/**
		 * A null codecInfo means no decoder was chosen: the text then depends on whether the
		 * decoder query threw or a secure decoder was required. With codecInfo set, the named
		 * codec failed to instantiate.
		 */
		public Pair describeError(ExoPlaybackException e) {

			String errorString = PlayerActivity2.this.getString(R.string.error_generic);
			Throwable cause = e.getCause();
			if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
				MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
				MediaCodecInfo codecInfo = decoderInitializationException.codecInfo;
				if (codecInfo == null) {
					if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
						errorString = PlayerActivity2.this.getString(R.string.error_querying_decoders);
					} else if (decoderInitializationException.secureDecoderRequired) {
						// The item's MIME type is formatted into the message so it names the
						// format that lacked a decoder.
						errorString = PlayerActivity2.this.getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
					} else {
						errorString = PlayerActivity2.this.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
					}
				} else {
					errorString = PlayerActivity2.this.getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
				}
			}

			// A generic message is returned unless the cause is a DecoderInitializationException. The first element of
			// the pair is always 0.
			return Pair.create(0, errorString);
		}
	}

	/**
	 * Receives player events to refresh the settings button and to recover from one kind of
	 * live-stream error.
	 */
	private class PlayerEventListener implements Player.Listener {

		@Override
		public void onPlaybackStateChanged(int playbackState) {
			if (playbackState == Player.STATE_ENDED) {
				PlayerActivity2.this.onPlaybackIdle();
			}

			PlayerActivity2.this.updateSettingsButton();
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			// A source error caused by falling behind the live window is handled by moving to the
			// default position and preparing again, so live playback continues instead of
			// stopping.
			if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException() instanceof BehindLiveWindowException) {
				if (PlayerActivity2.this.player != null) {
					PlayerActivity2.this.player.seekToDefaultPosition();
				}

				PlayerActivity2.this.player.prepare();
			} else {
				// Any other error is left for the player view's error text; only the button state
				// is refreshed.
				PlayerActivity2.this.updateSettingsButton();
				PlayerActivity2.this.onPlaybackIdle();
			}

		}

	}
}
