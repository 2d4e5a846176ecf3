/*
 * Declares the controls a camera preview exposes: reading its CameraParams, focus support and
 * focus lock, the auto-exposure value, the zoom crop area, and the listener.
 */
package app.encode;

import android.graphics.Rect;

import app.listener.CameraListener;
import b.e.a.camera.CameraParams;

/**
 * The camera a preview drives: its parameters, focus, exposure and zoom area, and the listener
 * that hears about errors, photos and focus states.
 */
public interface CameraPreview {
    CameraParams getSettings();

    boolean isFocusSupported();

    void setAutoExposureValue(int value);

    void setListener(CameraListener listener);

    void setLockFocusEnabled(boolean lockFocus);

    void setZoomArea(Rect crop);
}
