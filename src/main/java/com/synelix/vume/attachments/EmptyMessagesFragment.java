/*
 * Empty-state screen for messages. It inflates fragment_empty_messages and wires its go button to
 * KeyboardUtils.openNewMessage. It uses the same binding pattern as the other generated fragments:
 * onCreate sets up the notifier, onViewCreated fires it, and onViewChanged finds the button and
 * attaches the click listener.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;
import com.synelix.vume.utils.KeyboardUtils;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmptyMessagesFragment extends EmptyMessageFragment implements HasViews, OnViewChangedListener {
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current during the base onCreate so registrations land on
        // it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle arguments = getArguments();
        // the bundle argument is read but not kept
        if (arguments != null && arguments.containsKey("mBundle")) {
            arguments.getBundle("mBundle");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the empty-state layout only when the base class supplies no view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_empty_messages, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment now that contentView can be searched.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View goButton = hasViews.internalFindViewById(R.id.fragment_empty_messages_go_btn);
        // A layout without the button is bound without a listener.
        if (goButton != null) {
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is read when the button is clicked, from whatever host the
                    // fragment has at that moment.
                    KeyboardUtils.openNewMessage(EmptyMessagesFragment.this.getContext());
                }
            });
        }
    }
}
