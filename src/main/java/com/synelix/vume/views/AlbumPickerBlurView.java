/*
 * Wraps a library blur view, keeping its three constructors and its drawing, and adds a method
 * that sets a colour on a private paint.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import eightbitlab.com.blurview.BlurView;

/**
 * Blur view built on BlurView; it only adds a paint colour setter and passes drawing straight through.
 */
public class AlbumPickerBlurView extends BlurView {

    private Paint paint = new Paint();

    public AlbumPickerBlurView(Context context) {
        super(context);
    }

    public AlbumPickerBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumPickerBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only progress is used, as the colour int passed to setColor; max and isTwinRow do not change
     * the paint. invalidate() then asks for a redraw.
     */
    public void setPaintColor(int max, int progress, boolean isTwinRow) {
        paint.setColor(progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
