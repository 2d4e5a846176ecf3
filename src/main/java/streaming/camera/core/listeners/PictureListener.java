/*
 * A single-method interface, so a lambda can stand in for it to receive the grabbed bitmap.
 */
package streaming.camera.core.listeners;

import android.graphics.Bitmap;

/**
 * Receives a frame grabbed from the preview (CameraPreviewView.takePicture).
 */
public interface PictureListener {
    void onThumbnailGenerated(Bitmap bitmap);
}
