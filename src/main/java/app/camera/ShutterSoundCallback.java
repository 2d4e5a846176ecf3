/*
 * Plays the camera shutter click once a still capture completes, but only when the ringer is in
 * normal mode, so silent and vibrate modes stay quiet. It reaches the audio service through the
 * controller's context.
 */
package app.camera;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioManager;
import android.media.MediaActionSound;

import androidx.annotation.NonNull;

class ShutterSoundCallback extends CameraCaptureSession.CaptureCallback {
    final CameraController controller;

    ShutterSoundCallback(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                   @NonNull CaptureRequest request,
                                   @NonNull TotalCaptureResult result) {
        AudioManager audio = (AudioManager) controller.context.getSystemService(Context.AUDIO_SERVICE);
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            MediaActionSound sound = new MediaActionSound();
            sound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }
}
