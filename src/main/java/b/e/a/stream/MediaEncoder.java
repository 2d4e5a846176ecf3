/*
 * Shared fields for the stream encoders. The muxer is held weakly, so an encoder alone does not
 * keep it alive, and each subclass supplies its own bitrate change.
 */
package b.e.a.stream;

import android.media.MediaCodec;

import app.encode.EncoderListener;

import java.lang.ref.WeakReference;

/**
 * Base of the stream encoders: the codec, the listener its output goes to, and the muxer it may
 * have to wait for before writing.
 */
public abstract class MediaEncoder {
    protected MediaCodec codec;
    protected EncoderListener callback;
    protected WeakReference<MediaMuxerWrapper> muxerRef;
    protected long lastPresentationTimeUs = 0;

    protected abstract void setBitrate(int value);
}
