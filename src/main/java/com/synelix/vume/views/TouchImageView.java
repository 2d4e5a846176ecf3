/*
 * Draws the image through one matrix made of two parts. baseMatrix fits and centres the image in
 * the view. zoomMatrix holds the pinch, double-tap and drag changes in view coordinates, and zoom
 * tracks its total scale. Every change goes through applyMatrix, which joins the two, pushes the
 * result back inside the view and writes any correction into zoomMatrix, so the next gesture
 * starts from the corrected position.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Full-screen image view: the image starts fitted to the view, pinch zooms between 1x and 4x,
 * a drag pans a zoomed image within its edges, and a double tap toggles between fitted and 2.5x.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * Total scale of zoomMatrix, always kept between 1 and MAX_ZOOM by zoomBy; 1 means fitted.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fitted resets on a double tap, e.g. at 1.2x the tap returns to 1x
                // rather than zooming to 2.5x.
                if (zoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size a drag does not pan, and the parent may take it.
                if (zoom > 1f) {
                    // distanceX and distanceY are how far the finger moved since the last event,
                    // given as old minus new position, so they are negated to move the image with
                    // the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /**
     * Also the only way back to an empty zoomMatrix, which drops any pan along with the scale.
     */
    private void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The factor is clamped through the resulting zoom, e.g. at zoom 3 a factor of 2 gives
        // target 4 and an applied factor of 4/3, so zoom never leaves 1..4.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = target / zoom;
        zoom = target;
        // Scaling about the focus point keeps the image point under the fingers or tap in place.
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent (e.g. a pager) must not take the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Returning true keeps the whole gesture coming to this view, even when no detector used
        // the event.
        return true;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called from the super constructor, before the matrices exist.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size means a new fitted base, so any zoom is dropped.
        resetZoom();
    }

    /** Fits the image centred in the view, then applies the zoom, keeping the image over the view. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // With no image or no size yet there is nothing to fit; onSizeChanged runs this again once
        // the view has a size.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio, e.g. a 2000x1000 image in a 1000x1000 view scales by 0.5
        // to 1000x500, placed 250 px from the top.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // bounds becomes the image's on-screen rectangle under the joint matrix.
        drawMatrix.mapRect(bounds);
        float dx = clampShift(bounds.left, bounds.right, viewWidth);
        float dy = clampShift(bounds.top, bounds.bottom, viewHeight);
        if (dx != 0 || dy != 0) {
            // The shift goes into zoomMatrix too, so the clamped position persists.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift along one axis that keeps the image over the view.
     */
    private static float clampShift(float start, float end, int size) {
        if (end - start <= size) {
            // An image no larger than the view is centred, e.g. size 1000, start 100, end 700
            // gives 200 - 100 = 100, moving the image to 200..800.
            return (size - (end - start)) / 2f - start;
        }
        // A larger image may not leave a gap at either edge: a gap at the start pulls it back to
        // 0, and a gap at the end pushes it out to the view's size.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
