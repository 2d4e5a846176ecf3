/*
 * Binds the pickers, title field and layouts of a StreamSettingsView through AndroidAnnotations
 * and moves onUsersLoaded onto a background thread. Registration on a private notifier happens in
 * the instance initializer. The first onFinishInflate inflates stream_settings_overlay into the
 * view and fires the notifier, and onViewChanged then assigns the fields before the superclass's
 * onFinishInflate runs. onUsersLoaded hands the superclass's version to BackgroundExecutor and
 * returns at once.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.models.user.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.Map;

public final class StreamSettingsView_
        extends StreamSettingsView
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
        // The static current notifier is replaced only while this view registers, then restored,
        // so the listener goes to viewHolder alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHolder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            // Passing this as the root adds the inflated overlay's views as children of this view.
            inflate(getContext(), R.layout.stream_settings_overlay, this);
            viewHolder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type throws ClassCastException where the result is
        // assigned.
        return (T) findViewById(id);
    }

    public StreamSettingsView_(Context context) {
        super(context);
    }

    public StreamSettingsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamSettingsView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreamSettingsView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each field is found by id in the inflated overlay, and an id that is absent leaves its
        // field null.
        privacyPicker = finder.internalFindViewById(R.id.stream_privacy_picker);
        frameRatePicker = finder.internalFindViewById(R.id.stream_filters_picker);
        qualityPicker = finder.internalFindViewById(R.id.stream_quality_picker);
        titleEdit = finder.internalFindViewById(R.id.edit_streaming_title);
        topLayout = finder.internalFindViewById(R.id.pickers_linear_layout);
        messageView = finder.internalFindViewById(R.id.hint_streaming_title);
        bottomLayout = finder.internalFindViewById(R.id.title_linear_layout);
    }

    /**
     * Runs the superclass implementation on a background thread.
     */
    @Override
    void onUsersLoaded(final Map<String, User> users) {
        // The caller returns before the work runs. The map reference is passed as it is, so later
        // changes made by the caller can be seen by the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The qualified super call reaches StreamSettingsView's method rather than
                    // this override, so the task does not queue itself again.
                    StreamSettingsView_.super.onUsersLoaded(users);
                } catch (Throwable anything) {
                    // Any exception or error from the superclass is passed to the default uncaught
                    // exception handler with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), anything);
                }
            }
        });
    }
}
