/*
 * Hooks SubscriptionActivity's view setup into the content lifecycle. onCreate makes its own
 * notifier current while the superclass is created, registers itself on it, and then inflates the
 * subscription layout. Each setContentView variant notifies that notifier, which calls
 * onViewChanged and so initSubscriptionViews once the layout exists.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class SubscriptionActivity_ extends SubscriptionActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    @SuppressWarnings(value = "unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast; the target type at the call site decides T.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder_) {
        initSubscriptionViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only this activity's
        // registration lands on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating through the override below triggers initSubscriptionViews right after the
        // layout is set.
        setContentView(R.layout.activity_subscription);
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
