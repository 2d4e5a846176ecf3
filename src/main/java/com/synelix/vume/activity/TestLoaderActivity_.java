/*
 * Sets the simple layout on TestLoaderActivity once superclass creation has finished, and fires
 * its notifier from every setContentView variant. Unlike the other activities it does not
 * implement OnViewChangedListener and never registers itself, so no view-binding callback of its
 * own follows the layout.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class TestLoaderActivity_ extends TestLoaderActivity implements HasViews {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    @SuppressWarnings(value = "unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        // Its notifier is current only while super.onCreate runs, and the previous one is restored
        // straight after.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_simple);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }
}
