/*
 * Binds the add-users screen to its layout and passes the target group id from the arguments to
 * AddUsersFragment. onCreate makes its notifier current, copies the "id" argument into groupId
 * before super.onCreate so the parent can find the group's occupants, then puts the previous
 * notifier back. Unlike the other bindings here, onCreateView always inflates its own layout.
 * After onViewCreated, onViewChanged binds the list, progress bar, empty message and
 * selected-users list, sets up the list and shows the empty message. The builder's withId stores
 * the group id.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommunityListFragment extends AddUsersFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private View rootView;

    public static CommunityListFragmentBuilder newBuilder() {
        return new CommunityListFragmentBuilder();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span between onCreateView and onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("mBundle")) {
                args.getBundle("mBundle");
            }
            if (args.containsKey("id")) {
                String id = args.getString("id");
                // Must precede super.onCreate, which reads groupId to find the occupants to
                // exclude.
                groupId = id;
            }
        }
        super.onCreate(savedState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedState) {
        // The superclass's onCreateView is never called; this layout is always used.
        rootView = inflater.inflate(R.layout.fragment_community_list, parent, /* attachToRoot */ false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared only after super.onDestroyView has finished with them.
        super.onDestroyView();
        this.rootView = null;
        this.recyclerView = null;
        this.progressBar = null;
        this.emptyMessageView = null;
        this.selectedUsersList = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Runs after super.onViewCreated so rootView is set for the lookups.
        this.viewInjector.notifyViewChanged(this);
    }

    @Override public void onViewChanged(HasViews finder) {
            this.recyclerView = finder.internalFindViewById(R.id.search_content);
            this.progressBar = finder.internalFindViewById(R.id.loading_progressbar);
            this.emptyMessageView = finder.internalFindViewById(R.id.search_error_label);
            this.selectedUsersList = finder.internalFindViewById(R.id.rv_selected_users);
            // Called only after the four lookups, since setup uses those view fields.
            setupRecyclerView();
            showEmptyMessage();
    }

    /**
     * The Builder for CommunityListFragment.
     */
    public static class CommunityListFragmentBuilder
            extends FragmentBuilder<CommunityListFragmentBuilder, AddUsersFragment> {

        /**
         * Declared to return the parent type, but always builds this binding subclass.
         */
        public AddUsersFragment build() {
            CommunityListFragment fragment = new CommunityListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public CommunityListFragmentBuilder withId(String id) {
            // Stored under "id", the key onCreate reads back into groupId.
            args.putString("id", id);
            return this;
        }
    }
}
