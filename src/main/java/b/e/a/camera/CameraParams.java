/*
 * Holds the capabilities and request inputs for one camera2 device. selectCameras scans every id
 * for the first front lens and the first other lens, reconciles the stored camera id with them,
 * and then calls configure. configure reads the sensor array, flash, hardware level, region
 * support and orientation, picks the preview and photo sizes, and recentres metering. The crop
 * region, the metering regions and the zoom level are plain mutable fields that callers read and
 * set between requests, with no synchronisation here.
 */
package b.e.a.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import app.camera.SettingsStore;
import app.video.codec.ImageConverter;

/**
 * What the chosen camera2 device offers (ids, sizes, flash, hardware level, metering) and the
 * values the requests are built from (crop region, metering regions, exposure compensation, kept
 * as the "zoom level").
 */
public class CameraParams {
    private String backCameraId;
    private String frontCameraId;
    /**
     * These defaults (1280x720 sizes with a matching sensor and crop rectangle) apply until
     * configure runs, so the constructor's computeMeteringRegions has an area to work on.
     */
    private Size previewSize = new Size(1280, 720);
    private Size photoSize = new Size(1280, 720);
    private Rect sensorArea = new Rect(0, 0, 1280, 720);
    private Rect cropRegion = new Rect(0, 0, 1280, 720);
    private MeteringRectangle[] meteringRegions;
    private int zoomLevel = 0;
    private int displayOrientation = 0;
    private boolean flashAvailable;
    private boolean fullHardwareSupport;
    private boolean afRegionsSupported;
    private boolean aeRegionsSupported;

    public CameraParams() {
        // Gives meteringRegions a value from the start, so its getter never returns null.
        computeMeteringRegions();
    }

    /**
     * Finds the back and front cameras and configures the stored camera, or the back one (else the
     * first) when none is stored yet.
     */
    public void selectCameras(Context context) throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            // Any lens not facing front (back, external, or with no facing reported) is a
            // candidate for the back id; only the first of each kind is kept.
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraMetadata.LENS_FACING_FRONT) {
                if (frontCameraId == null) frontCameraId = id;
            } else if (backCameraId == null) {
                backCameraId = id;
            }
        }
        // With a single lens, both ids point at it; for example, a lone front camera also becomes
        // the back id.
        if (backCameraId == null) backCameraId = frontCameraId;
        if (frontCameraId == null) frontCameraId = backCameraId;
        // With no cameras at all, nothing is configured and both ids stay null.
        if (backCameraId == null) return;

        String stored = SettingsStore.getInstance().getCameraId();
        // A stored id that matches neither lens is replaced by the back id, and that id is written
        // back to the store.
        if (!stored.equals(backCameraId) && !stored.equals(frontCameraId)) {
            SettingsStore.getInstance().setCameraId(backCameraId);
            stored = backCameraId;
        }
        configure(stored, context);
    }

    public void configure(String cameraId, Context context) throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics c = manager.getCameraCharacteristics(cameraId);

        Rect active = c.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active != null) sensorArea = active;
        // The crop restarts as the full active array, so any earlier zoom crop is dropped on every
        // configure.
        cropRegion = new Rect(sensorArea);
        Boolean flash = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        flashAvailable = flash != null && flash;
        Integer level = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // Only LEVEL_FULL counts; every other reported level, or none, reads as false.
        fullHardwareSupport = level != null && level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
        Integer afRegions = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        // A maximum of zero regions means AF regions cannot be set, so the flag stays false.
        afRegionsSupported = afRegions != null && afRegions > 0;
        Integer aeRegions = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        aeRegionsSupported = aeRegions != null && aeRegions > 0;
        Integer orientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // The sensor orientation in degrees, or 0 when the key is absent.
        displayOrientation = orientation != null ? orientation : 0;

        Size video = SettingsStore.getInstance().getVideoSize();
        StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] previews = map != null ? map.getOutputSizes(SurfaceTexture.class) : null;
        // Without a stream configuration map or any SurfaceTexture sizes, the stored video size is
        // used as is. Otherwise the offered sizes, the video width and height, and the video size
        // go to ImageConverter.chooseSize.
        previewSize = previews != null && previews.length > 0
                ? ImageConverter.chooseSize(previews, video.getWidth(), video.getHeight(), video) : video;
        Size[] photos = map != null ? map.getOutputSizes(ImageFormat.JPEG) : null;
        // The photo size starts at the preview size and rises to the largest JPEG size by pixel
        // count. Only a strictly larger area replaces it, so ties keep the earlier size, and the
        // products are taken as long so they cannot overflow int.
        photoSize = previewSize;
        if (photos != null) {
            for (Size s : photos) {
                if ((long) s.getWidth() * s.getHeight() > (long) photoSize.getWidth() * photoSize.getHeight()) photoSize = s;
            }
        }
        // Runs after the crop reset above, so metering centres on the new full array.
        computeMeteringRegions();
    }

    /**
     * Resets metering to the centre of the crop region.
     */
    public void computeMeteringRegions() {
        // Taking a quarter of the width and height on each side of the centre gives a box half the
        // crop's size. For example, a 1280x720 crop centred at (640,360) gives
        // (320,180)-(960,540).
        int w = cropRegion.width() / 4, h = cropRegion.height() / 4;
        Rect centre = new Rect(cropRegion.centerX() - w, cropRegion.centerY() - h, cropRegion.centerX() + w, cropRegion.centerY() + h);
        // A single region at half the maximum weight.
        meteringRegions = new MeteringRectangle[] { new MeteringRectangle(centre, MeteringRectangle.METERING_WEIGHT_MAX / 2) };
    }

    public String getBackCameraId() {
        return backCameraId;
    }

    public String getFrontCameraId() {
        return frontCameraId;
    }

    public Rect getCropRegion() {
        return cropRegion;
    }

    public void setCropRegion(Rect cropRegion) {
        // Stored as given, not copied. Metering keeps its old centre until computeMeteringRegions
        // is called again.
        this.cropRegion = cropRegion;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public MeteringRectangle[] getMeteringRegions() {
        return meteringRegions;
    }

    public void setMeteringRegions(MeteringRectangle[] meteringRegions) {
        this.meteringRegions = meteringRegions;
    }

    public Size getPhotoSize() {
        return photoSize;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * This level is the exposure compensation step rather than an optical zoom, and the value is
     * stored unchecked.
     */
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public boolean isAeRegionsSupported() {
        return aeRegionsSupported;
    }

    public boolean isAfRegionsSupported() {
        return afRegionsSupported;
    }

    public boolean isFlashAvailable() {
        return flashAvailable;
    }

    public boolean isFullHardwareSupport() {
        return fullHardwareSupport;
    }
}
