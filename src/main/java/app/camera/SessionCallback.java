/*
 * Wraps a stream listener so that, on state 3, the owning SessionManager first attaches its
 * session to the preview, and every state and event is then forwarded to the delegate when one is
 * set.
 */
package app.camera;

import app.video.core.listener.CameraListener2;

class SessionCallback implements CameraListener2 {

    final SessionManager owner;
    final CameraListener2 delegate;

    SessionCallback(SessionManager owner, CameraListener2 delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public void onStateChanged(int state) {

        // state 3: attach the stream to the preview before passing the state on
        if (state == 3)
            owner.resumeSession();

        if (delegate != null)
            delegate.onStateChanged(state);
    }

    @Override
    public void onEvent(int event) {
        if (delegate != null)
            delegate.onEvent(event);
    }
}
