/*
 * Keeps a crop window in step with a fitted bitmap. imageRect holds where the image lies on screen
 * and cropRect the window, both in view pixels; resetCropRect recomputes them when the bitmap, the
 * ratio or the view size changes. Touch events move or grow cropRect inside imageRect, onDraw dims
 * everything outside it, and getCroppedImage inverts the image matrix to turn the window back into
 * bitmap pixels.
 */
package com.synelix.vume.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a bitmap fitted in the view with a crop window over it. Dragging inside the window moves
 * it; dragging near its bottom-right corner resizes it, keeping the aspect ratio when it is fixed.
 * {@link #getCroppedImage()} cuts the window's part out of the bitmap.
 */
public class CropImageView extends AppCompatImageView {

    public enum CropShape {RECTANGLE, OVAL}

    private final RectF cropRect = new RectF();
    /**
     * Bounds of the drawable after the FIT_CENTER image matrix, the area the window must stay
     * inside.
     */
    private final RectF imageRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixAspectRatio;
    private float aspectRatio = 1f;
    private Bitmap bitmap;
    /**
     * Chosen once per gesture on ACTION_DOWN; lastX and lastY hold the previous touch point for
     * movement deltas.
     */
    private boolean resizing;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        aspectRatio = (float) aspectX / aspectY;
        resetCropRect();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetCropRect();
    }

    /** The part of the bitmap under the crop window, cut to an oval for the oval shape; null without a bitmap. */
    @Nullable
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The image matrix maps drawable to view coordinates, so its inverse takes the window back
        // to bitmap pixels.
        getImageMatrix().invert(inverse);
        RectF source = new RectF(cropRect);
        inverse.mapRect(source);
        // Rounding and clamping keep the rectangle inside the bitmap: a left of -3.4 becomes 0,
        // and the width is cut to what remains right of left. At least one pixel per side is asked
        // for, since createBitmap rejects sizes below one.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
        if (cropShape != CropShape.OVAL) {
            return cropped;
        }
        Bitmap oval = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, oval.getWidth(), oval.getHeight()), paint);
        // The opaque oval is drawn first; SRC_IN then keeps bitmap pixels only where the oval is,
        // leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return oval;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted because the image matrix for the new size is configured after this callback
        // returns; mapping now would place the window by the old layout.
        post(this::resetCropRect);
    }

    /** Centres a window over 80% of the shown image, at the aspect ratio when it is fixed. */
    private void resetCropRect() {
        // With no image or no layout yet the window is left as it is; onSizeChanged brings it here
        // again after layout.
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        imageRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(imageRect);
        float width = imageRect.width() * 0.8f;
        float height = imageRect.height() * 0.8f;
        if (fixAspectRatio) {
            // Example: a 1000x500 image gives 800x400; with a fixed ratio of 1, 800/400 is above
            // it, so the width drops to 400 and a 400x400 window is centred.
            if (width / height > aspectRatio) {
                width = height * aspectRatio;
            } else {
                height = width / aspectRatio;
            }
        }
        cropRect.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = 48 * getResources().getDisplayMetrics().density;
                // Resizing starts only when the press is within 48 dp of the bottom-right corner
                // on both axes; any other press moves the window.
                resizing = Math.abs(x - cropRect.right) < slop && Math.abs(y - cropRect.bottom) < slop;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (resizing) {
                    resizeBy(dx, dy);
                } else {
                    // Clamping the delta keeps the window inside the image: with its right edge at
                    // 790, the image's at 800 and dx of 25, it moves only 10.
                    dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
                    dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
                    cropRect.offset(dx, dy);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Updated on every event, the press included, so the first move measures from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private void resizeBy(float dx, float dy) {
        float minSize = 48 * getResources().getDisplayMetrics().density;
        // Only the right and bottom edges move; each is capped at the image edge, then kept at
        // least 48 dp from the fixed left or top edge.
        float right = Math.max(cropRect.left + minSize, Math.min(imageRect.right, cropRect.right + dx));
        float bottom = Math.max(cropRect.top + minSize, Math.min(imageRect.bottom, cropRect.bottom + dy));
        // With a fixed ratio the width decides the height, and if that runs past the image bottom
        // the height is capped and the width follows. Example, ratio 2, left 100, top 300, right
        // 700: height 300 would reach 600, so with the image bottom at 500 it becomes 200 and
        // right becomes 500.
        if (fixAspectRatio) {
            float width = right - cropRect.left;
            float height = width / aspectRatio;
            if (cropRect.top + height > imageRect.bottom) {
                height = imageRect.bottom - cropRect.top;
                width = height * aspectRatio;
            }
            right = cropRect.left + width;
            bottom = cropRect.top + height;
        }
        cropRect.right = right;
        cropRect.bottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        dimPath.reset();
        // EVEN_ODD leaves the window, covered by both shapes, undimmed and fills only the image
        // area outside it.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            dimPath.addOval(cropRect, Path.Direction.CW);
            canvas.drawPath(dimPath, dimPaint);
            canvas.drawOval(cropRect, borderPaint);
        } else {
            dimPath.addRect(cropRect, Path.Direction.CW);
            canvas.drawPath(dimPath, dimPaint);
            canvas.drawRect(cropRect, borderPaint);
        }
    }
}
