/*
 * Wheel picker that inflates the horizontal picker layout into itself and binds its title, wheel
 * and arrow views through an AndroidAnnotations notifier. The constructors register this view on
 * its own notifier, and onFinishInflate inflates once and fires it. onViewChanged then assigns the
 * inherited view fields, hooks both arrows to onArrowClick and calls applyStyle.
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

public final class HorizontalPickerView_ extends WheelPicker implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public HorizontalPickerView_(Context context) {
        super(context);
        injectDependencies();
    }

    public HorizontalPickerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies();
    }

    /**
     * The static current notifier is swapped for the private one just for the registration call
     * and then set back to what it was.
     */
    private void injectDependencies() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public HorizontalPickerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        injectDependencies();
    }

    public HorizontalPickerView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        injectDependencies();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag stops repeated calls from adding a second copy of the layout. The notify must
        // follow inflation so the lookups find the children.
        if (!inflated) {
            inflated = true;
            LinearLayout.inflate(this.getContext(), R.layout.view_horizontal_picker, this);
            this.injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.title);
        wheelView = hasViews.internalFindViewById(R.id.picker);

        rightArrow = hasViews.internalFindViewById(R.id.right_arrow);
        leftArrow = hasViews.internalFindViewById(R.id.left_arrow);

        // Each arrow is null-checked, so a layout without one still binds.
        if (leftArrow != null) {
            leftArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HorizontalPickerView_.this.onArrowClick(view);
                }
            });
        }
        if (rightArrow != null) {
            rightArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HorizontalPickerView_.this.onArrowClick(view);
                }
            });
        }

        // Runs last, once every view field has been assigned.
        applyStyle();
    }
}
