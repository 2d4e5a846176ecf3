/*
 * Dispatches commands to subclass hooks: state 1 calls start, state 3 calls prepareEncoder and
 * arms frame intake, and state 2 disarms it before calling stop. onFrame reaches the encoder only
 * while intake is armed and an encoder exists. The EncoderListener callbacks do nothing here
 * except onStatus, which forwards codes to the CameraListener2.
 */
package b.e.a.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.encode.EncoderListener;
import app.video.core.listener.CameraListener2;

import java.nio.ByteBuffer;

/**
 * One stream session fed by the preview: commands come in as states (1 start, 2 stop, 3 take
 * frames) and events (11 audio on, 12 audio off); the preview renderer calls onFrame for every
 * frame drawn while the stream is attached, which goes through a VideoStreamEncoder.
 */
public abstract class StreamBase implements EncoderListener {
    protected CameraListener2 callback;
    protected VideoStreamEncoder encoder;
    protected volatile boolean audioMuted = false;
    private volatile boolean receivingFrames = false;

    protected StreamBase(CameraListener2 callback) {
        this.callback = callback;
    }

    public void onStateChanged(int state) {
        switch (state) {
            case 1:
                start();
                break;
            case 2:
                // Cleared before stop, so frames arriving during teardown are no longer sent to
                // the encoder.
                receivingFrames = false;
                stop();
                break;
            case 3:
                // A repeated state 3 while receiving does not build a new encoder; after a stop,
                // it does.
                if (!receivingFrames) {
                    receivingFrames = prepareEncoder();
                }
                break;
            default:
                break;
        }
    }

    public void onEvent(int event) {
        if (event == 11) {
            // Events other than 11 and 12 leave the flag as it is.
            audioMuted = false;
        } else if (event == 12) {
            audioMuted = true;
        }
    }

    /**
     * Encodes one frame, on the thread drawing the preview.
     */
    public void onFrame() {
        // A local copy, so a change to the field from another thread cannot slip in between the
        // check and the two calls.
        VideoStreamEncoder current = encoder;
        if (receivingFrames && current != null) {
            current.prepareSurface();
            current.signalFrame();
        }
    }

    /** Called for state 1. */
    protected void start() {
    }

    /** Called for state 3; returns whether frames can be taken. */
    protected boolean prepareEncoder() {
        encoder = new VideoStreamEncoder(this);
        return true;
    }

    /** Called for state 2. */
    protected abstract void stop();

    protected void notifyState(int state) {
        if (callback != null) {
            callback.onStateChanged(state);
        }
    }

    @Override
    public void onOutputFormatChanged(MediaFormat outputFormat) {
    }

    @Override
    public void onSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
    }

    @Override
    public void onStatus(int recodingStatus) {
        if (callback != null) {
            callback.onEvent(recodingStatus);
        }
    }
}
