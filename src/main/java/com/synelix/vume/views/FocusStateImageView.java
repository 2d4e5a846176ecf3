/*
 * Vertical icon-and-label view that can be shown, tinted, animated or hidden on request. It can
 * also be locked into a blue-tinted visible state, which blocks the tint and animation changes
 * those requests make. When shown through show or showHighlighted with a handler set, it posts a
 * message carrying its view id to that handler 800 ms later. setLocked both changes the flag and
 * applies the matching look, while the other methods check the flag first.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.utils.AppUtils;

import timber.log.Timber;

public class FocusStateImageView extends LinearLayout {

    private boolean locked = false;
    private ImageView imageView;
    private TextView textView;

    private Animation scaleDownAnimation;

    private Handler handler;

    /**
     * Sends message code 100 with this view's id as obj. The handler is checked again at run time,
     * since setHandler may have replaced it after the post.
     */
    private Runnable messageRunnable = new Runnable() {
        @Override
        public void run() {
            int id = getId();
            Message message = new Message();
            message.what = 100;
            message.obj = id;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    };

    public FocusStateImageView(Context context) {
        super(context);
    }

    /**
     * Only the constructors that take attributes load the scale-down animation and inflate the
     * child layout.
     */
    public FocusStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDownAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_down_animation);
        inflateLayout(context);
    }

    public FocusStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDownAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_down_animation);
        inflateLayout(context);
    }

    public FocusStateImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        scaleDownAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_down_animation);
        inflateLayout(context);
    }

    /**
     * Child lookups happen here, after inflation from XML, so imageView and textView are null
     * before this runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.compound_image_view);
        textView = findViewById(R.id.compound_text_view);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.focus_compound_view, this);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Visibility is set even when locked; only the tint reset and the delayed message are skipped.
     * Each call posts another message without removing earlier ones, so two calls within 800 ms
     * send two messages.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (!locked) {
            imageView.clearColorFilter();
            if (handler != null) {
                handler.postDelayed(messageRunnable, 800);
            }
        }
    }

    public void showHighlighted() {
        setVisibility(VISIBLE);
        if (!locked) {
            imageView.setColorFilter(AppUtils.getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            if (handler != null) {
                handler.postDelayed(messageRunnable, 800);
            }
        }
    }

    public void animateShow() {
        if (!locked) {
            imageView.clearColorFilter();
            setVisibility(VISIBLE);
            startAnimation(scaleDownAnimation);
        }
    }

    /**
     * Also stops any running scale-down animation.
     */
    public void hide() {
        if (!locked) {
            imageView.clearColorFilter();
            setVisibility(GONE);
            clearAnimation();
        }
    }

    /**
     * Unlike the other methods this always applies a state: true shows the view and label with a
     * blue multiply tint, false hides both and removes the tint.
     */
    public void setLocked(boolean locked) {
        Timber.d("showLockedState " + String.valueOf(locked));
        this.locked = locked;
        if (this.locked) {
            setVisibility(VISIBLE);
            textView.setVisibility(VISIBLE);
            imageView.setColorFilter(AppUtils.getColor(R.color.highlight_blue), PorterDuff.Mode.MULTIPLY);
        } else {
            setVisibility(GONE);
            textView.setVisibility(GONE);
            imageView.clearColorFilter();
        }
    }

}
