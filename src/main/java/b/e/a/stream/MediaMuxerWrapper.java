/*
 * Wraps MediaMuxer so several writers can share it under the object's lock. Tracks are counted as
 * they are added, startWhenReady starts the muxer once the count reaches the expected number, and
 * writes before that point are dropped. stop releases the muxer whether or not it ran, so a
 * wrapper serves one file only.
 */
package b.e.a.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An MP4 file written through MediaMuxer; it starts once all expected tracks are added, and
 * writers waiting on it are woken then.
 */
public class MediaMuxerWrapper {
    private final MediaMuxer muxer;
    private final int expectedTracks;
    private int addedTracks = 0;
    private boolean started = false;

    public MediaMuxerWrapper(String path, int expectedTracks) throws IOException {
        this.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.expectedTracks = expectedTracks;
    }

    public synchronized int addTrack(MediaFormat format) {
        addedTracks++;
        return muxer.addTrack(format);
    }

    /**
     * Starts the muxer when every expected track is in; returns whether it is started.
     */
    public synchronized boolean startWhenReady() {
        if (!started && addedTracks >= expectedTracks) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return started;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that arrive before the start are discarded, not queued.
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }

    /**
     * Stops (when started) and releases the muxer; returns whether anything was written.
     */
    public synchronized boolean stop() {
        boolean wasStarted = started;
        if (started) {
            muxer.stop();
            started = false;
        }
        // Release happens even when the muxer never started, for example if the expected tracks
        // never arrived; the result is then false.
        muxer.release();
        return wasStarted;
    }
}
