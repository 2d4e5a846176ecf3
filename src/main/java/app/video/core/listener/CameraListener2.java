/*
 * The callback a StreamBase reports through: session state codes go to onStateChanged and encoder
 * status codes go to onEvent.
 */
package app.video.core.listener;

/**
 * Hears a stream session: its state codes (3 connected, 4 ended, 5 network failure, 8 local video
 * finished...) and its encoder events (the EncoderListener status codes, 100 and up).
 */
public interface CameraListener2 {
    void onStateChanged(int state);

    void onEvent(int event);
}
