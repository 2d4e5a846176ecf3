/*
 * Privacy picker that fills itself from the horizontal picker layout and binds its title, wheel
 * and arrows via an AndroidAnnotations notifier. Every constructor registers this view with its
 * private notifier. onFinishInflate inflates the layout a single time and fires the notifier. Its
 * callback, onViewChanged, sets the inherited view fields, routes both arrow clicks to
 * onArrowClick and finally calls applyStyle.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelHorizontalView;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivacyPickerView_ extends PrivacyPicker implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public PrivacyPickerView_(Context context) {
        super(context);
        this.injectDependencies();
    }

    public PrivacyPickerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.injectDependencies();
    }

    private void injectDependencies() {
        // The private notifier is made current only during registration, and the one it replaced
        // is put back straight after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public PrivacyPickerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.injectDependencies();
    }

    public PrivacyPickerView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.injectDependencies();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // Inflating and notifying happen once. Notifying must come after inflation, because the
        // lookups in onViewChanged need the children present.
        if (!this.inflated) {
            this.inflated = true;
            LinearLayout.inflate(this.getContext(), R.layout.view_horizontal_picker, this);
            this.injector.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.titleView = hasViews.internalFindViewById(R.id.title);
        this.wheelView = hasViews.internalFindViewById(R.id.picker);
        this.rightArrow = hasViews.internalFindViewById(R.id.right_arrow);
        this.leftArrow = hasViews.internalFindViewById(R.id.left_arrow);
        // A missing arrow in the layout leaves its field null, so no listener is set for it.
        if (this.leftArrow != null) {
            this.leftArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrivacyPickerView_.this.onArrowClick(view);
                }
            });
        }

        if (this.rightArrow != null) {
            this.rightArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrivacyPickerView_.this.onArrowClick(view);
                }
            });
        }

        // Called after all four view fields are assigned.
        this.applyStyle();
    }
}
