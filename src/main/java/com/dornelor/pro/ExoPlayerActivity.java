/*
 * Full-screen player that streams one URL while sending extra HTTP headers. onCreate only reads
 * the URL and header values from the Intent. preparePlayer builds the player and releasePlayer
 * tears it down. Above API 23 they are called from onStart and onStop; at or below it, from
 * onResume and onPause. preparePlayer chooses a media source type from the URL and wraps the
 * source so it loops. Each data source it creates sends the same User-Agent, X-Requested-With and
 * Referer values. PlayerListener only logs playback state changes.
 */
package com.dornelor.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.security.Security;

import org.conscrypt.Conscrypt;

public class ExoPlayerActivity extends Activity {
    /**
     * The log tag is the fully qualified class name.
     */
    private static final String TAG = ExoPlayerActivity.class.getName();

    /**
     * Null whenever no player is active. releasePlayer resets it so the lifecycle methods know a
     * new player must be built.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private PlayerListener playerListener;

    /**
     * Set from Intent extras in onCreate. requestedWith comes from the istekYap extra and is sent
     * as the X-Requested-With header.
     */
    String streamUrl, userAgent, referer, requestedWith;

    /**
     * The source type is inferred from the URI's extension: a path ending in .m3u8 gives HLS, .mpd
     * gives DASH, and anything unrecognised becomes TYPE_OTHER and plays progressively.
     * overrideExtension is never set, so the URI alone decides.
     */
    private MediaSource buildMediaSource(Uri uri) {

        String overrideExtension = null;
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension)
                ? Util.inferContentType(uri) : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(() -> createDashDataSource()).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(() -> createSmoothStreamingDataSource()).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory -> createHlsDataSource(mediaDataSourceFactory)).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(() -> createProgressiveDataSource()).createMediaSource(uri);
            // Only reached for a type value outside the four cases above.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Each call builds a new player, and the lifecycle methods call releasePlayer between calls.
     * The URL comes from the streamUrl extra read in onCreate.
     */
    private void preparePlayer() {

        Uri uri = Uri.parse(streamUrl);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this.getApplicationContext());
        SimpleExoPlayer newPlayer = builder.build();
        playerView.setPlayer(newPlayer);
        MediaSource mediaSource = buildMediaSource(uri);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // With no count given, LoopingMediaSource repeats the wrapped source indefinitely.
        LoopingMediaSource loopSource = new LoopingMediaSource(mediaSource);
        newPlayer.addListener(playerListener);
        // The player is stored before prepare so that releasePlayer can reach it.
        player = newPlayer;
        newPlayer.prepare(mediaSource, false, false);
        // This second prepare replaces the source set on the line above, so the looping wrapper is
        // what actually plays.
        newPlayer.prepare(loopSource);
        newPlayer.setPlayWhenReady(true);

    }

    /**
     * This method and the three data source builders below each create a new DefaultHttpDataSource
     * with the same User-Agent, X-Requested-With and Referer values.
     */
    private DataSource createSmoothStreamingDataSource() {
        HttpDataSource bandwidthMeter = new DefaultHttpDataSource(userAgent);
        bandwidthMeter.setRequestProperty("X-Requested-With", requestedWith);
        bandwidthMeter.setRequestProperty("Referer", referer);
        return bandwidthMeter;
    }

    private DataSource createDashDataSource() {
        HttpDataSource bandwidthMeter = new DefaultHttpDataSource(userAgent);
        bandwidthMeter.setRequestProperty("X-Requested-With", requestedWith);
        bandwidthMeter.setRequestProperty("Referer", referer);
        return bandwidthMeter;
    }

    /**
     * The int argument the HLS factory passes in is ignored, so every HLS request gets the same
     * headers whatever the data type.
     */
    private DataSource createHlsDataSource(int dataSourceFactory) {
        HttpDataSource bandwidthMeter = new DefaultHttpDataSource(userAgent);
        bandwidthMeter.setRequestProperty("X-Requested-With", requestedWith);
        bandwidthMeter.setRequestProperty("Referer", referer);
        return bandwidthMeter;
    }


    private DataSource createProgressiveDataSource() {
        HttpDataSource bandwidthMeter = new DefaultHttpDataSource(userAgent);
        bandwidthMeter.setRequestProperty("X-Requested-With", requestedWith);
        bandwidthMeter.setRequestProperty("Referer", referer);
        return bandwidthMeter;
    }


    /**
     * Does nothing when no player exists, so a second call from another lifecycle path causes no
     * second release.
     */
    private void releasePlayer() {
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        setContentView(R.layout.activity_exo_player);
        playerView = findViewById(R.id.exo_player_view);
        playerListener = new PlayerListener();
        // No player is built here. onStart or onResume builds it once the activity becomes
        // visible.
        Intent intent = getIntent();
        streamUrl = intent.getStringExtra("streamUrl");
        requestedWith = intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        referer = intent.getStringExtra("referer");

    }

    @Override
    public void onPause() {
        super.onPause();
        // At API 23 and below, the player exists only while the activity is resumed. Above that,
        // it exists while the activity is started, so it keeps playing while visible but paused.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On newer APIs this also rebuilds the player when none exists. After onStart has built
        // one, this block is skipped.
        if (Util.SDK_INT <= 23 || player == null) {
            preparePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop below; both apply only above API 23, matching the split used in
        // onPause and onResume.
        if (Util.SDK_INT > 23) {
            preparePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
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
        // As in the other screens, leaving the app is treated like Back, so the activity closes
        // and the stop or pause path releases the player.
        onBackPressed();
    }

    /**
     * Static, so it keeps no reference to the activity; its only job is logging.
     */
    private static class PlayerListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            String stateString;
            switch (playbackState) {
                case Player.STATE_IDLE:
                    // The labels are padded to the same width so the log lines line up.
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case Player.STATE_BUFFERING:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case Player.STATE_READY:
                    stateString = "ExoPlayer.STATE_READY     -";
                    break;
                case Player.STATE_ENDED:
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    break;
            }
            Log.d(TAG, "changed state to " + stateString + " playWhenReady: " + playWhenReady);
        }
    }

}
