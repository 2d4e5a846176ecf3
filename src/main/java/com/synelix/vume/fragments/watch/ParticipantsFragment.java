/*
 * Binds the participants layout to the base fragment's view fields and wires its click and check
 * listeners. After the view is created, the helper notifier calls onViewChanged, which looks up
 * each view by id through internalFindViewById, attaches listeners and then calls setupViews.
 * onDestroyView clears every bound reference, so the base code sees null until the next view is
 * created.
 */
package com.synelix.vume.fragments.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParticipantsFragment extends BaseParticipantsFragment implements HasViews, OnViewChangedListener {
    private View rootView;

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public <T extends
            View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // helper is made the current notifier only while super.onCreate runs, so this fragment's
        // listener registers with helper; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mBundle")) {
                final android.os.Bundle arg0 = bundle.getBundle("mBundle");
            }
            if (bundle.containsKey("id")) {
                final java.lang.String arg1 = bundle.getString("id");
            }
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The base view is used when it supplies one; otherwise the participants layout is
            // inflated without attaching it to the container.
            rootView = inflater.inflate(com.synelix.vume.R.layout.fragment_watch_participants, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null view references let filterUsers and HideSearchRunnable detect a destroyed view
        // through their null checks.
        rootView = null;
        closeButton = null;
        scaleCheckBox = null;
        recyclerView = null;
        titleView = null;
        filterButton = null;
        searchInput = null;
        searchContainer = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, so every view field is bound only after the layout exists.
        helper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.closeButton = finder.internalFindViewById(R.id.iv_close_communication);
        this.scaleCheckBox = finder.internalFindViewById(R.id.cb_scale);
        this.recyclerView = finder.internalFindViewById(R.id.rv_watch_chat_participants);
        final ProgressBar bar = finder.internalFindViewById(R.id.progress_chat);
        this.titleView = finder.internalFindViewById(R.id.tv_title);
        this.filterButton = finder.internalFindViewById(R.id.iv_filter);
        this.searchInput = finder.internalFindViewById(R.id.et_filter);
        this.searchContainer = finder.internalFindViewById(R.id.search_content_container);
        // Each listener is attached only if the layout contains that view.
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeCommunication();
                }
            });
        }
        if (this.filterButton != null) {
            this.filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSearch();
                }
            });
        }
        if (this.scaleCheckBox != null) {
            this.scaleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onScaleToggled(isChecked);
                }
            });
        }
        // Must run last, since it uses recyclerView and searchInput bound just above.
        setupViews();
    }
}
