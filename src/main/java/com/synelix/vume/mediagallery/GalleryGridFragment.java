/*
 * Binds the gallery grid layout to MediaGalleryFragment and carries its state across recreation.
 * Builder puts the gallery type and user identity id into the arguments, which onCreate reads
 * back. The filter type, page and menu item id are saved in onSaveInstanceState and restored in
 * onCreate. Once the view exists, onViewChanged looks up the stateful container, filter tabs, list
 * and menu and calls initViews, and onDestroyView clears those fields.
 */
package com.synelix.vume.mediagallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.views.StatefulLayout;
import com.synelix.vume.views.gallery.GalleryMenu;
import com.synelix.vume.views.tablayout.VuMeTabLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GalleryGridFragment extends MediaGalleryFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // register this fragment for view binding while the base class is created
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("mBundle")) {
                arguments.getBundle("mBundle");
            }
            // Each argument is read only when present, so a fragment built without withGalleryType
            // keeps the field's initial value.
            if (arguments.containsKey("mGalleryType")) {
                mGalleryType = arguments.getInt("mGalleryType");
            }
            if (arguments.containsKey("mUserIdentityId")) {
                mUserIdentityId = arguments.getString("mUserIdentityId");
            }
        }
        // bundle is non-null only on recreation. The values are restored before super.onCreate, so
        // base creation sees them. A missing key reads as 0.
        if (bundle != null) {
            mCurrentGalleryFilterType = bundle.getInt("mCurrentGalleryFilterType");
            page = bundle.getInt("page");
            mMenuCurrentItemId = bundle.getInt("mMenuCurrentItemId");
        }
        // Base creation runs with this fragment's notifier current; the previous one is restored
        // right after.
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        contentView = super.onCreateView(inflater, group, bundle);
        // A view returned by the base class takes precedence; the layout is inflated only when the
        // base returns null.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_gallery_grid, group, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        statefulLayout = null;
        filterTabs = null;
        recyclerView = null;
        galleryMenu = null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must stay in step with the reads in onCreate.
        bundle.putInt("mCurrentGalleryFilterType", mCurrentGalleryFilterType);
        bundle.putInt("page", page);
        bundle.putInt("mMenuCurrentItemId", mMenuCurrentItemId);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        statefulLayout = hasViews.internalFindViewById(R.id.stateful_container);
        filterTabs = hasViews.internalFindViewById(R.id.gallery_grid_filter_tabs);
        recyclerView = hasViews.internalFindViewById(R.id.gallery_grid_recycler_view);
        galleryMenu = hasViews.internalFindViewById(R.id.gallery_menu);
        // initViews runs only after all four fields are assigned.
        initViews();
    }

    public static class Builder extends FragmentBuilder<Builder, MediaGalleryFragment> {
        @Override
        public MediaGalleryFragment build() {
            GalleryGridFragment fragment = new GalleryGridFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public Builder withGalleryType(int galleryType) {
            // Chainable; the key matches the one onCreate reads into mGalleryType.
            args.putInt("mGalleryType", galleryType);
            return this;
        }

        public Builder withUserIdentityId(String userIdentityId) {
            // Chainable; the key matches the one onCreate reads into mUserIdentityId.
            args.putString("mUserIdentityId", userIdentityId);
            return this;
        }
    }
}
