// Stand-in for the camera module's PreviewCaptureCallback (com.iris.androidvideocore, unpublished):
// the capture callback of the preview's repeating requests. It passes each result's autofocus and
// auto-exposure states to the CameraController, and keeps the focus point (the view's centre
// after a reset).
package com.iris.androidvideocore.components.view;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.DisplayMetrics;

import app.camera.CameraController;

public class PreviewCaptureCallback extends CameraCaptureSession.CaptureCallback {
    private CameraController controller;
    private final Point focusArea = new Point(-1, -1);

    public void setCameraController(CameraController controller) {
        this.controller = controller;
    }

    public Point getFocusArea() {
        return focusArea;
    }

    public void resetFocus(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        focusArea.set(metrics.widthPixels / 2, metrics.heightPixels / 2);
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        if (controller == null) {
            return;
        }
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        if (afState != null) {
            controller.onFocusStateChanged(afState, focusArea);
        }
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
        if (aeState != null) {
            controller.onAEStateChanged(aeState, result);
        }
    }
}
