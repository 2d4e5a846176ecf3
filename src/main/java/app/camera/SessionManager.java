/*
 * Owns the current stream session and attaches it to the preview renderer. An RTMP streamer is
 * created on a background thread, while a recording stream is created synchronously. stopSession
 * and onDestroy advance startToken so that a background start still pending is dropped. Sessions
 * receive state 1 after creation, 3 to become active and 2 on stop. For the streamer, state 3
 * comes back through SessionCallback, which calls resumeSession.
 */
package app.camera;

import android.os.AsyncTask;

import app.video.core.listener.CameraListener2;
import b.e.a.stream.RecordingStream;
import b.e.a.stream.RtmpStreamer;
import b.e.a.stream.StreamBase;
import app.video.core.view.render.PreviewRenderer;
import logging.core.Logger;

public class SessionManager {
    /**
     * Volatile because the background task assigns it while other threads read it.
     */
    private volatile StreamBase session = null;
    /**
     * Generation counter; each stop or destroy increments it to invalidate earlier async starts.
     */
    private int startToken = 0;
    private PreviewRenderer preview;
    private CameraListener2 callback;

    public SessionManager(CameraListener2 callback, PreviewRenderer preview) {
        this.preview = preview;
        this.callback = callback;
    }

    public void startSessionAsync(final String url) {
        // The streamer is created on a background thread; session is assigned there, so callers
        // may briefly still see null.
        final int token;
        synchronized (this) {
            // Example: the token is captured as 0, stopSession raises it to 1 before the task
            // runs, and the task sees the mismatch and returns without creating a streamer.
            token = startToken;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SessionManager.this) {
                    if (token != startToken) {
                        return;
                    }
                    // The SessionCallback wrapper routes the streamer's state 3 back to
                    // resumeSession.
                    session = new RtmpStreamer(preview.getVideoSource(), url, new SessionCallback(SessionManager.this, callback));

                    boolean value = SettingsQueries.isAdaptiveBitrateEnabled();
                    ((RtmpStreamer) session).setAdaptiveBitrate(value);

                    session.onStateChanged(1);
                }
            }
        });
    }

    /**
     * Not synchronized and requires a non-null session; SessionCallback calls it when the session
     * reports state 3.
     */
    public void resumeSession() {
        preview.setStream(session);
        session.onStateChanged(3);
    }

    public synchronized void stopSession() {
        Logger.debug("stopSession:");
        startToken++;

        preview.setStream(null);

        if (session != null) {
            session.onStateChanged(2);
            session = null;
        }
    }

    public void startSession(String url) {
        // Only creates a session when none exists. It passes the callback directly, so state 3
        // here does not go through resumeSession and the preview is attached explicitly.
        if (session == null) {
            session = new RecordingStream(url, callback);
            session.onStateChanged(3);
            preview.setStream(session);
        }
    }

    public void releaseCallback() {
        callback = null;
    }

    public void setRecordingActive(boolean value) {
        // Sends event 11 for true and 12 for false; does nothing without a session.
        if (session != null)
            session.onEvent(value ? 11 : 12);
    }

    /**
     * Unlike stopSession, it clears the preview's stream only when a session existed.
     */
    public synchronized void onDestroy() {
        Logger.debug("onDestroy stopSession:");
        startToken++;

        if (session != null) {
            session.onStateChanged(2);
            session = null;
            preview.setStream(null);
        }
    }
}
