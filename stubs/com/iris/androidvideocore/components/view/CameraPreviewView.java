// Stand-in for the camera module's CameraPreviewView (com.iris.androidvideocore, unpublished): the
// GL camera preview. Plain: a FrameLayout around the app's PreviewRenderer. As in the module, the
// camera draws into the renderer's own SurfaceTexture, opened on resume; every frame it gets goes
// to the renderer. There is no GL pass, so the view shows nothing of the camera and a picture is a
// blank frame of the view's size. The listener hears the preview pause, resume and stop and taps on
// it; pinch zoom and the mini preview are not part of this stand-in.
package com.iris.androidvideocore.components.view;

// It names app classes (PreviewRenderer and, through it, CameraController), as do MiniPreviewView
// and PreviewCaptureCallback: those must stay in the build for stubs/ to compile.

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.listener.CameraListener;
import app.video.core.view.render.PreviewRenderer;
import streaming.camera.core.listeners.PictureListener;

public class CameraPreviewView extends FrameLayout {
    private final PreviewRenderer renderer;
    private CameraListener listener;
    private SurfaceTexture texture;
    private boolean paused = false;
    private boolean streamMode = false;

    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new PreviewRenderer(context, new PreviewCaptureCallback());
    }

    public PreviewRenderer getPreviewRenderer() {
        return renderer;
    }

    public PreviewRenderer getRenderer() {
        return renderer;
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
        renderer.setCameraListener(listener);
    }

    public void onResume() {
        if (texture == null) {
            texture = new SurfaceTexture(false);
            texture.setOnFrameAvailableListener(surfaceTexture -> {
                if (!paused) {
                    renderer.onFrame();
                }
            });
        }
        if (!renderer.isPreviewActive()) {
            renderer.startPreview(texture);
        }
        if (listener != null) {
            listener.onPreviewResumed();
        }
    }

    public void onPause() {
        // In stream mode the preview keeps running behind the screen.
        if (!streamMode) {
            renderer.stopPreview();
        }
        if (listener != null) {
            listener.onPreviewPaused();
        }
    }

    public void release() {
        renderer.setStream(null);
        renderer.stopPreview();
        if (texture != null) {
            texture.release();
            texture = null;
        }
        if (listener != null) {
            listener.onPreviewStopped();
        }
    }

    public void resetFocus() {
        renderer.resetFocus();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setStreamMode(boolean streamMode) {
        this.streamMode = streamMode;
    }

    public void updateConfiguration(Configuration configuration) {
        requestLayout();
    }

    public void takePicture(PictureListener listener) {
        listener.onThumbnailGenerated(Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onScreenTapped();
        }
        return true;
    }
}
