/*
 * Passes every constructor straight to the material TabLayout, so layouts can name this class and
 * take all of TabLayout's attributes and behaviour.
 */
package com.synelix.vume.views.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The app's tab strip, a material TabLayout inflated from the gallery and profile layouts.
 */
public class VuMeTabLayout extends TabLayout {

    public VuMeTabLayout(Context context) {
        super(context);
    }

    public VuMeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VuMeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
