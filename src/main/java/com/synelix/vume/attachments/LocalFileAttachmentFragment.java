/*
 * Supplies GalleryAttachmentFragment with the views it needs, taken from the local-file attachment
 * layout. onCreate registers this fragment as a view-changed listener, and onCreateView inflates
 * the layout when the base supplies no view. onViewCreated fires onViewChanged, which assigns the
 * permission container, recycler view and state layout. It then wires the grant button to
 * requestPermission and calls setUpViews, which starts the gallery loading. onDestroyView clears
 * those fields again.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.views.StatefulLayout;

import org.androidannotations.api.view.HasViews;

public final class LocalFileAttachmentFragment extends GalleryAttachmentFragment implements HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Root view used for lookups in internalFindViewById; it is null outside the view's lifetime.
     */
    private View contentView;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public static LocalFileAttachmentFragment.Builder builder() {
        return new LocalFileAttachmentFragment.Builder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listen for view changes while the base class is being created, then restore the previous notifier
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("mBundle")) {
            arguments.getBundle("mBundle");
        }
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates this layout only when the base class returns no view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message_attachments_local_file, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view field assigned in onViewChanged() is cleared here, so none outlives the view.
        contentView = null;
        permissionContainer = null;
        recyclerView = null;
        stateLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come after super.onViewCreated so contentView is already set when onViewChanged
        // looks views up.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // These base fields must be set before setUpViews, because it and checkPermissionAndLoad
        // use them directly.
        permissionContainer = views.internalFindViewById(R.id.message_attachment_permission_container);
        recyclerView = views.internalFindViewById(R.id.message_attachment_recycler_view);
        stateLayout = views.internalFindViewById(R.id.message_attachment_state_layout);
        View permissionGrant = views.internalFindViewById(R.id.message_attachment_permission_grant);
        if (permissionGrant != null) {
            permissionGrant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The permission result comes back through the base class's
                    // onRequestPermissionsResult, which reloads when permission is granted.
                    LocalFileAttachmentFragment.this.requestPermission();
                }
            });
        }
        // Runs last; it throws if the parent fragment does not implement DialogSelection.
        setUpViews();
    }

    /**
     * build() is typed to return the base class, but it always creates this subclass with the
     * collected arguments.
     */
    public static class Builder extends org.androidannotations.api.builder.FragmentBuilder<LocalFileAttachmentFragment.Builder, GalleryAttachmentFragment> {
        public GalleryAttachmentFragment build() {
            LocalFileAttachmentFragment fragment = new LocalFileAttachmentFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
