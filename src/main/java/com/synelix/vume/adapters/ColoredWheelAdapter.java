/*
 * Wheel adapter over a string array that sets each item's text color from getTextColor after the
 * base class configures the TextView, so this color overrides the base styling.
 */
package com.synelix.vume.adapters;

import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

public class ColoredWheelAdapter extends ArrayWheelAdapter<String> {

    public ColoredWheelAdapter(String[] image) {
        super(image);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);

        view.setTextColor(getTextColor());
    }
}
