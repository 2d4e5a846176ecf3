package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.views.StatefulLayout;

import i.a.a.e.a_2;

/**
 * Gallery-based attachment page. It fills the base class's view fields from the local file layout.
 */
public final class LocalFileAttachmentFragment extends GalleryAttachmentFragment implements a_2, i.a.a.e.b_2 {
    private View contentView;
    private final i.a.a.e.c_2 viewNotifier = new i.a.a.e.c_2();

    public static LocalFileAttachmentFragment.Builder builder() {
        return new LocalFileAttachmentFragment.Builder();
    }

    @Override
    public <T extends View> T a(int id) {
        // Returns null outside the view's lifetime, so each lookup must be null-checked.
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listen for view changes while the base class is being created, then restore the previous notifier
        i.a.a.e.c_2 previousNotifier = i.a.a.e.c_2.a(viewNotifier);
        i.a.a.e.c_2.a((i.a.a.e.b_2) this);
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
        // The base class's view is kept if it returned one. Otherwise the local file layout is
        // inflated.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message_attachments_local_file, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view field assigned in a(a_2) is cleared here, so none outlives the view.
        contentView = null;
        permissionContainer = null;
        recyclerView = null;
        stateLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated so contentView is set before the lookups.
        viewNotifier.a((a_2) this);
    }

    @Override
    public void a(a_2 views) {
        permissionContainer = views.a(R.id.message_attachment_permission_container);
        // These casts assume the layout ids refer to a RecyclerView and a StatefulLayout.
        recyclerView = (RecyclerView) views.a(R.id.message_attachment_recycler_view);
        stateLayout = (StatefulLayout) views.a(R.id.message_attachment_state_layout);
        View permissionGrant = views.a(R.id.message_attachment_permission_grant);
        if (permissionGrant != null) {
            permissionGrant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocalFileAttachmentFragment.this.requestPermission();
                }
            });
        }
        // setUpViews dereferences recyclerView, permissionContainer and stateLayout, so all three
        // must be found first.
        setUpViews();
    }

    public static class Builder extends i.a.a.c.c_2<LocalFileAttachmentFragment.Builder, GalleryAttachmentFragment> {
        public GalleryAttachmentFragment a() {
            LocalFileAttachmentFragment fragment = new LocalFileAttachmentFragment();
            // The builder's collected arguments become the new fragment's arguments.
            fragment.setArguments(a);
            return fragment;
        }
    }
}
