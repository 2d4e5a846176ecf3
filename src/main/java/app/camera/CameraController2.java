/*
 * Exposes flash, filter, zoom, camera switching and recording controls for a camera preview view
 * by delegating to its renderer and camera. Flash and filter choices are first persisted in the
 * shared SettingsStore and then pushed to the renderer. Only the flash and filter setters,
 * hasFlash and isPreviewActive tolerate a missing renderer. The remaining methods require a
 * renderer to exist.
 */
package app.camera;

import android.util.Range;

import app.video.core.view.render.PreviewRenderer;
import com.iris.androidvideocore.components.view.CameraPreviewView;

public class CameraController2 {

    private final PreviewRenderer preview;
    private final FilterList filterList;


    public CameraController2(CameraPreviewView cameraPreviewView) {
        this.preview = cameraPreviewView.getPreviewRenderer();
        this.filterList = new FilterList(cameraPreviewView.getContext().getResources());
    }

    /**
     * Persists the flag before asking the renderer to update. RequestBuilder reads this stored
     * flag whenever it applies settings to a request. Returns false and stores nothing when there
     * is no renderer.
     */
    public boolean setFlashEnabled(boolean value) {
        if (preview != null) {
            SettingsStore.getInstance().setFlash(value);
            preview.updateFlash();
            return true;
        }
        return false;
    }

    /**
     * The index is mapped to a key through FilterList. An index at or past the end yields an empty
     * key, which is still stored and applied. A negative index throws.
     */
    public boolean setFilter(int filterIndex) {
        if (preview != null) {

            final String filter = filterList.getFilterKey(filterIndex);
            SettingsStore.getInstance().setFilterWord(filter);
            preview.setFilter(filterList.getFilterKey(filterIndex));
            return true;
        }
        return false;
    }

    /**
     * Reads the stored preference, not the hardware, so it works even without a renderer.
     */
    public boolean isFlashEnabled() {
        return SettingsStore.getInstance().isFlashOn();
    }

    public boolean hasFlash() {
        return preview != null && preview.getCamera().getCapabilities().hasFlash();
    }

    public boolean isRecording() {
        return preview.getCamera().isRecording();
    }

    public void startRecording() {
        preview.getCamera().startRecording();
    }

    public boolean isPreviewActive() {
        if (preview != null)
            return preview.isPreviewActive();

        return false;
    }

    public void switchCamera() {
        preview.switchCamera();
    }

    /**
     * Always reports true; the camera call's outcome is not checked.
     */
    public boolean setZoom(int index) {
        preview.getCamera().setZoom(index);
        return true;
    }

    public Range<Integer> getZoomRange() {
        final Range<Integer> range = preview.getCamera().getCapabilities().getZoomRange();
        return range;
    }
}
