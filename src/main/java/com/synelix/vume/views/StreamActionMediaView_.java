/*
 * Binds the views of a MediaModeButton through AndroidAnnotations. The instance initializer
 * registers this view as a listener on its own notifier. The first onFinishInflate inflates
 * view_stream_action_media into the view and fires the notifier, which calls onViewChanged to
 * assign contentView, arrowView and button before the superclass's onFinishInflate runs.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StreamActionMediaView_
        extends MediaModeButton
        implements HasViews, OnViewChangedListener {


    /**
     * Makes inflation and binding happen only on the first onFinishInflate call.
     */
    private boolean initialized = false;

    private final OnViewChangedNotifier viewHolder = new OnViewChangedNotifier();

    {
        // Instance initializers run in every constructor right after the super constructor, so
        // each constructor below registers the listener.
        init();
    }

    private void init() {
        // The static current notifier is swapped for viewHolder only during registration and then
        // restored, so this view is registered with its own notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHolder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            // Passing this as the root adds the inflated views as children of this view.
            inflate(getContext(), R.layout.view_stream_action_media, this);
            // Calls onViewChanged with this view as the finder.
            viewHolder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type throws ClassCastException where the result is
        // assigned, not here.
        return (T) findViewById(id);
    }

    public StreamActionMediaView_(Context context) {
        super(context);
    }

    public StreamActionMediaView_(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamActionMediaView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreamActionMediaView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // An id missing from the layout leaves the field null.
        contentView = finder.internalFindViewById(R.id.arrow);
        arrowView = finder.internalFindViewById(R.id.arrowImageView);
        button = finder.internalFindViewById(R.id.centralButton);
    }
}
