package com.synelix.vume.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synelix.vume.R;

/**
 * The type Media mode button.
 */
public class MediaModeButton extends RelativeLayout {

    /**
     * The Arrow view.
     */
    protected ImageView arrowView;
    /**
     * The Button.
     */
    protected Button button;
    /**
     * The Content view.
     */
    protected View contentView;
    /**
     * Current mode: 0 photo, 1 video, 3 progress.
     */
    protected int mode = 1;
    /**
     * Rebuilt each time the mode changes; startRotation reads it without a null check.
     */
    private RotateAnimation rotateAnimation;
    private int pivotY = 0;
    private int pivotX = 0;

    /**
     * Instantiates a new Media model button.
     *
     * @param context
     *         the context
     */
    public MediaModeButton(Context context) {
        super(context);

    }

    /**
     * Instantiates a new Media model button.
     *
     * @param context
     *         the context
     * @param attrs
     *         the attributes
     */
    public MediaModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Instantiates a new Media model button.
     *
     * @param context
     *         the context
     * @param attrs
     *         the attributes
     * @param defStyleAttr
     *         the style attributes
     */
    public MediaModeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Instantiates a new Media model button.
     *
     * @param context
     *         the context
     * @param attrs
     *         the attributes
     * @param defStyleAttr
     *         the style attributes
     * @param defStyleRes
     *         the style resources.
     */
    public MediaModeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes every touch away from the children, so the whole layout acts as one button.
        return true;
    }

    /**
     * Gets the rotation pivot x.
     *
     * @return the pivot x
     */
    private int getCenterX() {
        // Computed on first use and cached; a width of 0 keeps it 0 and it is measured again next
        // call. For example, width 120 gives 60.
        if (pivotX == 0) {
            pivotX = contentView.getWidth() / 2;
        }
        return pivotX;
    }

    /**
     * Gets the rotation pivot y.
     *
     * @return the pivot y
     */
    private int getCenterY() {
        if (pivotY == 0) {
            pivotY = contentView.getHeight() / 2;
        }
        return pivotY;
    }

    private void updateBackground() {
        switch (mode) {
            case 0:
                button.setBackgroundResource(R.drawable.view_stream_action_media_mode_photo);
                break;
            case 1:
                button.setBackgroundResource(R.drawable.view_stream_action_media_mode_video);
                break;
            case 3:
                // Falls through to default, which does nothing more.
                button.setBackgroundResource(R.drawable.view_stream_action_media_mode_video_in_progress);
            default:
                break;
        }
    }

    /**
     * Start rotation.
     */
    private void startRotation() {
        // reset() returns the animation to its start before it is started again.
        if (rotateAnimation != null) {
            rotateAnimation.reset();
        }
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(400);
        contentView.startAnimation(rotateAnimation);
        // Fill settings keep the final angle, for example -180 in photo mode, after the animation
        // ends.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwards the press and the touch point to the inner button so its ripple starts where
        // the finger went down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            button.setPressed(true);
            View target = button;
            float x = event.getX();
            float y = event.getY();
            Drawable background = target.getBackground();
            if (background instanceof RippleDrawable) {
                RippleDrawable ripple = (RippleDrawable) background;
                ripple.setHotspot(x, y);
                ripple.setVisible(true, true);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            updateBackground();
        } else {
            // Disabled uses its own background. Enabling restores the background for the current
            // mode.
            button.setBackgroundResource(R.drawable.view_stream_action_media_button_disabled);
        }
        super.setEnabled(enabled);
        setClickable(enabled);
    }

    /**
     * Sets mode.
     *
     * @param mode
     *         the mode to change: 0 photo, 1 video, 3 progress.
     */
    public void setMode(int mode) {
        // Setting the same mode again does nothing, so no rotation restarts.
        if (this.mode != mode) {
            this.mode = mode;
            switch (this.mode) {
                case 0:
                    arrowView.setVisibility(View.VISIBLE);
                    updateBackground();
                    // Rotates to -180 around the content centre. The repeated lines set the same
                    // state twice.
                    rotateAnimation = new RotateAnimation(0f, -180f, getCenterX(), getCenterY());
                    updateBackground();
                    rotateAnimation = new RotateAnimation(0f, -180f, getCenterX(), getCenterY());
                    startRotation();
                    break;
                case 1:
                    updateBackground();
                    // this.mode is always 1 here, so the reverse rotation from -180 to 0 runs.
                    switch (this.mode) {
                        case 0:
                            rotateAnimation = new RotateAnimation(-180f, 0f, getCenterX(), getCenterY());
                            break;
                        case 1:
                            rotateAnimation = new RotateAnimation(-180f, 0f, getCenterX(), getCenterY());
                            break;
                        default:
                            return;
                    }
                    startRotation();
                    // Only the return to video mode attaches the listener that re-enables the
                    // button and shows the arrow.
                    rotateAnimation.setAnimationListener(new AnimationStateListener(this));
                    break;
                case 3:
                    // Progress mode hides the arrow; AnimationStateListener never shows it again
                    // in this mode.
                    arrowView.setVisibility(View.GONE);
                    updateBackground();
                default:
                    break;
            }
        }
    }
}
