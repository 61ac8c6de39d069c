package com.dornelor.exo;

import M1.t_2;
import M1.v_2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.drm.q_2;
import com.google.android.exoplayer2.offline.DownloadRequest;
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

import r1.C_2;
import r1.J1_2;
import r1.K0_2;
import r1.s1_2;
import r1.v1_2;
import r1.w1_2;

import t2.G_2;
import t2.m_2;

import t5.D_2;
import t5.h_2;

import v2.o_2;

import x2.j0_2;
import x2.y_2;

public class PlayerActivity2 extends AppCompatActivity implements View.OnClickListener, com.google.android.exoplayer2.ui.c_2.e_2 {

	private o_2.a_2 dataSourceFactory;
	protected C_2 player;
	protected PlayerView playerView;
	private m_2 trackSelector;
	private List mediaItems;
	private G_2 trackSelectionParameters;
	private boolean autoPlay;
	private int itemIndex;
    private ImageView settingsButton;
	private boolean settingsDialogOpen;
	private long position;
    String streamUrl;
    String channelName;
    String userAgent;
    String referer;
    String requestData;
    String playHost, playKeyPart1, playKeyPart2, playKeyPart3, playKeyPart4;
	
	public static void setImmersiveMode(PlayerActivity2 pa, boolean delay) {
		setImmersiveModeDelayed(pa, delay, 5000);
	}
	public static void setImmersiveModeDelayed(final PlayerActivity2 pa, final boolean delay, final int msDelay) {
		// 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
		pa.getWindow().setFlags(1024, 1024);
		final View decorView = pa.getWindow().getDecorView();
		final int newUiOptions;
		// 7942 is 2|4|256|512|1024|2048|4096, the hide-navigation, fullscreen and layout flags
		// plus IMMERSIVE and IMMERSIVE_STICKY, so the bars hide again without help. 1798 leaves
		// out the two immersive bits, so the listener below hides the bars again when they show
		// (visibility 0).
		if (j0_2.a > 18) {
			newUiOptions = 7942;
		} else {
			final Handler handler = new Handler(Looper.getMainLooper());
			decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
				if (visibility == 0) {
					Runnable runnable = () -> setImmersiveMode(pa, false);
					// A true delay posts the re-hide at once; false waits msDelay ms. The
					// re-posted call passes false, so every later re-hide waits 5000 ms.
					if (delay) {
						handler.post(runnable);
					} else {
						handler.postDelayed(runnable, (long)msDelay);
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
		y_2.i(Integer.MAX_VALUE);

		// Conscrypt
		Security.insertProviderAt(org.conscrypt.Conscrypt.newProvider(), 1);

		setImmersiveMode(this, true);
    Intent intent = this.getIntent();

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

	ImageView backbutton = (ImageView)this.findViewById(R.id.backbutton);
	ImageView btn_orientation = (ImageView)this.findViewById(R.id.btn_orientation);
	ImageView btn_aspect_ratio = (ImageView)this.findViewById(R.id.btn_aspect_ratio);
	TextView txp = (TextView)this.findViewById(R.id.txp);
	txp.setText(channelName);
	ImageView btn_speed = (ImageView)this.findViewById(R.id.btn_speed);
	TextView speedtext = (TextView)this.findViewById(R.id.speedText);
	btn_speed.setOnClickListener(view -> {
		String[] items = {"0.25x", "0.5x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x", "3.0x"};
		int len = items.length;
		PopupMenu menuPopupHelper = new PopupMenu(this, btn_speed);

		// Group, id and order are all the index, so the menu keeps the order of the array.
		for(int i = 0; i < len; ++i)
			menuPopupHelper.getMenu().add(i, i, i, items[i]);

		menuPopupHelper.setOnMenuItemClickListener(item -> {
			// the title without its trailing "x" is the speed
			String title = item.getTitle().toString();
			// For example, "1.25x" becomes "1.25" and then 1.25f. Every menu title must end in one
			// character after the number.
			float value = Float.parseFloat(title.substring(0, title.length() - 1));
			v1_2 p = new v1_2(value);
			if (this.player != null) {
				this.player.e(p);
			}
			speedtext.setVisibility(View.VISIBLE);
			speedtext.setText(String.valueOf(item));
			return true;
		});
		menuPopupHelper.show();
	});

	btn_orientation.setOnClickListener(view -> {
			// 1 is Configuration.ORIENTATION_PORTRAIT. The code requests landscape (0) from
			// portrait and unspecified (-1) otherwise.
			if (this.getResources().getConfiguration().orientation == 1) {
				this.setRequestedOrientation(0);
				btn_orientation.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
			} else {
				this.setRequestedOrientation(-1);
				btn_orientation.setImageResource(R.drawable.ic_fullscreen_white_24dp);
			}
	});
	btn_aspect_ratio.setOnClickListener(view -> {
		// Each click moves the resize mode along the cycle 0 → 3 → 4 → 1 → 2 → 0. An unknown mode
		// goes to 3 without a toast.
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
	this.playerView = this.findViewById(R.id.player_view);
	this.playerView.setControllerVisibilityListener(this);
	this.playerView.setErrorMessageProvider(new PlayerActivity2.ErrorMessageProvider());
	this.playerView.requestFocus();
	// A restored instance keeps its track parameters, autoplay, item and position. A fresh start
	// uses default parameters and the reset state.
	if (savedInstanceState != null) {
		this.trackSelectionParameters = G_2.C(savedInstanceState.getBundle("track_selection_parameters"));
		this.autoPlay = savedInstanceState.getBoolean("auto_play");
		this.itemIndex = savedInstanceState.getInt("item_index");
		this.position = savedInstanceState.getLong("position");
	} else {
		this.trackSelectionParameters = (new G_2.a_2(this)).B();
		this.resetPlaybackState();
	}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Release and reset come before setIntent. The next initializePlayer then reads the new intent
	 * and starts from its beginning, not from the old item and position.
	 */
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		releasePlayer();
		resetPlaybackState();
		setIntent(intent);
	}

	public void onStart() {
		super.onStart();
		if (j0_2.a > 23) {
			initializePlayer();
			if (this.playerView != null) {
				this.playerView.A();
			}
		}

	}

	public void onResume() {
		super.onResume();
		// Setup is split by j0_2.a. Above 23 the player is built in onStart and released in
		// onStop; at 23 or below, in onResume and onPause. The null test also retries here if
		// onStart left player null, for example after an empty media list.
		if (j0_2.a <= 23 || this.player == null) {
			initializePlayer();
			if (this.playerView != null) {
				this.playerView.A();
			}
		}
	}

	public void onPause() {
		super.onPause();
		if (j0_2.a <= 23) {
			if (this.playerView != null) {
				this.playerView.z();
			}

			releasePlayer();
		}

	}

	public void onStop() {
		super.onStop();
		if (j0_2.a > 23) {
			if (this.playerView != null) {
				this.playerView.z();
			}

			releasePlayer();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			setImmersiveMode(this, true);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both save calls must come first, because the puts below read the fields they refresh.
		this.saveTrackSelectionParameters();
		this.savePlayerState();
		outState.putBundle("track_selection_parameters", this.trackSelectionParameters.c());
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
		// The flag stops a second dialog from opening until the first one is dismissed, and the
		// callback clears it. The button also does nothing when the player has no track options.
		if (view == this.settingsButton && !this.settingsDialogOpen && TrackSelectionDialog.hasTrackOptions(this.player)) {
			this.settingsDialogOpen = true;
			TrackSelectionDialog.createForPlayer(this.player, dialog -> {
				this.settingsDialogOpen = false;
			}).show(this.getSupportFragmentManager(), null);
		}
	}

	// Controller visibility listener
	@Override
	public void B(int visibility) {
	}

	// Internal methods
	protected void setContentLayout() {
		this.setContentView(R.layout.player);
	}

	protected void initializePlayer() {
		String firstProperty = System.getProperty(AppConstants.FIRST_PROPERTY_KEY);
		String secondProperty = System.getProperty(AppConstants.SECOND_PROPERTY_KEY);
		// A missing property is joined as the text "null", so the comparison then fails instead of
		// throwing.
		String combinedProperties = firstProperty + AppConstants.PROPERTY_SEPARATOR + secondProperty;

		AccessChecker IP = new AccessChecker(getApplicationContext());

		// Each gate that fails shows a dialog that cannot be cancelled and whose only button calls
		// System.exit(0). The player is built only when every gate passes and hasIpAddress is
		// true.
		if (IP.isUpdateRequired(getApplicationContext())) {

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

			} else if (AccessChecker.hasIpAddress(getApplicationContext())) {

				// An existing player is kept as it is. The steps after this block then run again
				// on it with the mediaItems it already holds.
				if (this.player == null) {
		Intent intent = this.getIntent();
		this.mediaItems = this.getMediaItemsFromIntent(intent);
		// An empty list means getMediaItemsFromIntent rejected the intent and already called
		// finish(). player stays null, so nothing below may run.
		if (this.mediaItems.isEmpty()) {
			return;
		}

		boolean preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false);
		J1_2 renderersFactory = PlayerUtil.buildRenderersFactory(this, preferExtensionDecoders);
		// The factory runs once for each data source it creates. Each run builds a new pinned
		// service and adds the request, referer and extra headers from fields read in onCreate.
		o_2.a_2 mediaDataSourceFactory = () -> {
			// pins the host's certificates
			h_2 capabilities = new h_2.a_2()
			.a(playHost, playKeyPart1)
			.a(playHost, playKeyPart2)
			.a(playHost, playKeyPart3)
			.a(playHost, playKeyPart4)
			.b();

			D_2 service = new D_2.a_2().c(capabilities).a();

			z1.a_2 dataSource = new z1.a_2(service, userAgent);
			dataSource.e(AppConstants.HEADER_REQUEST, requestData); // istek yap
			dataSource.e(AppConstants.HEADER_REFERER, referer); // referer
			dataSource.e(AppConstants.HEADER_EXTRA, AppConstants.HEADER_EXTRA_VALUE);

			return dataSource;
		};
        this.trackSelector = new m_2(this);
		this.player = new C_2.b_2(this)
		.j(renderersFactory)
		.i(new V1.q_2(mediaDataSourceFactory))
		.k(this.trackSelector).h();
		this.player.u(this.trackSelectionParameters);
		this.player.B(new PlayerActivity2.PlayerEventListener());
		this.player.c(t1.e_2.t, true);
		this.player.A(this.autoPlay);
		this.playerView.setPlayer(this.player);
				}

				// An itemIndex of -1 comes only from resetPlaybackState and means nothing was
				// saved. Only then is the flag passed to t true, and no saved index or position is
				// applied.
				boolean haveStartPosition = this.itemIndex != -1;
				if (haveStartPosition) {
					this.player.j(this.itemIndex, this.position);
				}

				this.player.t(this.mediaItems, !haveStartPosition);
				this.player.b();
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

	protected void resetPlaybackState() {
		this.autoPlay = true;
		this.itemIndex = -1;
		// unset position
		this.position = -9223372036854775807L;
	}

	private List getMediaItemsFromIntent(Intent intent) {
		String action = intent.getAction();
		List mediaItems;
		// Only these two actions are accepted. Any other action, null included, shows a toast,
		// finishes the activity and yields an empty list.
		if (!"com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action) && !"com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
			this.showToast(this.getString(R.string.unexpected_intent_action, new Object[]{action}));
			this.finish();
			mediaItems = Collections.EMPTY_LIST;
			return mediaItems;
		} else {
			List K0List = resolveDownloadRequests(intent, PlayerUtil.getDownloadTracker(this));

            for(int i = 0; i < K0List.size(); ++i) {
                K0_2.f_2 drmConfiguration;
                K0_2 mediaItem = (K0_2) K0List.get(i);
                // The first item that fails any check rejects the whole list: finish() is called
                // and an empty list is returned.
                if (!j0_2.n(mediaItem)) {
                    this.showMessageRes(R.string.error_drm_unsupported_before_api_18);
                    this.finish();
                    mediaItems = Collections.EMPTY_LIST;
                    return mediaItems;
                }

                K0_2.h_2 playbackProperties = (K0_2.h_2) x2.a_2.e(mediaItem.o);
                K0_2.f_2 astifikra = playbackProperties.p;
                if (astifikra != null) {
                    drmConfiguration = astifikra;

                    if (j0_2.a < 18) {
                        this.showMessageRes(R.string.error_generic);
                        this.finish();
                        mediaItems = Collections.EMPTY_LIST;
                        return mediaItems;
                    }

                    if (!q_2.A(drmConfiguration.b)) {
                        this.showMessageRes(R.string.error_drm_unsupported_scheme);
                        this.finish();
                        mediaItems = Collections.EMPTY_LIST;
                        return mediaItems;
                    }
                }
            }
            mediaItems = K0List;
            return mediaItems;
		}
	}

	private static List resolveDownloadRequests(Intent intent, DownloadTracker downloadRequestResolver) {
		List mediaItems = new ArrayList();
		List sourceMediaItems = IntentUtil.createMediaItems(intent);

        for(int i = 0; i < sourceMediaItems.size(); ++i) {
            K0_2 mediaItem = (K0_2) sourceMediaItems.get(i);
            K0_2.h_2 playbackProperties = (K0_2.h_2) x2.a_2.e(mediaItem.o);
            // Only items that have a download request are rebuilt from it. Others are added
            // unchanged, in their original order.
            DownloadRequest downloadRequest = downloadRequestResolver.getDownloadRequest(playbackProperties.b);
            if (downloadRequest != null) {
                K0_2.c_2 requestBuilder = mediaItem.b().g(downloadRequest.b).m(downloadRequest.o).d(downloadRequest.s).i(downloadRequest.p).j(downloadRequest.q);
                K0_2.f_2 drmConfiguration = playbackProperties.p;
                if (drmConfiguration != null) {
                    requestBuilder.e(drmConfiguration.d().n(downloadRequest.r).i());
                }

                mediaItem = requestBuilder.a();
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
		// only when every gate passes.
		if (IP.isUpdateRequired(getApplicationContext())) {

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

			} else if (AccessChecker.hasIpAddress(getApplicationContext())) {

				if (this.player != null) {
					this.saveTrackSelectionParameters();
					this.savePlayerState();
					this.player.a();
					this.player = null;
					this.mediaItems = Collections.EMPTY_LIST;
				}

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
	 * Leaves the last stored parameters in place when there is no player.
	 */
	private void saveTrackSelectionParameters() {
		if (this.player != null) {
			this.trackSelectionParameters = (m_2.d_2)this.player.T();
		}

	}

	private void savePlayerState() {
		if (this.player != null) {
			this.autoPlay = this.player.l();
			this.itemIndex = this.player.J();
			// Negative positions are stored as 0.
			this.position = Math.max(0L, this.player.D());
		}

	}

    private void onPlaybackIdle() {
    }

	// User controls
	private void updateSettingsButton() {
		this.settingsButton.setEnabled(this.player != null && TrackSelectionDialog.hasTrackOptions(this.player));
	}

	private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	private void showMessageRes(int messageResourceId) {
		this.showToast(this.getString(messageResourceId));
	}

	private class ErrorMessageProvider implements x2.o_2 {
		private ErrorMessageProvider() {
		}

		public Pair a(Throwable throwable) {
			// The cast requires every throwable passed in to be an s1_2.
			return describeError((s1_2)throwable);
		}

		public Pair describeError(s1_2 e) {

			String errorString = PlayerActivity2.this.getString(R.string.error_generic);
			Throwable cause = e.getCause();
			if (cause instanceof v_2.b_2) {
				v_2.b_2 decoderInitializationException = (v_2.b_2) cause;
				t_2 pformat = decoderInitializationException.p;
				if (pformat == null) {
					if (decoderInitializationException.getCause() instanceof M1.G_2.c_2) {
						errorString = PlayerActivity2.this.getString(R.string.error_querying_decoders);
					} else if (decoderInitializationException.o) {
						errorString = PlayerActivity2.this.getString(R.string.error_no_secure_decoder, decoderInitializationException.b);
					} else {
						errorString = PlayerActivity2.this.getString(R.string.error_no_decoder, decoderInitializationException.b);
					}
				} else {
					errorString = PlayerActivity2.this.getString(R.string.error_instantiating_decoder, decoderInitializationException.p.a);
				}
			}

			// A generic message is returned unless the cause is a v_2.b_2. The first element of
			// the pair is always 0.
			return Pair.create(0, errorString);
		}
	}

	private class PlayerEventListener implements w1_2.d_2 {

		@Override
		public void P(int playbackState) {
			// State 4 calls onPlaybackIdle, which does nothing. The settings button is refreshed
			// on every state change.
			if (playbackState == 4) {
				PlayerActivity2.this.onPlaybackIdle();
			}

			PlayerActivity2.this.updateSettingsButton();
		}

		@Override
		public void b0(s1_2 error) {
			// Error code 1002 gets its own handling; every other error only refreshes the settings
			// button.
			if (error.b == 1002) {
				if (PlayerActivity2.this.player != null) {
					PlayerActivity2.this.player.s();
				}

				PlayerActivity2.this.player.b();
			} else {
				PlayerActivity2.this.updateSettingsButton();
				PlayerActivity2.this.onPlaybackIdle();
			}

		}

	}
}
