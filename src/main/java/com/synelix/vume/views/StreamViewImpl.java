/*
 * Binds StreamView's widget fields from a view container, wires their listeners, and moves some of
 * the base work onto other threads. The constructor, reached through create, registers the
 * instance with OnViewChangedNotifier. onViewChanged then looks up each view by id and attaches
 * click, touch, seek-bar and text listeners that call back into StreamView. initOrientation runs
 * the base version on BackgroundExecutor, and the base's call to loadThumbnail lands in this
 * class's override, which returns to the UI thread before touching views.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iris.androidvideocore.components.view.CameraPreviewView;
import com.synelix.vume.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.io.File;

public final class StreamViewImpl extends StreamView implements OnViewChangedListener {
    private Context context2;

    /**
     * Private, so instances come only from create. The passed context is also copied into the
     * inherited context field, which toasts, dialogs and the progress helper use.
     */
    private StreamViewImpl(Context context) {
        this.context2 = context;
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.context = context2;
    }

    @Override
    public void showUnsupported(final String message) {
        // With an empty id and zero delay, the toast is posted to the UI thread at once, so
        // callers on any thread can use this method.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }, 0L);
    }

    @Override
    public void initOrientation() {
        // The base looks up the last image file here, off the UI thread. Its thumbnail load is
        // then moved back to the UI thread by the loadThumbnail override below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {

                try {
                    StreamViewImpl.super.initOrientation();
                } catch (Throwable throwable) {
                    // Failures go to the default uncaught-exception handler instead of staying
                    // inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public static StreamViewImpl create(Context context) {
        return new StreamViewImpl(context);
    }

    /**
     * Any lookup may return null when its id is absent from the bound views. That is why each
     * listener below is attached only after a null check.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        takePictureLayout = hasViews.internalFindViewById(R.id.take_picture);
        settingsImage = hasViews.internalFindViewById(R.id.stream_settings_image);
        flashImage = hasViews.internalFindViewById(R.id.stream_flash_image);
        flipCameraImage = hasViews.internalFindViewById(R.id.stream_flipcamera_image);
        cameraPreview = hasViews.internalFindViewById(R.id.cameraview);
        focusImage = hasViews.internalFindViewById(R.id.tap_to_focus_image);
        exposureSeekBar = hasViews.internalFindViewById(R.id.auto_exposure_seekbar);
        settingsView = hasViews.internalFindViewById(R.id.streaming_settings_panel);
        videoButton = hasViews.internalFindViewById(R.id.stream_video_button);
        actionMediaView = hasViews.internalFindViewById(R.id.start_action_button);
        snapshotButton = hasViews.internalFindViewById(R.id.stream_snapshot);
        photoButton = hasViews.internalFindViewById(R.id.stream_photo);
        timerView = hasViews.internalFindViewById(R.id.stream_timer);
        nowWatchingContainer = hasViews.internalFindViewById(R.id.now_watching_container);
        nowWatchingText = hasViews.internalFindViewById(R.id.now_watching_text_view);
        closeButton = hasViews.internalFindViewById(R.id.stream_close_image);
        controlsPanel = hasViews.internalFindViewById(R.id.stream_controls_panel);
        dialogButton = hasViews.internalFindViewById(R.id.stream_dialog_button);
        shareButton = hasViews.internalFindViewById(R.id.stream_share_image);
        zoomText = hasViews.internalFindViewById(R.id.camera_zoom);
        mediaDialogContainer = hasViews.internalFindViewById(R.id.media_dialog_container);
        cameraRollImage = hasViews.internalFindViewById(R.id.btn_camera_roll);
        unreadMessagesContainer = hasViews.internalFindViewById(R.id.stream_unread_messages_container);
        unreadMessagesText = hasViews.internalFindViewById(R.id.stream_unread_messages);

        // button3 is kept only as a local; pressing it enqueues the upload worker.
        View uploadButton = hasViews.internalFindViewById(R.id.button3);
        if (uploadButton != null) {
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadPendingMedia();
                }
            });
        }

        // Stream control buttons.
        View.OnClickListener controlClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onControlClicked(view);
            }
        };
        // One shared listener serves all these buttons. onControlClicked tells them apart by view
        // id and passes each press to the ScreenView listener.
        if (snapshotButton != null) {
            snapshotButton.setOnClickListener(controlClickListener);
        }
        if (settingsImage != null) {
            settingsImage.setOnClickListener(controlClickListener);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(controlClickListener);
        }
        if (photoButton != null) {
            photoButton.setOnClickListener(controlClickListener);
        }
        if (actionMediaView != null) {
            actionMediaView.setOnClickListener(controlClickListener);
        }
        if (videoButton != null) {
            videoButton.setOnClickListener(controlClickListener);
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(controlClickListener);
        }
        if (dialogButton != null) {
            dialogButton.setOnClickListener(controlClickListener);
        }
        if (cameraRollImage != null) {
            cameraRollImage.setOnClickListener(controlClickListener);
        }

        // Camera controls panel.
        View.OnClickListener cameraClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onControlClick(view);
            }
        };
        // Flip and flash go to onControlClick, which acts on the camera controller directly.
        if (flipCameraImage != null) {
            flipCameraImage.setOnClickListener(cameraClickListener);
        }
        if (flashImage != null) {
            flashImage.setOnClickListener(cameraClickListener);
        }

        if (cameraPreview != null) {
            cameraPreview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false leaves the touch unconsumed, so the preview's own touch
                    // handling still runs after the exposure timer restarts.
                    onPreviewTouched();
                    return false;
                }
            });
        }

        if (exposureSeekBar != null) {
            exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for user drags and programmatic changes alike, because fromUser is not
                    // checked; the progress is passed straight on as the level.
                    setExposureLevel(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    onExposureTouchStart();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        final TextView titleView = hasViews.internalFindViewById(R.id.edit_streaming_title);
        if (titleView != null) {
            titleView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Fires after every edit, so the listener receives the trimmed title on each
                    // change.
                    updateStreamTitle(titleView);
                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                }
            });
        }
    }

    /**
     * Runs the base load on the UI thread, because the call can come from initOrientation's
     * background task.
     */
    @Override
    void loadThumbnail(final File file) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StreamViewImpl.super.loadThumbnail(file);
            }
        }, 0L);
    }
}
