package com.synelix.vume.views.carousel;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Implements {@link ViewPager.PageTransformer}
 */
class CarouselPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Position is relative to the centred page: 0 is centred, -1 is one page to the left, and
        // 1 is one page to the right.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            view.setAlpha(1 - position);
            // Cancels the normal slide, so the incoming right page stays in place while it fades
            // and scales.
            view.setTranslationX(pageWidth * -position);
            // Scale goes linearly from 1.0 at position 0 to 0.75 at position 1; for example,
            // position 0.5 gives 0.875.
            float scaleFactor = 0.75f + (1 - Math.abs(position)) * (1 - 0.75f);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
