/*
 * Binds the livestream attachment layout to the fields of PermissionPromptFragment. onCreate
 * registers this fragment as a view-changed listener. onCreateView inflates the layout when the
 * base supplies none, and onViewCreated then triggers onViewChanged. That method looks up the
 * prompt, start button and hint views, wires the start and grant clicks, and finally calls
 * setupFromParent. onDestroyView clears the references again.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

public final class LivestreamAttachmentFragment extends PermissionPromptFragment implements HasViews, OnViewChangedListener {
    /**
     * Root view of the fragment, which is distinct from super.contentView: the base field holds
     * the start-stream button.
     */
    private View contentView;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Instances come from this builder so that arguments are set before the fragment is attached.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, and the click wiring below
        // tolerates such nulls.
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listen for view changes while the base class is being created, then restore the previous notifier
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("mBundle")) {
            arguments.getBundle("mBundle");
        }
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view, so this layout is inflated only when it returns
        // null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message_attachments_stream, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // View references are cleared after super so the fragment holds no detached views. After
        // this, lookups through internalFindViewById() return null.
        super.onDestroyView();
        contentView = null;
        permissionPromptView = null;
        super.contentView = null;
        hintTextView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated so contentView is already set and the lookups in
        // onViewChanged() can find their views.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // These fields belong to the base class, and setupFromParent relies on them being assigned
        // first.
        permissionPromptView = views.internalFindViewById(R.id.message_attachment_permission_container);
        super.contentView = views.internalFindViewById(R.id.message_attachment_livestream_start);
        hintTextView = views.internalFindViewById(R.id.message_attachment_livestream_not_allowed_message);
        View permissionGrant = views.internalFindViewById(R.id.message_attachment_permission_grant);
        // The start button and super.contentView are the same view.
        View startStreamButton = super.contentView;
        // Null checks let a layout without one of these views skip its listener instead of
        // failing.
        if (startStreamButton != null) {
            startStreamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LivestreamAttachmentFragment.this.openStreamScreen();
                }
            });
        }
        if (permissionGrant != null) {
            permissionGrant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LivestreamAttachmentFragment.this.requestRuntimePermissions();
                }
            });
        }
        // Called last, after every base field above is assigned.
        setupFromParent();
    }

    /**
     * Arguments collected by the builder are attached to the new fragment before it is returned.
     */
    public static class Builder extends org.androidannotations.api.builder.FragmentBuilder<Builder, PermissionPromptFragment> {
        public PermissionPromptFragment build() {
            LivestreamAttachmentFragment fragment = new LivestreamAttachmentFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
