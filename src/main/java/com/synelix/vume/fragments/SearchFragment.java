/*
 * Binds a list, progress bar and empty label from its layout to BlockedUsersFragment and starts
 * loading blocked users as soon as they are bound. A private notifier is made current around
 * super.onCreate and fired after onViewCreated, which calls onViewChanged. onDestroyView first
 * runs the parent's version, which closes any running fetch, then clears the view fields. The
 * builder creates instances with arguments.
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

public final class SearchFragment extends BlockedUsersFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private View rootView;

    public static SearchFragmentBuilder newBuilder() {
        return new SearchFragmentBuilder();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span between onCreateView and onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedState) {
        // The notifier swap wraps super.onCreate only, then the previous current notifier is put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("mBundle")) {
                args.getBundle("mBundle");
            }
        }
        super.onCreate(savedState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedState) {
        // The parent's view is used if it returns one; otherwise this layout is inflated
        // unattached.
        rootView = super.onCreateView(inflater, parent, savedState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, parent, /* attachToRoot */ false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Runs first so any pending fetch is closed before the fields it updates become null.
        super.onDestroyView();
        this.rootView = null;
        this.recyclerView = null;
        this.progressBar = null;
        this.emptyLabel = null;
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
            this.emptyLabel = finder.internalFindViewById(R.id.search_error_label);
            // Called only after all three views are found, because it shows the progress bar and
            // sets up the list right away.
            loadBlockedUsers();
    }

    /**
     * The Builder for SearchFragment.
     */
    public static class SearchFragmentBuilder
            extends FragmentBuilder<SearchFragmentBuilder, BlockedUsersFragment> {

        /**
         * Declared to return the parent type, but always builds this binding subclass.
         */
        public BlockedUsersFragment build() {
            SearchFragment fragment = new SearchFragment();
            fragment.setArguments(args);
            return fragment;
        }

    }
}
