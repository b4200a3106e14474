/*
 * Plays the video whose Uri comes in the launching intent's "videoUri" extra, in an ExoPlayer view
 * that loops and starts on its own, with a close button that finishes the activity. The player
 * follows the activity lifecycle. Above API 23 it is built in onStart, at API 23 or below in
 * onResume, and in both cases it is released in onStop, which also detaches it from the view.
 * Views are fetched through findCachedView, a lazily built id-to-view map, so all lifecycle
 * methods share the same PlayerView instance.
 */
package com.lanlero.shared.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lanlero.hp.R;
import com.lanlero.shared.reusable.components.GTImageView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.HashMap;

import app.ble.scan.BaseActivity;
import com.google.android.exoplayer2.upstream.DataSource;
import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class PlayerActivity extends BaseActivity {


    public static final Companion Companion = new Companion(null);
    /**
     * Id-to-view map behind findCachedView; it stays null until the first lookup.
     */
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
    }

    @Override

    public void onStart() {
        super.onStart();
        // Above API 23 the player is built only here; at lower levels onResume builds it instead,
        // so each API level creates it in just one callback.
        if (Build.VERSION.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override

    public void onResume() {
        super.onResume();
        hideSystemUi();
        // The null check skips creation while a player is still attached, for example when
        // resuming after a pause without onStop. A new player is built only after releasePlayer
        // has cleared the view.
        if (Build.VERSION.SDK_INT <= 23
                && ((PlayerView) this.findCachedView(R.id.exoPlayerView)).getPlayer() == null) {
            initializePlayer();
        }
    }

    @Override

    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    private final void initializePlayer() {
        // Null when the intent carries no "videoUri" extra; the not-null check below then throws
        // before any media source is built.
        Uri videoUri = (Uri) getIntent().getParcelableExtra("videoUri");
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance((Context) this, (RenderersFactory) (new DefaultRenderersFactory((Context) this)),
                (TrackSelector) (new DefaultTrackSelector()), (LoadControl) (new DefaultLoadControl()));
        ((PlayerView) this.findCachedView(R.id.exoPlayerView)).setPlayer((Player) player);
        Intrinsics.checkExpressionValueIsNotNull(player, "player");
        player.setRepeatMode(2);
        player.setPlayWhenReady(true);
        Intrinsics.checkExpressionValueIsNotNull(videoUri, "videoUri");
        MediaSource mediaSource = this.buildMediaSource(videoUri);
        // Prepares the source with position reset and state kept; with play-when-ready already
        // set, playback starts as soon as enough media is loaded.
        player.prepare(mediaSource, true, false);
        ((GTImageView) this.findCachedView(R.id.closePlayer)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PlayerActivity.this.finish();
            }
        }));
    }

    /**
     * Wraps the Uri in an extractor-based source whose data comes from a DefaultDataSourceFactory
     * built with this context and the fixed user-agent string.
     */
    private final MediaSource buildMediaSource(Uri uri) {
        ExtractorMediaSource mediaSource = (new ExtractorMediaSource.Factory((DataSource.Factory) (new DefaultDataSourceFactory((Context) this,
                "exoplayer-codelab")))).createMediaSource(uri);
        Intrinsics.checkExpressionValueIsNotNull(mediaSource, "ExtractorMediaSource.Fac… ).createMediaSource(uri)");
        return (MediaSource) mediaSource;
    }

    @SuppressLint({"InlinedApi"})
    private final void hideSystemUi() {
        ((PlayerView) this.findCachedView(R.id.exoPlayerView))
                .setSystemUiVisibility(4871);
    }

    /**
     * Releases the player and sets the view's player to null. The onResume check at API 23 or
     * below relies on that null to know a new player is needed.
     */
    private final void releasePlayer() {
        PlayerView playerView = (PlayerView) this.findCachedView(R.id.exoPlayerView);
        Intrinsics.checkExpressionValueIsNotNull((playerView), "exoPlayerView");
        Player player = playerView.getPlayer();
        if (player != null) {
            player.release();
            playerView.setPlayer(null);
        }
    }

    /**
     * Each id is resolved once with findViewById and then served from the map. A null result is
     * stored too, but get returns null for it, so the lookup runs again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Holds no members; the public constructor taking a marker only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
