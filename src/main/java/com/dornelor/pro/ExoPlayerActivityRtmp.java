/*
 * Plays an RTMP stream full screen, taking the stream address from the launching intent and
 * looping it. onCreate reads the extras and finds the view. initializePlayer builds a player,
 * attaches it to the view and prepares an RTMP-backed source. releasePlayer frees the player and
 * clears the field so that a later start can build a new one.
 */
package com.dornelor.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.security.Security;

import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;

import org.conscrypt.Conscrypt;

/**
 * Fullscreen player for the stream in the "streamUrl" extra. The test on Util.SDK_INT picks which
 * lifecycle pair creates and releases the player.
 */
public class ExoPlayerActivityRtmp extends Activity {

    private PlayerView playerView;
    private SimpleExoPlayer player;

    String userAgent;
    String referer;
    String streamUrl;
    String request;

    private void initializePlayer() {

        // streamUrl is only set in onCreate, so this method must not run before it.
        final Uri uri = Uri.parse(streamUrl);

        SimpleExoPlayer newPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).build();

        playerView.setPlayer(newPlayer);
        MediaSource mediaSource = buildMediaSource(uri);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        newPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        newPlayer.setPlayWhenReady(true);

        // The field is set before prepare because releasePlayer and the null test in onResume both
        // read it.
        player = newPlayer;

        // With playWhenReady set, playback starts once enough data has buffered, and
        // REPEAT_MODE_ALL restarts the stream whenever it ends.
        player.prepare(mediaSource);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field lets onResume see that no player exists and build a fresh one.
            player = null;
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        // Bytes are read through the RTMP extension's data source and passed to a progressive
        // source, which extracts the container format from that byte stream.
        RtmpDataSourceFactory factory = new RtmpDataSourceFactory();
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Position 1 makes Conscrypt the first security provider the process asks for later
        // cryptographic and TLS work.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        setContentView(R.layout.activity_exo_player_rtmp);
        playerView = findViewById(R.id.exo_player_view_rtmp);

        Intent intent = getIntent();
        streamUrl = intent.getStringExtra("streamUrl");
        request = intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        referer = intent.getStringExtra("referer");
    }

    @Override
    public void onPause() {
        super.onPause();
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
        // Above API 23, onStart has already built the player, so this branch runs there only when
        // player is still null.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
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
        // Leaving through Home goes down the back path, whose default finishes the activity, so
        // playback does not continue after the user leaves.
        onBackPressed();
    }
}
