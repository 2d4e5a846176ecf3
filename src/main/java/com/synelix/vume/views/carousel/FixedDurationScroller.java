/*
 * Scroller that ignores the duration it is asked for and always uses the duration given at
 * construction, so every scroll takes the same time; the pager installs it with 500 ms.
 */
package com.synelix.vume.views.carousel;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that always uses a fixed duration.
 */
class FixedDurationScroller extends Scroller {

    private int duration;

    public FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
