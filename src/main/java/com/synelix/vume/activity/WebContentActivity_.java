/*
 * Fills WebContentActivity's fields from the title, content URL and finish-URL pattern extras,
 * restores the loading-error flag, and binds views once the layout is set. onCreate makes its own
 * notifier current, registers on it and reads extras and saved state before the superclass is
 * created, then inflates the web-content layout. Every setContentView variant notifies that
 * notifier, which calls onViewChanged. That finds the title, error, progress and web views, wires
 * the close and retry clicks, and only then calls initWebContent.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class WebContentActivity_ extends WebContentActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    @SuppressWarnings(value = "unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast; the target type at the call site decides T.
        return (T) findViewById(id);
    }

    /**
     * Fields change only for keys present in the extras, so a later intent without a key leaves
     * that field as it was.
     */
    private void readIntentExtras() {
        Bundle bundle_ = getIntent().getExtras();
        if (bundle_!= null) {
            if (bundle_.containsKey("extra:title")) {
                this.title = bundle_.getString("extra:title");
            }
            if (bundle_.containsKey("extra:web_content_url")) {
                this.webContentUrl = bundle_.getString("extra:web_content_url");
            }
            if (bundle_.containsKey("extra:finish_on_navigate_to_url_pattern")) {
                this.finishUrlPattern = bundle_.getString("extra:finish_on_navigate_to_url_pattern");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews finder_) {
        this.titleView = ((TextView) finder_.internalFindViewById(R.id.toolbar_title));
        this.errorLayout = ((ViewGroup) finder_.internalFindViewById(R.id.error_layout));
        this.loadingProgressBar = ((ProgressBar) finder_.internalFindViewById(R.id.loading_progressbar));
        this.webContentView = ((WebView) finder_.internalFindViewById(R.id.web_content_view));
        // The buttons are kept as locals because only their click listeners are needed, and each
        // is wired only if the layout contains it.
        View closeButton = finder_.internalFindViewById(R.id.toolbar_close);
        View retryButton = finder_.internalFindViewById(R.id.btn_retry);
        if (closeButton!= null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebContentActivity_.this.onCloseClick();
                }
            });
        }
        if (retryButton!= null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebContentActivity_.this.onRetryClick();
                }
            });
        }
        // Runs after every view field is assigned, so the web content setup can use them.
        initWebContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate, so the superclass already sees the title, URL and
        // pattern.
        readIntentExtras();
        if (savedInstanceState!= null) {
            // Restores the flag written by onSaveInstanceState; getBoolean yields false for a
            // missing key.
            this.loadingError = savedInstanceState.getBoolean("mLoadingError");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_web_content);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This key must match the one read in onCreate.
        savedInstanceState.putBoolean("mLoadingError", this.loadingError);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacing intent re-reads the extras so the title, URL and pattern follow it.
        readIntentExtras();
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
