/*
 * Concrete likes panel that inflates fragment_watch_likes_list and binds its views through the
 * AndroidAnnotations notifier API. onCreate registers this fragment on its own notifier and reads
 * "media" from the arguments. onViewCreated fires the notifier, and onViewChanged looks up each
 * view, wires the close, filter and scale handlers, and finally calls setupViews. onDestroyView
 * clears every bound view so none outlives its hierarchy.
 */
package com.synelix.vume.fragments.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LikesFragment extends BaseLikesFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    private View rootView;

    /**
     * Finds views under the inflated root; returns null between onDestroyView and the next
     * onCreateView.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Route view change notifications to this fragment while it is being created
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mBundle")) {
                bundle.getBundle("mBundle");
            }
            if (bundle.containsKey("media")) {
                // media must be set before onViewChanged, because setupViews reads its like count.
                media = bundle.getParcelable("media");
            }
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the superclass view if it supplies one, otherwise inflates the layout without
        // attaching it, since the fragment manager does the attaching.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_watch_likes_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        closeButton = null;
        scaleCheckBox = null;
        recyclerView = null;
        progressBar = null;
        likesCountView = null;
        filterButton = null;
        searchEditText = null;
        searchContainer = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.notifyViewChanged(this);
    }

    /**
     * Each handler is set only if its view exists in the layout. setupViews runs last because it
     * relies on these views being bound.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        closeButton = finder.internalFindViewById(R.id.iv_close_communication);
        scaleCheckBox = finder.internalFindViewById(R.id.cb_scale);
        recyclerView = finder.internalFindViewById(R.id.rv_likes);
        progressBar = finder.internalFindViewById(R.id.progress_chat);
        likesCountView = finder.internalFindViewById(R.id.tv_title);
        filterButton = finder.internalFindViewById(R.id.iv_filter);
        searchEditText = finder.internalFindViewById(R.id.et_filter);
        searchContainer = finder.internalFindViewById(R.id.search_content_container);

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closeCommunication();
                }
            });
        }
        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSearch();
                }
            });
        }
        if (scaleCheckBox != null) {
            scaleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onScaleToggled(isChecked);
                }
            });
        }

        setupViews();
    }
}
