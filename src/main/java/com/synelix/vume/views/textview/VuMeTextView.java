/*
 * Passes every constructor to AppCompatTextView and links the view's alpha to its enabled state.
 */
package com.synelix.vume.views.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, used for the gallery menu's labelled buttons.
 */
public class VuMeTextView extends AppCompatTextView {

    public VuMeTextView(Context context) {
        super(context);
    }

    public VuMeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VuMeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Any alpha set earlier is overwritten; enabling always gives full opacity, 1, not the
        // earlier value.
        super.setEnabled(enabled);
        // Disabled buttons are shown faded.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
