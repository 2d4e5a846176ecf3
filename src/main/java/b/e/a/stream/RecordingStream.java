/*
 * Implements the StreamBase hooks for a local file. prepareEncoder opens a one-track muxer before
 * creating the encoder, and the encoder's format change adds the track and starts the muxer.
 * Samples are written once a track exists. stop tears down the encoder and then the muxer, and
 * always reports state 8.
 */
package b.e.a.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.video.core.listener.CameraListener2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Records the preview to a local MP4 (H.264 through MediaCodec into MediaMuxer); when stopped it
 * reports state 8, the local video finished.
 */
public class RecordingStream extends StreamBase {
    private final String path;
    private MediaMuxerWrapper muxer;
    private int track = -1;

    public RecordingStream(String path, CameraListener2 callback) {
        super(callback);
        this.path = path;
    }

    @Override
    protected boolean prepareEncoder() {
        try {
            muxer = new MediaMuxerWrapper(path, 1);
        } catch (IOException | IllegalArgumentException e) {
            // Reported through onStatus as event 115. Returning false keeps receivingFrames off,
            // so onFrame does nothing.
            onStatus(115);
            return false;
        }
        super.prepareEncoder();
        encoder.muxerRef = new WeakReference<>(muxer);
        return true;
    }

    @Override
    public void onOutputFormatChanged(MediaFormat outputFormat) {
        track = muxer.addTrack(outputFormat);
        muxer.startWhenReady();
    }

    @Override
    public void onSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // Codec config buffers are skipped because their data already travels in the output format
        // handed to addTrack.
        if (track >= 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            muxer.writeSampleData(track, encodedData, bufferInfo);
        }
    }

    @Override
    protected void stop() {
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (IllegalStateException e) {
                onStatus(100);
            }
            muxer = null;
        }
        notifyState(8);
    }
}
