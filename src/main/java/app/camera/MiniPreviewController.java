/*
 * Shows the camera preview, drawn by a PreviewRenderer, in a floating overlay window. The window
 * is sized from the stored video size, dragged by touch, and closed by a double tap that notifies
 * the listener. show builds a new view and adds it each time it is called. hide and redraw act
 * only on the view from the latest show.
 */
package app.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Size;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.video.core.view.render.PreviewRenderer;
import com.iris.androidvideocore.components.view.MiniPreviewView;
import logging.core.Logger;

public class MiniPreviewController {
    private GestureDetector gestureDetector;
    private WindowManager windowManager;
    private MiniPreviewView previewView;
    private WindowManager.LayoutParams layoutParams;

    private MiniPreviewListener listener;

    public interface MiniPreviewListener {
        void onMiniPreviewDoubleTap();
    }

    public MiniPreviewController() {
    }

    public void show(Context context, PreviewRenderer renderer, MiniPreviewListener listener) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        previewView = new MiniPreviewView(context, renderer);
        this.listener = listener;

        // Before Android O the overlay uses TYPE_PHONE; from O it uses TYPE_APPLICATION_OVERLAY.
        // FLAG_NOT_FOCUSABLE in both cases leaves key input to the windows behind.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            );
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            );
        }

        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // The longer side is 500 px and the other keeps the aspect ratio, with integer division. A
        // 720x1280 portrait size gives height 500 and width 281; a 1920x1080 landscape size gives
        // width 500 and height 281.
        int maxSize = 500;
        Size size = SettingsStore.getInstance().getOrientedVideoSize();
        if (size.getWidth() < size.getHeight()){
            layoutParams.height = maxSize;
            layoutParams.width = maxSize * size.getWidth() / size.getHeight();
        } else {
            layoutParams.height = maxSize * size.getHeight() / size.getWidth();
            layoutParams.width = maxSize;
        }

        gestureDetector = new GestureDetector(previewView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Logger.debug("onDoubleTap miniPreview");
                // The window is hidden only when a listener is set; hiding comes before the
                // callback.
                if (MiniPreviewController.this.listener != null) {
                    hide();
                    MiniPreviewController.this.listener.onMiniPreviewDoubleTap();
                }
                return true;
            }
        });

        previewView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;

            private float touchStartX;
            private float touchStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                // Every event goes to the gesture detector before drag handling, so double taps
                // are still detected while drags move the window.
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the window position and the raw touch point. Raw screen
                        // coordinates are used because the view moves with the window.
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the finger's offset. A
                        // window at (100,200) touched at (50,60) and dragged to (80,40) moves to
                        // (130,180).
                        layoutParams.x = initialX + (int) (event.getRawX() - touchStartX);
                        layoutParams.y = initialY + (int) (event.getRawY() - touchStartY);
                        windowManager.updateViewLayout(previewView, layoutParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    default:
                        return false;
                }
            }
        });
        windowManager.addView(previewView, layoutParams);
    }

    public void hide() {
        // The attachment check lets hide run twice, or before show, without removing a view that
        // is not in the window.
        if (previewView != null && previewView.isAttachedToWindow()) {
            windowManager.removeView(previewView);
        }
    }

    public void redraw() {
        if (previewView != null) {
            previewView.requestRender();
        }
    }
}
