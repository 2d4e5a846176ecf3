/*
 * Runs a camera2 device for a preview surface and still photos. Most public methods post a message
 * code to a background HandlerThread. handleCameraMessage then builds the repeating or still
 * request on that thread through RequestBuilder and the shared settings. Opening and closing the
 * device are gated by a one-permit semaphore, which the device callbacks release. Session use is
 * gated by captureLock and focusLock; most handlers take them with tryLock, so a message that
 * finds either lock busy is dropped rather than queued. Focus and exposure results, fed into
 * onFocusStateChanged and onAEStateChanged, drive the tap-to-focus sequence: lock request,
 * metering, then a manual request built from the saved exposure values. startBackgroundThread must
 * run before openCamera, because openCamera does nothing while there is no handler.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.listener.CameraListener;
import b.e.a.camera.CameraParams;
import b.e.a.camera.IntHolder;
import app.video.codec.ImageConverter;
import app.encode.CameraPreview;
import com.iris.androidvideocore.components.view.PreviewCaptureCallback;
import logging.core.Logger;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CameraController implements CameraPreview {

    /**
     * A {@link Semaphore} guarding opening and closing of the camera.
     */
    private Semaphore cameraLock = new Semaphore(1);
    /**
     * A {@link Handler} for running tasks on the background thread.
     */
    private Handler backgroundHandler;
    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private HandlerThread backgroundThread;
    /**
     * Session state: no configured capture session.
     */
    private static final int STATE_IDLE = 0;
    /*
     * Session state: Showing camera preview.
     */
    private static final int STATE_PREVIEW = 1;

    // Messages handled on the background thread.
    static final int CAMERA_CONTROL_TO_FOCUS = 1;
    /**
     * Each code is a Message.what value that handleCameraMessage switches on; a code with no case
     * there is ignored.
     */
    static final int CAMERA_CONTROL_APPLY_CROP_REGION = 2;
    static final int CAMERA_CONTROL_REFOCUS = 3;
    static final int CAMERA_CONTROL_RESTART_CAMERA = 5;
    static final int CAMERA_CONTROL_TAKE_PHOTO = 6;
    static final int CAMERA_CONTROL_APPLY_CAPTURE_MODE = 7;
    static final int CAMERA_CONTROL_START_VIDEO = 9;

    // Camera states.
    private static final int SESSION_CLOSE = -1;
    /**
     * cameraState holds this value from openCamera until onOpened; restart and refocus messages
     * are skipped while it is set.
     */
    private static final int SESSION_PENDING = 0;
    private static final int SESSION_OPEN = 1;

    // Preview states reported to the listener.
    private static final int FOCUS_SCANNING = 0;
    /**
     * These values go to listener.onPreviewStateChanged only through notifyPreviewState, so they
     * are reported only in tap-to-focus mode.
     */
    private static final int PENDING_AE_AF_LOCK = 1;
    private static final int FOCUS_INACTIVE = 2;
    private static final int FOCUS_FAILED = 3;
    private static final int FOCUS_LOCKED = 4;
    private static final int FOCUS_RESET = 5;
    private static final int FOCUS_RESET_DONE = 6;

    // Preview modes.
    private static final int MODE_CONTINUOUS = 1;
    /**
     * These are the values stored in captureMode. Tap-to-focus mode enables preview-state reports
     * and lets a sensor change return the preview to continuous mode.
     */
    private static final int MODE_TAP_TO_FOCUS = 2;

    // Error codes reported to the listener.
    private static final int ERROR_SECURITY_EXCEPTION = 0;
    private static final int ERROR_CAMERA_ACCESS_EXCEPTION = 1;
    private static final int ERROR_ILLEGAL_ARGUMENT_EXCEPTION = 2;
    /**
     * This code is also reported when the device, session, request builder or image reader is
     * missing. ERROR_ILLEGAL_ARGUMENT_EXCEPTION is also used for an IllegalStateException.
     */
    private static final int ERROR_INTERRUPTED_EXCEPTION = 3;
    private static final int ERROR_CONFIGURATION = 4;
    private static final int ERROR_CAMERA_DEVICE = 5;
    private static final int ERROR_ILLEGAL_ARG = 6;

    /**
     * A {@link CameraCaptureSession } for camera preview.
     */
    private CameraCaptureSession captureSession;
    /**
     * A reference to the opened {@link CameraDevice}.
     */
    @Nullable
    private CameraDevice cameraDevice;
    /**
     * Current session state
     */
    private int sessionState = STATE_IDLE;
    /**
     * Builds the capture requests for the session.
     */
    private RequestBuilder requestBuilder;
    /**
     * An {@link ImageReader} for still pictures taken with the camera.
     */
    private ImageReader imageReader;
    /**
     * Set by setSurfaceTexture or openCamera. The restart message reuses it, and
     * createPreviewSession sizes its buffer to the preview size.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Holds the selected cameras, preview and photo sizes, metering and crop regions. Every
     * request builder call reads it, so a change takes effect at the next request.
     */
    private CameraParams settings = new CameraParams();
    /**
     * A {@link Lock} held while a repeating request is sent.
     */
    private final Lock focusLock = new ReentrantLock(true);
    /**
     * A {@link Lock} guarding the capture session while it is created, closed or used.
     */
    private final ReentrantLock captureLock = new ReentrantLock(true);
    /**
     * Set on each tap by startTapFocus and cleared by resetFocusState. It decides whether the lock
     * request also locks exposure, and whether a locked AE result leads on to the manual request.
     */
    private boolean aeLockEnabled = false;
    /**
     * While either lock flag is set, onSensorChanged does not switch the preview back to
     * continuous mode.
     */
    private boolean lockFocusEnabled = false;

    /**
     * Also passed as the capture callback of every repeating request, and supplies the focus area
     * that goes with each preview-state report.
     */
    private PreviewCaptureCallback previewView;
    /**
     * Written from device callbacks on the background thread and read from caller threads, hence
     * volatile; it holds one of the SESSION_* values.
     */
    public volatile int cameraState = SESSION_CLOSE;
    /**
     * Last AF state seen by onFocusStateChanged; while it shows a scan, sensor changes are
     * ignored.
     */
    private int afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;

    /**
     * Set when focus settles during preview. onAEStateChanged consumes it on the first AE locked
     * result that follows, so exposure values are saved once per focus.
     */
    private boolean pendingExposureSave = false;

    /**
     * The listener is still null at this point, so a failure while selecting cameras is only
     * logged.
     */
    public CameraController(Context c, PreviewCaptureCallback textureView) {
        context = c;
        previewView = textureView;
        previewView.setCameraController(this);

        try {
            settings.selectCameras(this.context);
        } catch (CameraAccessException e) {
            reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
        } catch (IllegalArgumentException e) {
            reportError(ERROR_ILLEGAL_ARGUMENT_EXCEPTION);
        } catch (SecurityException e) {
            reportError(ERROR_SECURITY_EXCEPTION);
        }
    }

    /**
     * Switched to MODE_TAP_TO_FOCUS after the lock request in the focus message, and back to
     * MODE_CONTINUOUS by the capture-mode message.
     */
    private IntHolder captureMode = new IntHolder();

    /**
     * Package-private so ShutterSoundCallback can reach the audio service. The take-photo message
     * also casts it to Activity.
     */
    Context context;

    /**
     * Posts the crop-region message, which re-sends the focus request built from the current
     * settings. Focus results, zoom changes and crop changes all call this.
     */
    private void requestPreviewUpdate() {

        Logger.debug("Event: sendUpdateRequest");
        if (backgroundHandler != null) {
            backgroundHandler.sendEmptyMessage(CAMERA_CONTROL_APPLY_CROP_REGION);
        }
    }

    /**
     * Returns the preview to continuous mode when the device moves, but only without full hardware
     * support, only while AF is not scanning and no focus or AE lock is held, and only in
     * tap-to-focus mode.
     */
    public void onSensorChanged() {
        Logger.debug("Event: sensor onSensorChangedEvent");
        if (!settings.isFullHardwareSupport()) {
            if ((afState != CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN && afState != CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN)
                && !lockFocusEnabled
                && !aeLockEnabled) {
                Logger.debug("Event: sendSensorChangedEvent curMode=%s", captureMode.getValue());
                if (captureMode.getValue() == MODE_TAP_TO_FOCUS) {
                    if (backgroundHandler != null) {
                        backgroundHandler.sendEmptyMessage(CAMERA_CONTROL_APPLY_CAPTURE_MODE);
                    }
                }
            }
        }
    }

    /**
     * Requests closing and reopening the camera.
     */
    public void requestCameraRestart() {
        if (backgroundHandler != null) {
            backgroundHandler.sendEmptyMessage(CAMERA_CONTROL_RESTART_CAMERA);
        }
    }

    /**
     * Requests a new preview session.
     */
    public void requestPreviewSessionRestart() {
        // The REFOCUS code rebuilds the whole capture session at the current preview size. It does
        // not just re-trigger focus.
        if (backgroundHandler != null) {
            backgroundHandler.sendEmptyMessage(CAMERA_CONTROL_REFOCUS);
        }
    }

    /**
     * Only without full hardware support: clears the AE lock and wraps the view reset between
     * FOCUS_RESET and FOCUS_RESET_DONE, so the listener sees both the start and the end.
     */
    public void resetFocusState() {
        Logger.debug("Event: resetFocusState");
        if (!settings.isFullHardwareSupport()) {
            if (aeLockEnabled) {
                aeLockEnabled = false;
            }
            notifyPreviewState(FOCUS_RESET);
            resetPreviewView();
            notifyPreviewState(FOCUS_RESET_DONE);
        }
    }

    /**
     * Clears the view's focus indicator, then recomputes the metering regions in settings so the
     * next request no longer carries the tapped area.
     */
    public void resetPreviewView() {
        previewView.resetFocus(context);
        settings.computeMeteringRegions();
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    public void startBackgroundThread() {
        Logger.debug("Event: startBackgroundThread");
        backgroundThread = new HandlerThread("CameraCaptureThread");
        backgroundThread.start();
        // Every message on this looper is routed to handleCameraMessage, so all camera requests
        // run serially on one thread.
        backgroundHandler = new CameraHandler(this, backgroundThread.getLooper());
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    public void stopBackgroundThread() {
        // The session and device are closed while the looper still runs, because their callbacks
        // were registered on backgroundHandler.
        this.closeCamera();

        Logger.debug("Event: stopBackgroundThread");
        if (backgroundThread != null) {
            // quitSafely lets messages already due run before the looper ends. The fields are
            // cleared only after join returns; if join is interrupted they keep their values.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                reportError(ERROR_INTERRUPTED_EXCEPTION);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CameraParams getSettings() {
        return settings;
    }

    public synchronized boolean isCameraOpen() {
        return cameraState == SESSION_OPEN;
    }

    /**
     * @return Is Focus supported
     */
    @Override
    public boolean isFocusSupported() {
        return settings.isFlashAvailable();
    }

    public void takePhoto() {
        Logger.debug("Event: make photo");
        if (backgroundHandler != null) {
            backgroundHandler.sendEmptyMessage(CAMERA_CONTROL_TAKE_PHOTO);
        }
    }

    /**
     * The same mode check covers every caller, so in continuous mode nothing reaches the listener.
     */
    private void notifyPreviewState(int previewState) {
        // only reported in tap-to-focus mode
        if (listener != null && captureMode.getValue() == MODE_TAP_TO_FOCUS) {
            listener.onPreviewStateChanged(previewState, previewView.getFocusArea());
        }
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        surfaceTexture = texture;
    }

    /**
     * @param errorCode Callback report error to the listener
     */
    private void reportError(int errorCode) {
        Logger.debug("Event: ExceptionCode: %d", errorCode);
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    /**
     * Runs on the background looper. Cases that send a repeating request first require a session
     * in STATE_PREVIEW, then try both locks. A message that cannot get a lock is dropped, and only
     * a lock taken here is released in finally.
     */
    void handleCameraMessage(Message msg) {
        switch (msg.what) {
            case CAMERA_CONTROL_TO_FOCUS:
                // Reports locked or reset according to the tap's AE flag before any request is
                // sent.
                if (listener != null && settings.isAfRegionsSupported()) {
                    notifyPreviewState(aeLockEnabled ? FOCUS_LOCKED : FOCUS_RESET);
                }

                // focusLock.tryLock comes last in the condition, so the lock is taken only once
                // the session is known to be ready.
                if (captureSession != null && sessionState == STATE_PREVIEW && focusLock.tryLock()) {
                    try {
                        if (captureLock.tryLock()) {
                            // A tap in continuous mode sends two requests: the lock request, then
                            // the metering request, which replaces it as the repeating request. A
                            // tap while already in tap-to-focus mode sends only the metering
                            // request.
                            if (captureMode.getValue() == MODE_CONTINUOUS) {
                                // focus and exposure are locked first with an AF request
                                Logger.debug("Event:PREVIEW_TAP_TO_FOCUS setRepeatingRequest AF Request");
                                captureSession.setRepeatingRequest(requestBuilder.buildLockRequest(settings, aeLockEnabled), previewView, backgroundHandler);
                                // after the lock request the preview stays in tap-to-focus mode
                                captureMode.setValue(MODE_TAP_TO_FOCUS);
                            }
                            Logger.debug("Event:startManualFocusAndTriggerAF setRepeatingRequest AF Request (preview mode=%d)", captureMode.getValue());
                            captureSession.setRepeatingRequest(requestBuilder.buildMeteringRequest(settings), previewView, backgroundHandler);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (CameraAccessException e) {
                        this.reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
                    } catch (IllegalMonitorStateException e) {
                        Logger.error(e);
                    } finally {
                        // focusLock is always held here; captureLock is unlocked only when this
                        // thread holds it, since captureLock.tryLock may have failed.
                        focusLock.unlock();
                        if (captureLock.isHeldByCurrentThread()) { captureLock.unlock(); }
                    }
                }
                break;
            case CAMERA_CONTROL_RESTART_CAMERA: {
                // Skipped while an open is pending, so a device that is still opening is not
                // closed under it.
                if (surfaceTexture != null && cameraState != SESSION_PENDING) {
                    this.closeCamera();
                    this.openCamera(surfaceTexture);
                }
                break;
            }
            case CAMERA_CONTROL_APPLY_CROP_REGION: {
                // Re-sends the focus request so new zoom, crop or metering values reach the
                // preview.
                if (captureSession != null && sessionState == STATE_PREVIEW) {
                    if (focusLock.tryLock()) {
                        try {
                            if (captureLock.tryLock()) {
                                Logger.debug("Event: updatePreviewRequest: setRepeatingRequest");
                                captureSession.setRepeatingRequest(requestBuilder.buildFocusRequest(settings), previewView, backgroundHandler);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (CameraAccessException e) {
                            this.reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
                        } finally {
                            focusLock.unlock();
                            if (captureLock.isHeldByCurrentThread()) { captureLock.unlock(); }
                        }
                    }
                }
                break;
            }
            case CAMERA_CONTROL_TAKE_PHOTO: {
                try {
                    // The callback plays the shutter sound once the still capture completes.
                    ShutterSoundCallback callback = new ShutterSoundCallback(this);
                    // The context must be an Activity here; the cast is not checked.
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    int rotation = display.getRotation();
                    if (cameraDevice != null && captureSession != null && requestBuilder != null && imageReader != null && settings != null) {
                        // A null handler makes the capture callback run on the current thread's
                        // looper, which here is the background looper.
                        captureSession.capture(
                                requestBuilder.buildStillRequest(cameraDevice, imageReader.getSurface(), settings),
                                callback,
                                null);
                    } else {
                        this.reportError(ERROR_INTERRUPTED_EXCEPTION);
                    }
                } catch (CameraAccessException e) {
                    reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
                }
                break;
            }
            case CAMERA_CONTROL_REFOCUS: {
                // Needs an open device; the session is rebuilt at the preview size stored in
                // settings.
                if (cameraDevice != null && cameraState != SESSION_PENDING) {
                    this.createPreviewSession(settings.getPreviewSize().getWidth(), settings.getPreviewSize().getHeight());
                }
                break;
            }
            case CAMERA_CONTROL_START_VIDEO: {
                // Posted by onAEStateChanged after it saves exposure values; buildManualRequest
                // uses those values for the repeating request.
                if (captureSession != null && sessionState == STATE_PREVIEW) {
                    if (focusLock.tryLock()) {
                        try {
                            if (captureLock.tryLock()) {
                                Logger.debug("Event:startRequestWithLockedAEAF");
                                captureSession.setRepeatingRequest(requestBuilder.buildManualRequest(), previewView, backgroundHandler);
                            }
                        } catch (IllegalStateException e) {
                            Logger.error(e);
                        } catch (CameraAccessException e) {
                            this.reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
                        } catch (IllegalMonitorStateException e) {
                            Logger.error(e);
                        } finally {
                            focusLock.unlock();
                            if (captureLock.isHeldByCurrentThread()) { captureLock.unlock(); }
                        }
                    }
                }
                break;
            }
            // Posted when a session is configured and on qualifying sensor changes. It is how each
            // new session starts showing the plain continuous preview.
            case CAMERA_CONTROL_APPLY_CAPTURE_MODE: {
                if (captureSession != null && sessionState == STATE_PREVIEW) {
                    if (focusLock.tryLock()) {
                        try {
                            if (captureLock.tryLock()) {
                                Logger.debug("Event: startContinuousRepeatingRequest");
                                // back to continuous preview mode
                                captureMode.setValue(MODE_CONTINUOUS);
                                // The mode is switched before the reset, and the reset clears the
                                // metering regions, so the preview request is built without the
                                // tapped area.
                                resetPreviewView();
                                captureSession.setRepeatingRequest(requestBuilder.buildPreviewRequest(settings), previewView, backgroundHandler);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (CameraAccessException e) {
                            this.reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
                        } catch (IllegalMonitorStateException e) {
                            Logger.error(e);
                        } finally {
                            focusLock.unlock();
                            if (captureLock.isHeldByCurrentThread()) { captureLock.unlock(); }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Toggles the stored camera id between back and front; it does nothing when there is no back
     * camera id. An open device keeps running until openCamera, for example through
     * requestCameraRestart, opens the stored id.
     */
    public void changeCamera() {
        Logger.debug("Event: changeCamera ");
        if (settings.getBackCameraId() != null) {
            if (SettingsStore.getInstance().getCameraId().equals(settings.getBackCameraId())) {
                SettingsStore.getInstance().setCameraId(settings.getFrontCameraId());
            } else {
                SettingsStore.getInstance().setCameraId(settings.getBackCameraId());
            }

            try {
                settings.configure(SettingsStore.getInstance().getCameraId(), context);
            } catch (CameraAccessException e) {
                this.reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
            }
        }
    }

    /**
     * The regions are stored in settings before the message is posted, so the handler builds its
     * requests from them. Ignored with full hardware support.
     */
    public void startTapFocus(MeteringRectangle[] regions, boolean aeLock) {
        if (!settings.isFullHardwareSupport()) {
            Logger.debug("Event: tap event for request AF/AE ");
            settings.setMeteringRegions(regions);
            aeLockEnabled = aeLock;
            if (backgroundHandler != null) {
                backgroundHandler.sendEmptyMessage(CAMERA_CONTROL_TO_FOCUS);
            }
        }
    }

    /**
     * Stores the AF state and maps it to a preview state. Settled focus during preview marks
     * exposure for saving; in tap-to-focus mode it also reports a pending lock and refreshes the
     * request. A failed focus in tap-to-focus preview reports FOCUS_FAILED and refreshes the
     * request too.
     */
    public void onFocusStateChanged(int focusState, Point rect) {
        this.afState = focusState;
        switch (this.afState) {
            case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                notifyPreviewState(FOCUS_INACTIVE);
                break;
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                notifyPreviewState(FOCUS_SCANNING);
                break;
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED: {
                if (sessionState == STATE_PREVIEW) {
                    this.pendingExposureSave = true;
                    if (captureMode.getValue() == MODE_TAP_TO_FOCUS) {
                        notifyPreviewState(PENDING_AE_AF_LOCK);
                        requestPreviewUpdate();
                    }
                }
            }
            break;
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED: {
                if (captureMode.getValue() == MODE_TAP_TO_FOCUS && sessionState == STATE_PREVIEW) {
                    notifyPreviewState(FOCUS_FAILED);
                    requestPreviewUpdate();
                }
            }
            break;
        }
    }

    public void onAEStateChanged(int aeState, TotalCaptureResult result) {
        // Acts only on the first AE locked result after focus settled; the flag is cleared below,
        // so later locked results are ignored.
        if (aeState == CaptureResult.CONTROL_AE_STATE_LOCKED && pendingExposureSave) {
            long expoTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME).longValue();
            int iso = result.get(CaptureResult.SENSOR_SENSITIVITY).intValue();
            int compensation = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION).intValue();
            long frameDuration = result.get(CaptureResult.SENSOR_FRAME_DURATION).longValue();
            // Exposure time, ISO, compensation and frame duration from this result become the
            // manual values for the next manual request.
            requestBuilder.setManualValues(expoTime, iso, compensation, frameDuration);
            pendingExposureSave = false;
            // The manual request is requested only when the tap asked for an AE lock.
            if (backgroundHandler != null && aeLockEnabled) {
                Logger.debug("onAEStateChanged: we save the last successful exposure results and they will be set in manual mode to camera request");
                //  this event needs for request manual mode with last successful exposure values
                Logger.debug("Event: sendAFAELockedRequest");
                if (backgroundHandler != null) {
                    backgroundHandler.sendEmptyMessage(CAMERA_CONTROL_START_VIDEO);
                }
            }
        }
    }

    /**
     * Stores the value in settings, then posts a preview update so the next repeating request
     * carries it.
     */
    @Override
    public void setAutoExposureValue(int value) {
        Logger.debug("Event: setCameraAutoExposureValue %d", value);
        settings.setZoomLevel(value);
        requestPreviewUpdate();
    }

    @Override
    public void setLockFocusEnabled(boolean lockFocus) {
        Logger.debug("Event: captureStillPicture setLockFocusEnabled");
        if (!settings.isFullHardwareSupport()) {
            lockFocusEnabled = lockFocus;
            if (!lockFocusEnabled) {
                resetFocusState();
            }
        }
    }

    /**
     * @param crop rect
     */
    @Override
    public void setZoomArea(Rect crop) {
        Logger.debug("Event: onCameraZoomArea");
        // The crop region is applied at the next focus request that the posted update sends.
        settings.setCropRegion(crop);
        requestPreviewUpdate();
    }

    private CameraListener listener;

    @Override
    public void setListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Delivers captured still images to the listener.
     */
    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            // The image is closed after conversion. The reader holds at most 2 images, so an image
            // left open would block the next capture.
            Image image = reader.acquireNextImage();
            listener.onPictureTaken(ImageConverter.imageToBitmap(image, CameraController.this.settings.getDisplayOrientation()));
            image.close();
        }

    };

    /**
     * A {@link CameraDevice.StateCallback} is called when {@link CameraDevice} changes its state.
     */
    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice device) {
            Logger.debug("Event: onOpened ");
            // Releases the permit openCamera acquired, then builds the session at the preview
            // size. cameraState turns SESSION_OPEN only after session creation has started.
            cameraLock.release();
            cameraDevice = device;
            Size previewSize = settings.getPreviewSize();
            createPreviewSession(previewSize.getWidth(), previewSize.getHeight());

            cameraState = SESSION_OPEN;
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            Logger.debug("Event: onDisconnected");
            // Releases the permit and closes the device, so a later open does not wait on a lost
            // device.
            cameraLock.release();
            device.close();
            cameraDevice = null;
            cameraState = SESSION_CLOSE;
        }

        @Override
        public void onError(CameraDevice device, int error) {
            Logger.debug("Event: onError");
            // Same cleanup as a disconnect, plus an ERROR_CAMERA_DEVICE report to the listener.
            cameraLock.release();
            device.close();
            cameraDevice = null;
            cameraState = SESSION_CLOSE;
            reportError(ERROR_CAMERA_DEVICE);
        }

    };

    /**
     * Closes the current {@link CameraDevice}.
     */
    public void closeCamera() {
        Logger.debug("Event: closeCamera");
        // Set first, so the restart and refocus checks do not see a pending state during teardown.
        cameraState = SESSION_CLOSE;
        try {
            // Waits up to 500 ms for an open in progress to hand back the permit. The permit is
            // released in finally whether or not it was acquired.
            cameraLock.tryAcquire(500, TimeUnit.MILLISECONDS);
            // A blocking lock, unlike the tryLock calls elsewhere, so the session is closed only
            // once no request is being sent. sessionState goes idle first, so queued messages skip
            // the session.
            captureLock.lock();
            if (captureSession != null) {
                sessionState = STATE_IDLE;
                captureSession.close();
                captureSession = null;
            }
            captureLock.unlock();
            // The device is closed after its session.
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            reportError(ERROR_INTERRUPTED_EXCEPTION);
        } catch (IllegalMonitorStateException e) {
            Logger.error(e);
        } finally {
            cameraLock.release();
        }

    }

    /**
     * Creates a new {@link CameraCaptureSession} for the preview and still pictures.
     */
    private void createPreviewSession(int width, int height) {
        Logger.debug("Event: CreateCameraPreviewSession size %dx%d", width, height);
        // If another thread holds captureLock, no session is built on this call.
        if (!captureLock.tryLock()) {
            return;
        }
        // A new JPEG reader at the photo size, holding up to 2 images, is made for each session;
        // its images are delivered on the background handler.
        imageReader = ImageReader.newInstance(
                settings.getPhotoSize().getWidth(),
                settings.getPhotoSize().getHeight(),
                ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
        sessionState = STATE_IDLE;
        try {
            // The preview buffer takes the requested size, which callers read from settings.
            surfaceTexture.setDefaultBufferSize(width, height);
            Surface surface = new Surface(surfaceTexture);

            requestBuilder = new RequestBuilder();
            if (cameraDevice != null) {
                // The builder is bound to the preview surface before the session exists. Both the
                // preview and reader surfaces are given to the session, because a still request
                // can only target a surface the session was configured with.
                requestBuilder.initBuilder(cameraDevice, surface);
                cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {

                    @Override
                    public void onActive(@NonNull CameraCaptureSession session) {
                        super.onReady(session);
                        Logger.debug("Event: CameraCaptureSession onActive ========================================");
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        reportError(ERROR_CONFIGURATION);
                    }

                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        // The camera is already closed
                        if (cameraDevice == null) {
                            return;
                        }
                        // When the session is ready, we start displaying the preview.
                        captureSession = session;
                        if (backgroundHandler != null) {
                            // This callback runs on the background looper, so the posted message
                            // runs after the callback returns, by which time sessionState is
                            // STATE_PREVIEW.
                            backgroundHandler.sendEmptyMessage(CAMERA_CONTROL_APPLY_CAPTURE_MODE);
                        }
                        sessionState = STATE_PREVIEW;
                    }

                    @Override
                    public void onReady(@NonNull CameraCaptureSession session) {
                        super.onReady(session);
                        Logger.debug("Event: CameraCaptureSession onReady ========================================");
                    }
                }, backgroundHandler);
            } else {
                reportError(ERROR_INTERRUPTED_EXCEPTION);
            }
        } catch (CameraAccessException e) {
            reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
        } catch (IllegalStateException e) {
            reportError(ERROR_ILLEGAL_ARGUMENT_EXCEPTION);
        } finally {
            // Releases the lock taken at the top of this method.
            captureLock.unlock();
        }
    }

    /**
     * Open the camera
     */
    public void openCamera(SurfaceTexture surfaceTexture) {
        // Without a background handler, opening is skipped silently.
        if (backgroundHandler == null) {
            return;
        }
        this.surfaceTexture = surfaceTexture;
        // Stays SESSION_PENDING until onOpened sets SESSION_OPEN or a failure callback sets
        // SESSION_CLOSE.
        cameraState = SESSION_PENDING;
        Logger.debug("Event: openCamera");
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Waits up to 2500 ms for the open/close permit. On timeout an error is reported and
            // the open still goes ahead.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
            }
            if (manager != null) {
                // Opens the camera id from SettingsStore; device callbacks arrive on the
                // background handler.
                manager.openCamera(SettingsStore.getInstance().getCameraId(), deviceCallback, backgroundHandler);
            }
        } catch (CameraAccessException e) {
            reportError(ERROR_CAMERA_ACCESS_EXCEPTION);
        } catch (IllegalStateException e) {
            reportError(ERROR_ILLEGAL_ARGUMENT_EXCEPTION);
        } catch (SecurityException e) {
            reportError(ERROR_SECURITY_EXCEPTION);
        } catch (InterruptedException e) {
            reportError(ERROR_INTERRUPTED_EXCEPTION);
        } catch (IllegalArgumentException e) {
            reportError(ERROR_ILLEGAL_ARG);
        } catch (IllegalMonitorStateException e) {
            Logger.error(e);
        }
    }
}
