/*
 * Drives the live-stream camera screen: it shows and hides the bound widgets for camera-only and
 * streaming modes, and passes button presses to a ScreenView listener. The camera is controlled
 * through a CameraController2 built over the preview, and a FilterList feeds the settings panel.
 * Focus-marker and exposure-bar updates arrive as Messages on one Handler, which moves, shows,
 * locks or hides the marker. The widget fields must be set before initialize runs, and initialize
 * must run before any method that uses the controller, the progress helper or the settings
 * callbacks.
 */
package com.synelix.vume.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.listener.CameraListener;
import app.video.core.view.render.PreviewRenderer;

import app.camera.CameraController2;
import app.camera.FilterList;

import com.iris.androidvideocore.components.view.CameraPreviewView;
import com.synelix.vume.R;
import com.synelix.vume.stream.StreamHost;
import com.synelix.vume.listeners.ScreenView;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.synelix.vume.utils.glide.VumeGlideModule;
import com.synelix.vume.workers.UploadMediaWorker;

import java.io.File;
import java.util.Locale;

public class StreamView {
    private CameraController2 cameraController;
    private ScreenView listener;
    private FilterList displayHelper;
    private boolean focusActive = false;
    private Toast toast;
    /**
     * Created without a Looper, so it is bound to the Looper of the thread that constructs this
     * view. The message codes are: 0 moves and shows the marker, 1 highlights it, 2 hides it, 3
     * shows it plain, 4 moves and locks it, 5 unlocks it, 6 only moves it, and 100 hides a view by
     * id. arg1 and arg2 carry x and y, and -1 means no position.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    moveFocusImage(message.arg1, message.arg2);
                    // A -1 coordinate leaves the marker unmoved and unshown, so only a real
                    // position starts the show animation, and only once while focusActive is set.
                    if (message.arg1 != -1 && message.arg2 != -1) {
                        if (!focusActive) {
                            focusImage.animateShow();
                            focusActive = true;
                        }
                    }
                    break;

                case 1:
                    // Acts only after a code 0 has set focusActive, then clears it so the next
                    // code 0 animates again.
                    if (focusActive) {
                        focusImage.showHighlighted();
                        focusActive = false;
                    }
                    break;

                case 2:
                    focusImage.hide();
                    focusActive = false;
                    break;

                case 3:
                    if (focusActive) {
                        focusImage.show();
                        focusActive = false;
                    }
                    break;

                case 4:
                    moveFocusImage(message.arg1, message.arg2);
                    focusImage.setLocked(true);
                    break;

                case 5:
                    focusImage.setLocked(false);
                    break;

                case 6:
                    moveFocusImage(message.arg1, message.arg2);
                    break;

                case 100:
                    // Delayed hide request; obj holds the id of the view to hide.
                    int id = (Integer) message.obj;
                    if (id == R.id.auto_exposure_seekbar) {
                        exposureSeekBar.setVisibility(View.GONE);
                    } else if (id == R.id.tap_to_focus_image) {
                        focusImage.hide();
                    }
                    break;
            }
        }

        // Centres the marker on (x, y) by turning the point into left and top margins, then clamps
        // them. For example, with a 100 px marker on a 1080 px wide screen, a tap at x=1060 gives
        // 1010, which is pulled back to 980; a tap at x=20 gives -30, which becomes 0. The
        // vertical upper bound is the screen height minus half the marker height.
        private void moveFocusImage(int x, int y) {
            if (x != -1 && y != -1) {
                ViewGroup.LayoutParams params = focusImage.getLayoutParams();

                int width = AppUtils.getDimensionPixelSize(R.dimen.focus_image_width);
                int height = AppUtils.getDimensionPixelSize(R.dimen.focus_image_width); // Square.

                int screenWidth = AppUtils.getScreenWidth();
                int screenHeight = AppUtils.getScreenHeight();

                ViewGroup.MarginLayoutParams newParams = new ViewGroup.MarginLayoutParams(params);
                int tempX = x - width / 2;
                int tempY = y - height / 2;

                if (tempX > (screenWidth - width)) {
                    tempX = screenWidth - width;
                }
                if (tempX < 0) {
                    tempX = 0;
                }
                if (tempY > (screenHeight - height / 2)) {
                    tempY = screenHeight - height / 2;
                }
                if (tempY < 0) {
                    tempY = 0;
                }

                newParams.leftMargin = tempX;
                newParams.topMargin = tempY;
                RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(newParams);
                focusImage.setLayoutParams(newLayoutParams);
            }
        }
    };

    /**
     * Fires after scheduleExposureHide's delay and sends code 100 with the seek bar's id, so the
     * actual hide happens inside handleMessage.
     */
    private Runnable hideExposureRunnable = new Runnable() {
        @Override
        public void run() {
            Handler handler = StreamView.this.handler;
            int arg = exposureSeekBar.getId();
            Message message = new Message();
            message.what = 100;
            message.obj = arg;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    };

    protected Context context;
    /**
     * Created in initialize; startHelper, stopHelper and resume need it to be set first.
     */
    private ProgressHelper helper;

    private AlertDialog dialog;
    private boolean flashOn = false;

    protected RelativeLayout takePictureLayout;
    protected ImageView settingsImage;
    protected ImageView flashImage;
    protected ImageView flipCameraImage;
    protected CameraPreviewView cameraPreview;
    protected FocusStateImageView focusImage;
    protected SeekBar exposureSeekBar;
    protected StreamSettingsView_ settingsView;
    protected Button videoButton;
    protected StreamActionMediaView_ actionMediaView;
    protected View snapshotButton;
    protected View photoButton;
    protected StreamTimerView_ timerView;
    protected View nowWatchingContainer;
    protected TextView nowWatchingText;
    protected View closeButton;
    protected LinearLayout controlsPanel;
    protected ImageView dialogButton;
    protected View shareButton;
    protected TextView zoomText;
    protected RelativeLayout mediaDialogContainer;
    protected ImageView cameraRollImage;
    protected FrameLayout unreadMessagesContainer;
    protected TextView unreadMessagesText;

    /**
     * Shows the exposure bar and restarts its 8.5 s hide timer. The pending runnable is removed
     * first, so each touch pushes the hide back instead of queueing several hides.
     */
    private void scheduleExposureHide() {
        handler.removeCallbacks(hideExposureRunnable);

        exposureSeekBar.setVisibility(View.VISIBLE);
        handler.postDelayed(hideExposureRunnable, 8500L);
    }

    public PreviewRenderer getCameraInfo() {
        return cameraPreview.getRenderer();
    }

    public void hideExposureSeekBar() {
        exposureSeekBar.setVisibility(View.GONE);
    }

    public void startHelper() {
        helper.dismissProgress();
    }

    /**
     * Counts above 9 display as 9, and counts of 0 or less hide the badge. For example, 12 shows
     * "9".
     */
    public void setUnreadMessageCount(int unreadMessageCount) {
        unreadMessagesText.setVisibility(unreadMessageCount > 0 ? View.VISIBLE : View.GONE);
        unreadMessagesText.setText(String.format(Locale.getDefault(), "%d", unreadMessageCount > 9 ? 9 : unreadMessageCount));
    }

    public void showDialogActive() {
        dialogButton.setImageResource(R.drawable.ic_stream_dialog_active);
        mediaDialogContainer.setVisibility(View.GONE);
        Context context = dialogButton.getContext();
        if (context != null && context instanceof StreamHost) {
            ((StreamHost) context).onDialogOpened();
        }
        if (listener != null) {
            listener.onChatVisibilityChanged(false);
        }
    }

    // Overridden by StreamViewImpl.
    public void showUnsupported(final String message) {
        throw null;
    }

    public boolean hasOrientation() {
        return displayHelper.getSelectedFilterIndex() != 0;
    }

    /**
     * Clearing the marker's handler and the pending hide stops further focus or exposure work from
     * reaching this view after the preview is released.
     */
    public void release() {
        cameraPreview.release();
        focusImage.setHandler(null);
        handler.removeCallbacks(hideExposureRunnable);
    }

    public void resume() {
        // Posted so the keyboard is hidden on a later pass of the view's message queue rather than
        // during this call.
        settingsView.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(settingsView);
            }
        });
        cameraPreview.onResume();
        helper.dismissProgress();
        takePictureLayout.setVisibility(View.INVISIBLE);
        actionMediaView.setEnabled(true);
    }

    public void initOrientation() {
        loadThumbnail(FileUtils.getLastImageFile());
    }

    /**
     * Each touch restarts the exposure bar's hide timer; returning false leaves the touch
     * unconsumed.
     */
    public boolean onPreviewTouched() {
        scheduleExposureHide();
        return false;
    }

    public void onExposureTouchStart() {
        scheduleExposureHide();
    }

    public void showSettingsPanel() {
        settingsView.setPrivacyEditable(true);
    }

    public void stopHelper() {
        helper.showProgress();
    }

    /**
     * Mode 1 is the camera-only layout. Chat, share, timer and viewer count are hidden, the
     * panel's weight sum drops to 4, and the close, photo and camera-roll controls come back. The
     * focus state is cleared and the timer is reset to 0.
     */
    public void showCameraOnlyLayout() {
        settingsView.setStreamMode(1);
        actionMediaView.setMode(1);
        unreadMessagesContainer.setVisibility(View.GONE);
        controlsPanel.setWeightSum(4);
        shareButton.setVisibility(View.GONE);
        focusImage.hide();
        cameraPreview.resetFocus();
        timerView.setVisibility(View.GONE);
        timerView.setElapsedSeconds(0);
        nowWatchingContainer.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        photoButton.setVisibility(View.VISIBLE);
        snapshotButton.setVisibility(View.GONE);
        cameraRollImage.setVisibility(View.VISIBLE);
    }

    public void showSettingsActive() {
        settingsView.setVisibility(View.VISIBLE);
        settingsImage.setImageResource(R.drawable.ic_settings_active);
        controlsPanel.setClickable(true);
        controlsPanel.setBackgroundResource(R.color.stream_screen_control_panel_with_settings);
        KeyboardUtils.hideKeyboard(settingsView);
        if (listener != null)
            listener.onRecordingEnabledChanged(true);
    }

    public void showFormatWarning() {
        // A new toast is built only when none is on screen, and a toast whose view is null counts
        // as not shown. This keeps repeated calls from stacking toasts.
        if (toast == null || toast.getView() == null || !toast.getView().isShown()) {
            toast = Toast.makeText(context, AppUtils.getString(R.string.warning_video_format_notinit), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void hideDialogActive() {
        dialogButton.setImageResource(R.drawable.ic_stream_dialog_unactive);
        mediaDialogContainer.setVisibility(View.VISIBLE);
        controlsPanel.setWeightSum(5);
        if (listener != null)
            listener.onChatVisibilityChanged(true);
    }

    public void resetSettingsPanel() {
        settingsView.lockSettings();
    }

    protected void uploadPendingMedia() {
        UploadMediaWorker.enqueue();
    }

    public void enableActionButton() {
        actionMediaView.setEnabled(true);
    }

    /**
     * Mode 3 swaps the photo button for the snapshot button and closes the settings panel. Any
     * other mode restores the photo button and re-enables the video button. Both the settings view
     * and the action view receive the same mode.
     */
    public void onCameraModeChanged(int question) {
        if (question == 3) {
            photoButton.setVisibility(View.GONE);
            snapshotButton.setVisibility(View.VISIBLE);

            hideSettingsPanel();
        } else {
            photoButton.setVisibility(View.VISIBLE);
            snapshotButton.setVisibility(View.GONE);

            AppUtils.setViewEnabled(videoButton, true);
        }
        settingsView.setStreamMode(question);
        actionMediaView.setMode(question);
    }

    public void setSettingsPage(int position) {
        settingsView.setPrivacySelection(position);
    }

    /**
     * Switches the preview into stream mode. Mode 3 hides the chat badge, share button and viewer
     * count and leaves the weight sum unchanged; other modes show them and use a weight sum of 5.
     * The viewer count restarts at 0, and the video button is disabled here; onCameraModeChanged
     * re-enables it for modes other than 3.
     */
    public void configureForMode(int question) {
        CameraPreviewView cameraPreviewView = cameraPreview;
        cameraPreviewView.setStreamMode(true);
        unreadMessagesContainer.setVisibility(question != 3 ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(question != 3 ? View.VISIBLE : View.GONE);

        cameraRollImage.setVisibility(View.GONE);

        if (question != 3) {
            controlsPanel.setWeightSum(5);
        }
        nowWatchingContainer.setVisibility(question != 3 ? View.VISIBLE : View.GONE);
        setNowWatchingCount(0);
        timerView.setPrivacyMode(question);
        timerView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        AppUtils.setViewEnabled(videoButton, false);
    }

    public void setSettingsState(int settingsState) {
        settingsView.showPrivacySettings(settingsState);
    }

    public void setTimerMode(int question) {
        timerView.setPrivacyMode(question);
    }

    public void setTimerValue(int progress) {
        timerView.setElapsedSeconds(progress);
    }

    public CameraPreviewView getCameraPreview() {
        return cameraPreview;
    }

    /**
     * Sends presses on the stream buttons to the ScreenView listener, chosen by view id. With no
     * listener set, presses are dropped, and ids not listed are ignored.
     */
    protected void onControlClicked(View view) {
        if (listener == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_camera_roll:
                listener.onCameraRollClicked();
                break;
            case R.id.start_action_button:
                listener.onRecordClicked();
                break;
            case R.id.stream_close_image:
                listener.onCloseClicked();
                break;
            case R.id.stream_dialog_button:
                listener.onChatClicked();
                break;
            case R.id.stream_photo:
                listener.showHeader();
                break;
            case R.id.stream_settings_image:
                listener.onPrivacyChangeStarted();
                break;
            case R.id.stream_share_image:
                listener.onShareClicked();
                break;
            case R.id.stream_snapshot:
                listener.onUnavailableFeatureClicked();
                break;
            case R.id.stream_video_button:
                listener.onSessionReset();
                break;
        }
    }

    /**
     * The flash and flip buttons act on the camera controller directly rather than through the
     * listener.
     */
    protected void onControlClick(View view) {
        switch (view.getId()) {

            case R.id.stream_flash_image:
                flashImage.setEnabled(false);

                flashOn = !flashOn;

                flashImage.setImageResource(flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
                cameraController.setFlashEnabled(flashOn);
                flashImage.setEnabled(true);
                break;
            case R.id.stream_flipcamera_image:
                flipCameraImage.setEnabled(false);

                cameraController.switchCamera();

                flipCameraImage.setEnabled(true);

                // Return flash state back.
                flashOn = cameraController.isFlashEnabled();

                // The camera switched to may have no flash. In that case the icon shows off and
                // the button is disabled even when the stored state is on.
                boolean hasFlash = cameraController.hasFlash();
                flashImage.setImageResource(flashOn && hasFlash ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
                flashImage.setEnabled(hasFlash);
                break;
        }
    }

    public void hideSettingsPanel() {
        settingsView.setVisibility(View.GONE);
        settingsImage.setImageResource(R.drawable.ic_settings_unactive);
        controlsPanel.setClickable(false);
        controlsPanel.setBackgroundResource(R.color.stream_screen_control_panel_without_settings);
        KeyboardUtils.hideKeyboard(settingsView);
        if (listener != null)
            listener.onRecordingEnabledChanged(false);
    }

    /**
     * Shows the capture overlay for 50 ms and disables the action button, which stays disabled
     * until resume or enableActionButton runs. The new Handler runs on the calling thread's
     * Looper.
     */
    public void flashHeader() {
        actionMediaView.setEnabled(false);
        takePictureLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                takePictureLayout.setVisibility(View.INVISIBLE);
            }
        }, 50);
    }

    /**
     * The title is trimmed first, so leading and trailing spaces never reach the listener.
     */
    protected void updateStreamTitle(TextView editStreamingTitle) {
        final String title = editStreamingTitle.getText().toString().trim();
        if (listener != null)
            listener.onTitleChanged(title);
    }

    /**
     * Maps a 0..100 level onto the controller's zoom range and applies it; before initialize
     * creates the controller, the call does nothing. extent is max minus min, and it is set to 1
     * when the range is a single value.
     */
    public void setExposureLevel(int level) {
        if (cameraController != null) {
            int landscapeZoom;
            Range<Integer> range = cameraController.getZoomRange();
            int max = range.getUpper();
            int min = range.getLower();
            int extent = max + (-min);
            if (extent == 0) {
                extent = 1;
            }
            // Level 0..100 maps linearly from min to max; e.g. with range 0..10, level 50 yields 5.
            landscapeZoom = min + (level * extent) / 100;
            // Integer division truncates: with a range of 1..8, level 50 gives 1 + 350/100 = 4.
            // Results outside the range are clamped to its ends.
            if (landscapeZoom > max) {
                landscapeZoom = max;
            } else if (landscapeZoom < min) {
                landscapeZoom = min;
            }
            cameraController.setZoom(landscapeZoom);
        }
    }

    public void setZoomText(String text) {
        zoomText.setText(text);
    }

    public void pauseCamera(boolean pause) {
        cameraPreview.setPaused(pause);
        cameraPreview.onPause();
    }

    public void setNowWatchingCount(int count) {
        nowWatchingText.setText(String.valueOf(count));
    }

    /**
     * Must run after the widget fields are bound, because the controller wraps cameraPreview. The
     * FilterList and the controller are created before bindCallbacks, so the settings panel
     * receives live objects. The marker starts hidden and shares the view's handler.
     */
    public void initialize(CameraListener cameraListener, ScreenView screenView) {
        this.listener = screenView;

        displayHelper = new FilterList(AppUtils.getResources());

        cameraPreview.setCameraListener(cameraListener);
        focusImage.setVisibility(View.GONE);
        focusImage.setHandler(handler);
        cameraController = new CameraController2(cameraPreview);
        helper = new ProgressHelper(context);
        settingsView.bindCallbacks(listener, displayHelper, cameraController);
        settingsView.setStreamMode(1);
        settingsView.setVisibility(View.VISIBLE);
        settingsView.updateLayoutForOrientation();
    }

    /**
     * Clears the focus marker and focus state so none is left from the old layout, then re-lays
     * out the settings panel for the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        cameraPreview.updateConfiguration(newConfig);
        focusImage.hide();
        cameraPreview.resetFocus();

        settingsView.updateLayoutForOrientation();
    }

    public void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    /**
     * A null file changes nothing. Otherwise the thumbnail is shown with outline clipping and
     * loaded as a centre-cropped bitmap, but only while the context is still alive for Glide.
     */
    void loadThumbnail(File file) {

        if (file != null) {
            cameraRollImage.setVisibility(View.VISIBLE);
            cameraRollImage.setClipToOutline(true);
            if (VumeGlideModule.isContextAlive(context))
                AppUtils.getGlideRequests(context).asBitmap().load(file).centerCrop().into(cameraRollImage);
        }
    }

    public void toggleCameraState(final boolean isRecording) {


        cameraController.startRecording();
    }

    /**
     * Runs on the UI thread, so any thread may call it; context must be an Activity. A dialog that
     * is still showing is dismissed first, so only the newest message is on screen.
     */
    public void showMessageDialog(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = DialogHelper.showSimpleDialog((Activity) context, AppUtils.getString(R.string.app_name), message, AppUtils.getString(R.string.button_close));
            }
        });

    }

    public void setSettingsPanelState(boolean structured, boolean cameraAction) {
        settingsView.setControlsEnabled(structured, cameraAction);
    }
}
