package com.dornelor.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.exoplayer2.ui.PlayerView;

import e4.h0_2;
import e4.r_2;

import e5.l0_2;

import f3.a1_2;

import java.security.Security;

import l3.b_2;

import org.conscrypt.Conscrypt;

/**
 * Fullscreen player for the stream in the "streamUrl" extra. The test on l0_2.a picks which
 * lifecycle pair creates and releases the player.
 */
public class ExoPlayerActivityRtmp extends Activity {

    private PlayerView playerView;
    private a1_2 player;

    String userAgent;
    String referer;
    String streamUrl;
    String request;

    /**
     * The new player is stored in the field only after it is attached and configured, so a
     * non-null player is always fully set up.
     */
    private void initializePlayer() {

        final Uri uri = Uri.parse(streamUrl);

        a1_2 newPlayer = new a1_2.b_2(getApplicationContext()).a();

        playerView.setPlayer(newPlayer);
        r_2 mediaSource = buildMediaSource(uri);

        playerView.setResizeMode(3);

        playerView.setResizeMode(0);

        newPlayer.D0(2);
        newPlayer.y(true);

        player = newPlayer;

        player.v0(mediaSource);
    }

    /**
     * Nulling the field makes a repeat call do nothing and lets onResume see that it must rebuild.
     */
    private void releasePlayer() {
        if (player != null) {
            player.x0();
            player = null;
        }
    }

    private r_2 buildMediaSource(Uri uri) {
        b_2 factory = new b_2();
        return new h0_2.a_2(factory).c(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Position 1 gives Conscrypt top priority. If a provider with that name is already
        // installed, the call returns -1 and changes nothing.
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
        // At 23 or below, the player lives from onResume to onPause. Above 23, it lives from
        // onStart to onStop. Both halves of each pair must keep the same test.
        if (l0_2.a <= 23) {
            if (playerView != null) {
                playerView.B();
            }
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above 23, onStart has already built the player, so this only rebuilds when it is null.
        if ((l0_2.a <= 23 || player == null)) {
            initializePlayer();
            if (playerView != null) {
                playerView.C();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (l0_2.a > 23) {
            initializePlayer();
            if (playerView != null) {
                playerView.C();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (l0_2.a > 23) {
            if (playerView != null) {
                playerView.B();
            }
            releasePlayer();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        onBackPressed();
    }
}
