// Stand-in for the camera module's CameraPreviewView (com.iris.androidvideocore, unpublished): the
// GL camera preview. Plain: a FrameLayout holding a TextureView and the app's PreviewRenderer; the
// renderer opens the camera onto the texture when it is available and gets a frame call for every
// texture update. A picture is the texture's current bitmap. The listener hears the preview pause,
// resume and stop and taps on it; pinch zoom and the mini preview are not part of this stand-in.
package com.iris.androidvideocore.components.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import app.listener.CameraListener;
import app.video.core.view.render.PreviewRenderer;
import streaming.camera.core.listeners.PictureListener;

public class CameraPreviewView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;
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
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
        if (texture != null && !renderer.isPreviewActive()) {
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onScreenTapped();
        }
        return true;
    }

    public void release() {
        renderer.setStream(null);
        renderer.stopPreview();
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
        Bitmap bitmap = textureView.isAvailable() ? textureView.getBitmap() : null;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        }
        listener.onThumbnailGenerated(bitmap);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        texture = surface;
        renderer.startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        renderer.stopPreview();
        texture = null;
        if (listener != null) {
            listener.onPreviewStopped();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (!paused) {
            renderer.onFrame();
        }
    }
}
