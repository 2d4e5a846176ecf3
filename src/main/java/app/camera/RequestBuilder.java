/*
 * Produces Camera2 capture requests from one preview builder that is reused and mutated by every
 * build method except buildStillRequest. initBuilder must run first. Values a build method sets
 * stay on the builder for later requests until another method overwrites them, for example the AE
 * lock or AE mode OFF. Every request passes through finishRequest, which builds it and logs its
 * integer and metering-region entries. Still captures get a fresh builder each time and copy only
 * the AF mode from the shared one.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.NonNull;

import b.e.a.camera.CameraParams;
import logging.core.Logger;

import java.util.List;

public class RequestBuilder {

    /**
     * Null until initBuilder runs; all the preview-style requests are built from this single
     * instance.
     */
    private CaptureRequest.Builder builder;

    /**
     * Manual-mode defaults used until setManualValues is called. Camera2 gives exposure time and
     * frame duration in nanoseconds, so 33000000 is 33 ms per frame, about 30 frames per second.
     */
    private long exposureTime = 107361380L;
    private int sensitivity = 4000;
    private int exposureCompensation = 0;
    private long frameDuration = 33000000;


    /**
     * Flash torch and stabilization are set only when their stored flags are on. Turning a flag
     * off does not clear a value an earlier request left on the shared builder.
     */
    private void applySettings(CameraParams params) {
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, params.getZoomLevel());
        builder.set(CaptureRequest.SCALER_CROP_REGION, params.getCropRegion());

        if (SettingsStore.getInstance().isFlashOn()) {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        }

        if (SettingsStore.getInstance().isVideoStabilization()) {
            builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
        }
    }

    /**
     * Creates the shared builder from the preview template with the given surface as its target.
     * This must precede every build method except buildStillRequest.
     */
    public void initBuilder(@NonNull CameraDevice device, Surface surface) throws CameraAccessException {
        builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        builder.addTarget(surface);
    }

    /**
     * Each block runs only when params reports AE or AF region support, and both use
     * params.getMeteringRegions(). The triggers left on the builder carry into later requests
     * until buildFocusRequest resets the AF trigger.
     */
    public CaptureRequest buildMeteringRequest(CameraParams params) {
        if (params.isAeRegionsSupported()) {
            MeteringRectangle[] meteringRegions = params.getMeteringRegions();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);

            builder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRegions);
            builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        }

        if (params.isAfRegionsSupported()) {
            final MeteringRectangle[] meteringRegions = params.getMeteringRegions();
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRegions);
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        }

        return finishRequest(builder);
    }

    public CaptureRequest buildFocusRequest(CameraParams params) {
        // Resets the AF trigger so a START left by buildMeteringRequest is not carried into this
        // request.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

        applySettings(params);
        return finishRequest(builder);
    }

    public CaptureRequest buildLockRequest(CameraParams params, boolean value) {
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

        applySettings(params);
        // Set after applySettings, and it stays on the shared builder, so later preview requests
        // keep the lock until another lock request changes it.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, value);

        return finishRequest(builder);
    }

    public CaptureRequest buildPreviewRequest(CameraParams params) {
        // Returns AF to continuous mode and AE to on, undoing AUTO from a lock request or OFF from
        // a manual request.
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

        applySettings(params);
        return finishRequest(builder);
    }

    // Builds the request and logs its integer and metering-region values.
    private CaptureRequest finishRequest(CaptureRequest.Builder builder) {
        CaptureRequest request = builder.build();

        // Only Integer and MeteringRectangle[] values are logged; others, such as Long exposure
        // times, are skipped.
        List<CaptureRequest.Key<?>> keys = request.getKeys();
        String keyString = "";

        for(int i = 0; i < keys.size(); i++) {
            CaptureRequest.Key key = keys.get(i);
            Object value = request.get(key);

            if (value instanceof Integer)
                keyString = keyString + " " + key.toString() + " " + (Integer) value + System.lineSeparator();
            else if (value instanceof MeteringRectangle[]){

                // Logs just the first rectangle; an empty region array would throw here.
                final MeteringRectangle r = ((MeteringRectangle[])value)[0];

                keyString = keyString + " " + key.toString() + ": " + r.toString() + System.lineSeparator();
            }
        }

        Logger.debug("Request:%s", keyString);

        return request;
    }

    /**
     * Only stores the values; they take effect at the next buildManualRequest.
     */
    public void setManualValues(long exposureTime, int sensitivity, int exposureCompensation, long frameDuration) {
        this.exposureTime = exposureTime;
        this.sensitivity = sensitivity;
        this.exposureCompensation = exposureCompensation;
        this.frameDuration = frameDuration;
    }

    public CaptureRequest buildManualRequest() {
        Logger.debug("Event: buildManualRequest MANUAL AE mode. Values= %d %d %d %d",
                exposureTime, exposureCompensation, sensitivity, frameDuration);

        // Turning AE off makes the sensor values below apply. The OFF mode stays on the shared
        // builder until a preview or lock request sets AE back on.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
        builder.set(CaptureRequest.SENSOR_SENSITIVITY, sensitivity);
        builder.set(CaptureRequest.SENSOR_FRAME_DURATION, frameDuration);

        return finishRequest(builder);
    }

    public CaptureRequest buildStillRequest(@NonNull CameraDevice device, Surface surface, CameraParams params) throws CameraAccessException {
        // A new builder per call keeps still-capture settings off the shared preview builder.
        CaptureRequest.Builder stillBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        stillBuilder.addTarget(surface);

        // Copies the AF mode from the shared builder, so initBuilder must already have run.
        stillBuilder.set(CaptureRequest.CONTROL_AF_MODE, builder.get(CaptureRequest.CONTROL_AF_MODE));
        stillBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, params.getZoomLevel());
        stillBuilder.set(CaptureRequest.SCALER_CROP_REGION, params.getCropRegion());
        stillBuilder.set(CaptureRequest.JPEG_ORIENTATION, params.getDisplayOrientation());
        stillBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) 95);

        return finishRequest(stillBuilder);
    }
}
