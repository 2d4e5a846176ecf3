/*
 * Callback contract from the camera and its preview to the screen. Each event arrives through its
 * own method, and focus states come as int codes together with the point they concern.
 */
package app.listener;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Hears the camera and its preview: an error code (CameraErrorHandler's codes), a still photo, a
 * focus state change (the StreamView handler's codes 0 to 6) with the focus point, the preview
 * pausing, resuming and stopping, a tap on it, its zoom, and the return from the mini preview.
 */
public interface CameraListener {
    void onError(int errorCode);

    void onPictureTaken(Bitmap bitmap);

    void onPreviewStateChanged(int previewState, Point focusArea);

    void onPreviewPaused();

    void onPreviewResumed();

    void onPreviewStopped();

    void onScreenTapped();

    void onZoomChanged(float newZoom);

    void onReturnToStream();
}
