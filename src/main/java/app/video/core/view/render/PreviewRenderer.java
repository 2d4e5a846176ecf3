/*
 * Ties the camera2 controller to a stream. startPreview starts the controller's background thread
 * and opens the camera on the given texture. Each drawn frame is then passed through onFrame to
 * whichever StreamBase is attached at that moment. The inner Camera and Capabilities classes give
 * controls a narrow view: setZoom feeds the controller's auto-exposure value, and Capabilities
 * reads its values for the camera id currently held by SettingsStore. The stream and the preview
 * flag are volatile, so a change made on another thread is seen by the drawing thread.
 */
package app.video.core.view.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;

import app.camera.CameraController;
import app.camera.SettingsStore;
import app.listener.CameraListener;
import b.e.a.stream.StreamBase;

import com.iris.androidvideocore.components.view.PreviewCaptureCallback;

/**
 * Renders the camera preview: owns the camera2 controller that fills the preview texture and hands
 * every preview frame to the attached stream. The GL filter pass of the camera module is not here,
 * so the chosen filter key is only kept.
 */
public class PreviewRenderer {
    private final Context context;
    private final CameraController controller;
    /**
     * Created once per renderer, so every getCamera call returns the same object and the same
     * recording flag.
     */
    private final Camera camera = new Camera();
    private volatile StreamBase stream;
    private volatile boolean previewActive = false;
    private String filter;

    public PreviewRenderer(Context context, PreviewCaptureCallback captureCallback) {
        this.context = context;
        // The capture callback goes straight to the controller; the renderer never calls it
        // itself.
        this.controller = new CameraController(context, captureCallback);
    }

    public void setCameraListener(CameraListener listener) {
        controller.setListener(listener);
    }

    /** Opens the camera onto the preview texture. */
    public void startPreview(SurfaceTexture texture) {
        controller.startBackgroundThread();
        controller.openCamera(texture);
        // Set after the open call and cleared in stopPreview before the thread stops, so
        // isPreviewActive is already false for the whole shutdown.
        previewActive = true;
    }

    public void stopPreview() {
        previewActive = false;
        controller.stopBackgroundThread();
    }

    public void resetFocus() {
        controller.resetFocusState();
    }

    /** Called for every preview frame drawn. */
    public void onFrame() {
        // Copied to a local so that a concurrent setStream(null) between the check and the call
        // cannot lead to a null dereference.
        StreamBase current = stream;
        if (current != null) {
            current.onFrame();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /** The renderer is the source of the stream's frames. */
    public PreviewRenderer getVideoSource() {
        return this;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setStream(StreamBase stream) {
        this.stream = stream;
    }

    public void switchCamera() {
        // Makes two calls, the camera change and then a full camera restart request, whereas
        // updateFlash only restarts the preview session.
        controller.changeCamera();
        controller.requestCameraRestart();
    }

    /** Rebuilds the preview session so the stored flash setting is applied. */
    public void updateFlash() {
        controller.requestPreviewSessionRestart();
    }

    /**
     * The camera as the controls see it; its "zoom" is the exposure compensation step, as in the
     * requests (CameraParams' zoom level).
     */
    public class Camera {
        private volatile boolean recording = false;

        public boolean isRecording() {
            return recording;
        }

        /** Toggles recording: the view's record toggle calls this for start and stop. */
        public void startRecording() {
            recording = !recording;
        }

        public void setZoom(int index) {
            // The index is passed unchanged as the auto-exposure value; its usable span is what
            // Capabilities.getZoomRange reports.
            controller.setAutoExposureValue(index);
        }

        public Capabilities getCapabilities() {
            // Returns a fresh Capabilities on each call; it holds no state and reads the
            // characteristics again on every query.
            return new Capabilities();
        }
    }

    public class Capabilities {
        public Range<Integer> getZoomRange() {
            CameraCharacteristics c = characteristics();
            Range<Integer> range = c != null ? c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE) : null;
            // Falls back to the range 0..0 when the camera or the key is unavailable, so callers
            // always get a non-null range.
            return range != null ? range : new Range<>(0, 0);
        }

        public boolean hasFlash() {
            CameraCharacteristics c = characteristics();
            Boolean flash = c != null ? c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) : null;
            // A null value for the key counts as no flash.
            return flash != null && flash;
        }

        private CameraCharacteristics characteristics() {
            try {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // Looks up whichever camera id SettingsStore holds now, so results follow a camera
                // switch. Both caught exceptions become null, which the two getters turn into
                // their defaults.
                return manager.getCameraCharacteristics(SettingsStore.getInstance().getCameraId());
            } catch (CameraAccessException | IllegalArgumentException e) {
                return null; // no such camera
            }
        }
    }
}
