/*
 * Image view that clips its image to the shape of a mask drawable, which a required XML attribute
 * supplies. onSizeChanged records the view bounds. onDraw draws the mask into one layer and the
 * image into a nested layer composited with SRC_ATOP, so the image shows only where the mask has
 * pixels.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InflateException;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.synelix.vume.StyleableIds;
import com.synelix.vume.utils.AppUtils;

public class MaskedImageView extends AppCompatImageView {
    private int maskResId;
    private Paint maskPaint;
    private Paint backgroundPaint;
    private Drawable maskDrawable;
    private Rect bounds;
    private RectF boundsF;

    public MaskedImageView(Context context) {
        super(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskResId = -1;
        TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, StyleableIds.maskedImageViewAttrs, 0, 0);
        try {
            maskResId = arr.getResourceId(0, -1);
        } finally {
            arr.recycle();
        }
        // A missing mask attribute leaves the -1 default and fails inflation.
        if (maskResId < 0) throw new InflateException("Mandatory 'mask' attribute not set!");
        setMask(maskResId);
    }

    public void setMask(@DrawableRes int maskResId) {
        this.maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        this.backgroundPaint = new Paint();

        this.maskDrawable = AppUtils.getDrawable(maskResId);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Relies on onSizeChanged having set bounds and boundsF. restoreToCount pops the nested
        // layer together with the first, and when they merge SRC_ATOP keeps image pixels only over
        // the mask's covered areas.
        int saved = canvas.saveLayer(boundsF, backgroundPaint);
        maskDrawable.setBounds(bounds);
        maskDrawable.draw(canvas);
        canvas.saveLayer(boundsF, maskPaint);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bounds = new Rect(0, 0, w, h);
        boundsF = new RectF(bounds);
    }
}
