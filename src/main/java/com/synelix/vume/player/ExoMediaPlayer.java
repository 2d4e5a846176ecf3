/*
 * Wraps one ExoPlayer instance that plays a URL, either as an HLS stream or as a progressive file.
 * load builds the buffering policy, an HTTP source carrying extra headers, an adaptive track
 * selector and a media source, then creates the player, starts it and attaches the caller's
 * listener. The remaining methods act on that player, which exists only from load until release.
 * Every method besides load, getDuration and getPlayer therefore needs a prior load.
 */
package com.synelix.vume.player;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.utils.AppUtils;

import java.util.Map;

/**
 * Provides media playback with ExoPlayer.
 */
public class ExoMediaPlayer implements MediaPlayback {
    /**
     * Null before the first load and after release; each call to load assigns a newly built
     * instance.
     */
    private SimpleExoPlayer player;

    public void load(String url, Map<String, String> requestProperties, Player.EventListener listener, boolean isImageCycle) {
        VuMeApplication vuMeApplication = VuMeApplication.Companion.getInstance();
        Uri uri = Uri.parse(url);
        String userAgent = Util.getUserAgent(vuMeApplication, AppUtils.getString(R.string.app_name));
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        DefaultAllocator allocator = new DefaultAllocator(true, 16);
        // The player keeps at least 2000 ms and at most 20000 ms buffered, and needs 1000 ms
        // buffered to start playback and 1000 ms to resume after a rebuffer. With no byte target
        // set and time prioritized, these durations take precedence over the size threshold
        // derived from the selected tracks.
        builder.setAllocator(allocator).setBufferDurationsMs(2000, 20000, 1000, 1000)
                .setTargetBufferBytes(C.LENGTH_UNSET).setPrioritizeTimeOverSizeThresholds(true);
        LoadControl loadControl = builder.createDefaultLoadControl();

        DefaultHttpDataSourceFactory dataSourceFactory =
                new DefaultHttpDataSourceFactory(userAgent);

        // Headers go on the factory's default request properties, so every HTTP request made by
        // either media source below carries them; a null map adds none.
        if (requestProperties != null) {
            HttpDataSource.RequestProperties factory = dataSourceFactory.getDefaultRequestProperties();
            for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                factory.set(entry.getKey(), entry.getValue());
            }
        }

        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector =
                new DefaultTrackSelector(trackSelectionFactory);

        MediaSource mediaSource;
        // The type is inferred from the URI, so only URLs that look like HLS playlists, such as a
        // path ending in .m3u8, take this branch; all others are read as a single progressive
        // file.
        if (Util.inferContentType(uri) == C.TYPE_HLS) {
            DefaultHlsExtractorFactory hlsExtractorFactory;
            if (isImageCycle) {
                // allow non-IDR keyframes, ignore the AAC stream, detect access units
                hlsExtractorFactory = new DefaultHlsExtractorFactory(11, true);
            } else {
                hlsExtractorFactory = new DefaultHlsExtractorFactory();
            }
            // Chunkless preparation lets the source prepare from the formats the playlist
            // declares, without first downloading media segments.
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                    .setAllowChunklessPreparation(true).createMediaSource(uri);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }

        // Tracks are chosen adaptively, so HLS variants can switch as measured bandwidth changes.
        player = new SimpleExoPlayer.Builder(vuMeApplication).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.setPlayWhenReady(true);
        player.addListener(listener);
        // Playback starts on its own once enough is buffered, because play-when-ready was set
        // before prepare.
        player.prepare(mediaSource);
    }

    /**
     * Returns 0 when no player exists; otherwise the player's value, which ExoPlayer reports as
     * C.TIME_UNSET while the duration is unknown.
     */
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public boolean isPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * The listener is detached only if it is the instance given to load. Afterwards the field is
     * null, so every call except getDuration and getPlayer throws NullPointerException until load
     * runs again.
     */
    public void release(Player.EventListener listener) {
        player.setPlayWhenReady(false);
        player.removeListener(listener);
        player.release();
        player = null;
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }
}
