// Stand-in for the camera module's InputSurface (com.iris.androidvideocore, unpublished): the EGL
// surface over an encoder's input Surface. No EGL runs here, so making it current, drawing and
// swapping do nothing; release releases the Surface.
package com.iris.androidvideocore.components.view;

import android.view.Surface;

public class InputSurface {
    private Surface surface;

    public InputSurface(Surface surface) {
        this.surface = surface;
    }

    public void makeCurrent() {
    }

    public void drawFrame() {
    }

    public void swapBuffers(long presentationTimeNs) {
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
