package com.synelix.vume.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * The type Animation state listener.
 */
class AnimationStateListener implements Animation.AnimationListener {

    /**
     * Changes the owner's enabled state as the rotation starts and ends.
     */
    final MediaModeButton owner;

    /**
     * Instantiates a new Animation state listener.
     *
     * @param owner
     *         the owner
     */
    AnimationStateListener(MediaModeButton owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // Disabled during the rotation only while the arrow is hidden.
        if (owner.arrowView.getVisibility() != View.VISIBLE) {
            owner.setEnabled(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // mode 3 is the progress mode
        if (owner.mode != 3) {
            // Re-enabled only if the arrow was hidden; after this the arrow is always shown.
            if (owner.arrowView.getVisibility() != View.VISIBLE) {
                owner.setEnabled(true);
            }
            //then show the arrow.
            owner.arrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
