/*
 * Country input layout that inflates its own content and wires its input field through an
 * AndroidAnnotations view notifier. Each constructor registers this view as a listener on its
 * private notifier. onFinishInflate inflates the layout once and fires that notifier, which calls
 * onViewChanged to look up the field and attach the picker.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountryPicker_ extends CountryInputLayout implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public CountryPicker_(Context context) {
        super(context);
        showCountryPicker();
    }

    /**
     * Makes the private notifier current only long enough to register this view, then puts the
     * previous notifier back.
     */
    private void showCountryPicker() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated and bound twice if onFinishInflate runs
        // again.
        if (!inflated) {
            inflated = true;
            LinearLayout.inflate(this.getContext(), R.layout.view_country_spinner, this);
            this.injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.inputField = hasViews.internalFindViewById(R.id.country_input);
        attachPicker();
    }

    public CountryPicker_(Context context, AttributeSet attrs) {
        super(context, attrs);
        showCountryPicker();
    }

    public CountryPicker_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        showCountryPicker();
    }
}
