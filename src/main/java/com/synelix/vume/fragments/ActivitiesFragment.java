/*
 * Binds the activity feed's views to a fixed layout and passes them to the feed logic in
 * ActivityFeedFragment. During onCreate a private notifier is made the current one so this
 * fragment registers as its listener. After onViewCreated the notifier calls onViewChanged, which
 * finds the swipe layout, list and loading view by id in the inflated root and then runs
 * setupRecyclerView. onDestroyView clears the root and those view fields, and the nested builder
 * creates instances with the arguments it was given.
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

public final class ActivitiesFragment extends ActivityFeedFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; it fires onViewChanged once the view exists.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private View rootView;

    public static ActivitiesFragmentBuilder newBuilder() {
        return new ActivitiesFragmentBuilder();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, because rootView is only set
        // between those two calls.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedState) {
        // Making this notifier current around super.onCreate ties the listener registration to it;
        // putting the previous one back afterwards leaves the shared current notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedState) {
        // A layout from the superclass wins if there is one; otherwise the feed layout is inflated
        // without attaching, since the fragment manager attaches the returned view.
        rootView = super.onCreateView(inflater, parent, savedState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_activities, parent, /* attachToRoot */ false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        this.refreshLayout = null;
        this.recyclerView = null;
        this.loadingView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Runs after super.onViewCreated so rootView is already set when the lookups happen.
        this.viewInjector.notifyViewChanged(this);
    }

    @Override public void onViewChanged(HasViews finder) {
            this.refreshLayout = finder.internalFindViewById(R.id.swipe_refresh_layout);
            this.recyclerView = finder.internalFindViewById(R.id.rv_activities);
            this.loadingView = finder.internalFindViewById(R.id.pb_loading);
            // Must follow the three lookups because setupRecyclerView uses refreshLayout and
            // recyclerView.
            setupRecyclerView();
    }

    /**
     * The Builder for ActivitiesFragment.
     */
    public static class ActivitiesFragmentBuilder
            extends FragmentBuilder<ActivitiesFragmentBuilder, ActivityFeedFragment> {

        /**
         * Declared to return the parent type, but the instance is always this subclass, so the
         * view binding above applies.
         */
        public ActivityFeedFragment build() {
            ActivitiesFragment fragment = new ActivitiesFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
