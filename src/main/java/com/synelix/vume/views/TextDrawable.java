/*
 * Paints one line of text with its own antialiased Paint, in a box sized from that text. The
 * intrinsic width is the measured text width plus padding on both sides. The height is either
 * given or taken from the font's line spacing. draw places the text at the box's horizontal
 * midpoint, which centres it when align is CENTER.
 */
package com.synelix.vume.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class TextDrawable extends Drawable {

    private CharSequence text;

    private int width;
    private int height;

    private Paint paint;

    public TextDrawable(CharSequence text, int textColor, Paint.Align align, boolean fakeBold, float size, int h, float padding) {
        this.text = text;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextAlign(align);
        paint.setFakeBoldText(fakeBold);
        paint.setTextSize(size);

        // The measured width is rounded to the nearest integer, and padding is truncated before
        // doubling. For example, text measuring 40.6 with padding 3.7 gives 41 + 6 = 47.
        this.width = (int) (this.paint.measureText(this.text, 0, this.text.length()) + 0.5) + ((int) padding * 2);
        // An h of -1 selects the font's recommended line spacing from getFontMetricsInt(null).
        this.height = h == -1 ? (int) (this.paint.getFontMetricsInt(null)) : h;


    }

    @NonNull
    @Override
    public void draw(Canvas canvas) {
        Rect textBounds = new Rect();
        paint.getTextBounds(text.toString(), 0, text.length(), textBounds);
        // x is half the intrinsic width, not half of getBounds(), so the text ignores any bounds
        // assigned later. The baseline sits at half of height plus the text's measured height; for
        // example, height 40 and text height 20 give 30.
        canvas.drawText(this.text.toString(), this.width >> 1, (this.height  + textBounds.height()) >> 1, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }


}
