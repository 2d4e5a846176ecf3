/*
 * Binds the timer text, status text, privacy icon and background view of a StreamTimerView through
 * AndroidAnnotations. The instance initializer registers the view on its own notifier. On the
 * first onFinishInflate, view_stream_timer is inflated into the view and the notifier calls
 * onViewChanged to assign the four fields. The superclass's onFinishInflate then runs with them
 * set.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StreamTimerView_
        extends StreamTimerView
        implements HasViews, OnViewChangedListener {


    /**
     * Makes inflation and binding happen only on the first onFinishInflate call.
     */
    private boolean initialized = false;

    private final OnViewChangedNotifier viewHolder = new OnViewChangedNotifier();

    {
        init();
    }

    private void init() {
        // The static notifier is swapped for viewHolder only while registering, then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHolder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            // Passing this as the root adds the inflated views as children of this view.
            inflate(getContext(), R.layout.view_stream_timer, this);
            viewHolder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type fails with ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    public StreamTimerView_(Context context) {
        super(context);
    }

    public StreamTimerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamTimerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreamTimerView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // An id absent from view_stream_timer leaves its field null.
        timerText = finder.internalFindViewById(R.id.timerClock);
        statusText = finder.internalFindViewById(R.id.modeTextView);
        privacyIcon = finder.internalFindViewById(R.id.modeImageView);
        backgroundView = finder.internalFindViewById(R.id.modeView);
    }

}
