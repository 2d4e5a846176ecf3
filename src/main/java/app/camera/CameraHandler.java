/*
 * Routes each message on the camera background looper to CameraController.handleCameraMessage,
 * then to the base Handler, so all camera control runs on that one thread.
 */
package app.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CameraHandler extends Handler {
    final CameraController controller;

    CameraHandler(CameraController controller, android.os.Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        controller.handleCameraMessage(msg);
        super.handleMessage(msg);
    }
}
