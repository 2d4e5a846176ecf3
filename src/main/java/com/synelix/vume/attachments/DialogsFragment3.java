/*
 * Makes the private-dialog list concrete by moving dialog loading onto a background executor and
 * posting list updates back to the UI thread, each through the superclass method. The layout is
 * always inflated here. After onViewCreated, the view notifier calls onViewChanged, which looks up
 * the stateful container, the recycler view and the refresh layout and only then calls
 * setupRecyclerView. The builder returns it typed as DialogsFragment.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.vume.R;
import com.synelix.vume.chat.dialog.DialogRoom;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

/**
 * Fragment that shows the private dialogs list.
 */
public final class DialogsFragment3 extends PrivateDialogsFragment implements HasViews, OnViewChangedListener {
    private View rootView;

    /**
     * Installed as the current notifier only during onCreate, so this fragment's registration
     * lands on it and notifyViewChanged reaches only this fragment.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    public static DialogsFragment3Builder builder() {
        return new DialogsFragment3Builder();
    }

    /**
     * The dialogs list may come from any thread, for example the background load; the superclass
     * update always runs on the UI thread with no delay.
     */
    @Override
    public void updateDialogs(final List<? extends DialogRoom> dialogs) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DialogsFragment3.super.updateDialogs(dialogs);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved previous notifier is put back at the end of onCreate, after the superclass
        // onCreate has run with viewBinder current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("mBundle")) {
            bundle.getBundle("mBundle");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unlike the other fragments here, this one never asks the superclass for a view; it always
     * inflates fragment_dialogs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialogs, container, false);
        return rootView;
    }

    /**
     * Drops the root and all three bound views, so none are held while the fragment has no view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        mDialogsContainer = null;
        mDialogsRecyclerView = null;
        mRefreshLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.notifyViewChanged(this);
    }

    /**
     * The superclass load runs on a background thread; any Throwable is passed to the default
     * uncaught-exception handler.
     */
    @Override
    public void loadDialogs() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DialogsFragment3.super.loadDialogs();
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Returns null when no view exists, so lookups before onCreateView or after onDestroyView
     * return null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = rootView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDialogsContainer = hasViews.internalFindViewById(R.id.messages_users_list_stateful_container);
        mDialogsRecyclerView = hasViews.internalFindViewById(R.id.messages_users_list_recycler_view);
        mRefreshLayout = hasViews.internalFindViewById(R.id.swipe_refresh_dialogs);
        // Runs after all three fields are assigned; a missing id in fragment_dialogs leaves its
        // field null when setupRecyclerView runs.
        setupRecyclerView();
    }

    public static class DialogsFragment3Builder extends FragmentBuilder<DialogsFragment3Builder, DialogsFragment> {
        @Override
        public DialogsFragment build() {
            // Each build gives a fresh instance carrying the builder's arguments.
            DialogsFragment3 instance = new DialogsFragment3();
            instance.setArguments(args);
            return instance;
        }
    }
}
