package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelix.vume.R;

import i.a.a.e.a_2;
import i.a.a.e.b_2;

/**
 * Attachment page for starting a livestream. It uses the same view-binding steps as
 * LocalFileAttachmentFragment.
 */
public final class LivestreamAttachmentFragment extends PermissionPromptFragment implements a_2, b_2 {
    private View contentView;
    private final i.a.a.e.c_2 viewNotifier = new i.a.a.e.c_2();

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T extends View> T a(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listen for view changes while the base class is being created, then restore the previous notifier
        i.a.a.e.c_2 previousNotifier = i.a.a.e.c_2.a(viewNotifier);
        i.a.a.e.c_2.a((b_2) this);
        Bundle arguments = getArguments();
        // The nested bundle is read but its result is discarded.
        if (arguments != null && arguments.containsKey("mBundle")) {
            arguments.getBundle("mBundle");
        }
        super.onCreate(savedInstanceState);
        i.a.a.e.c_2.a(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class takes priority. The stream layout is inflated only when the
        // base class returns none.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message_attachments_stream, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // View references are cleared after super so the fragment holds no detached views. After
        // this, lookups through a() return null.
        super.onDestroyView();
        contentView = null;
        permissionContainer = null;
        startStreamButton = null;
        notAllowedMessage = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated so contentView is already set and the lookups in
        // a(a_2) can find their views.
        viewNotifier.a((a_2) this);
    }

    @Override
    public void a(a_2 views) {
        // Any lookup may return null. Listeners are attached only to views that were found.
        permissionContainer = views.a(R.id.message_attachment_permission_container);
        this.startStreamButton = views.a(R.id.message_attachment_livestream_start);
        notAllowedMessage = (TextView) views.a(R.id.message_attachment_livestream_not_allowed_message);
        View permissionGrant = views.a(R.id.message_attachment_permission_grant);
        View startStreamButton = this.startStreamButton;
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
        // Called last so that every field it may read has been assigned first.
        setUpViews();
    }

    public static class Builder extends i.a.a.c.c_2<Builder, PermissionPromptFragment> {
        /**
         * The arguments collected by the builder become the new fragment's arguments.
         */
        public PermissionPromptFragment a() {
            LivestreamAttachmentFragment fragment = new LivestreamAttachmentFragment();
            fragment.setArguments(a);
            return fragment;
        }
    }
}
