/*
 * Concrete attachments dialog that inflates fragment_message_attachments and binds the pager, tabs
 * and toolbar for the base class. onCreate routes listener registration to this instance's
 * notifier. onViewCreated fires onViewChanged, which looks up the three views and then calls
 * setupViews. The nested builder creates instances and attaches its arguments.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synelix.vume.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageAttachmentsFragment extends MessageAttachmentsDialog implements HasViews, OnViewChangedListener {
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public static MessageAttachmentsFragment.MessageAttachmentsFragmentBuilder newBuilder() {
        return new MessageAttachmentsFragment.MessageAttachmentsFragmentBuilder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no content view is held, before onCreateView or after onDestroyView.
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while the base onCreate runs, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the attachments layout only when the base class returns no view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message_attachments, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // Clears the bound views along with the hierarchy; onViewChanged binds them again on the
        // next view.
        pager = null;
        tabLayout = null;
        toolbar = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = hasViews.internalFindViewById(R.id.message_attachment_viewpager);
        tabLayout = hasViews.internalFindViewById(R.id.message_attachment_tablayout);
        toolbar = hasViews.internalFindViewById(R.id.message_attachment_toolbar);
        // Runs only after all three views are assigned, because setupViews uses each of them.
        setupViews();
    }

    @SuppressWarnings("WeakerAccess")
    public static class MessageAttachmentsFragmentBuilder extends FragmentBuilder<MessageAttachmentsFragment.MessageAttachmentsFragmentBuilder,
            MessageAttachmentsDialog> {

        /**
         * Adds no arguments of its own; it attaches only what the base builder has collected.
         */
        @Override
        public MessageAttachmentsDialog build() {
            MessageAttachmentsDialog fragment = new MessageAttachmentsFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
