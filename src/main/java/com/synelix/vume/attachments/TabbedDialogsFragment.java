/*
 * Shows one of two dialog lists, private or group, in the content container, chosen by two tab
 * radio buttons. On each resume it shows the progress bar and starts a LoadDialogsTask that holds
 * only a weak reference to this fragment. updateTabs receives whether each type has dialogs,
 * attaches the tab listeners and re-checks the remembered tab. That check reaches openDialog
 * through TabCheckListener, which swaps in the matching list, or an empty placeholder, hides the
 * progress bar and recolours the underlines. The selected type survives recreation through the
 * saved instance state.
 */
package com.synelix.vume.attachments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.OpaqueHandle;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.dialogs.LoadDialogsTask;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@Instrumented
public class TabbedDialogsFragment extends BaseFragment implements OpaqueHandle {

    /**
     * Left unset here; MessagesParentFragment binds these in onViewChanged and clears them in
     * onDestroyView, and onPause and onResume assume they are bound.
     */
    RadioButton privateRadio;
    RadioButton groupRadio;
    View privateUnderline;
    View groupUnderline;
    ProgressBar progressBar;

    /**
     * Set only by updateTabs; until then both are false, so openDialog would show the empty
     * placeholder for either tab.
     */
    private boolean hasPrivateDialogs;
    private boolean hasGroupDialogs;
    /**
     * Either "privateDialogs" or "groupDialogs" in normal use; openDialog assigns whatever type it
     * is given.
     */
    private String dialogType = "privateDialogs";
    private LoadDialogsTask loadTask;

    /**
     * Resets the tab title each time the fragment is shown again, matching what onResume does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setTitle(getString(R.string.tab_title_messages));
        }
    }

    @Override
    public void onPause() {
        // Removing the listeners means check changes made while paused cannot trigger openDialog;
        // updateTabs attaches new ones.
        privateRadio.setOnCheckedChangeListener(null);
        groupRadio.setOnCheckedChangeListener(null);
        // Only a task that has not finished is cancelled, with interruption allowed, and then
        // released; finished tasks are left as they are.
        if (loadTask != null && !loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            loadTask.cancel(true);
            loadTask.release();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        // A new task is started on every resume, and the last one is kept so onPause can cancel
        // it. The weak reference keeps the task from holding the fragment after it is gone.
        loadTask = new LoadDialogsTask(new WeakReference<>(this));
        AsyncTaskInstrumentation.execute(loadTask);

        setTitle(getString(R.string.tab_title_messages));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current tab so onViewCreated can restore it after recreation.
        outState.putString(DIALOG_TYPE_KEY, dialogType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Defaults to "privateDialogs" when the saved state has no stored type.
            dialogType = savedInstanceState.getString(DIALOG_TYPE_KEY, "privateDialogs");
        }

        // Removes any list left in the content container, such as one the child fragment manager
        // restored, so the next openDialog call adds a fresh one.
        if (getChildFragmentManager().findFragmentById(R.id.content) != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(getChildFragmentManager().findFragmentById(R.id.content))
                    .commit();
        }
    }

    private void setUnderlineColor(View v, boolean isSelected) {
        // For example, a selected underline gets colorPrimary and an unselected one gets
        // dark_gray.
        v.setBackgroundColor(AppUtils.getColor(isSelected ? R.color.colorPrimary : R.color.dark_gray));
    }

    private void openDialog(String type) {

        // Committing a child transaction without an activity, or while the fragment is being
        // removed or is detached, is skipped entirely; dialogType and the progress bar are left
        // unchanged.
        if (getActivity() == null || isRemoving() || isDetached()) {
            return;
        }
        Fragment dialogsFragment = null;
        switch (type) {
            case "privateDialogs":
                if (hasPrivateDialogs) {
                    dialogsFragment = DialogsFragment3.builder().build();
                }
                break;
            case "groupDialogs":
                if (hasGroupDialogs) {
                    dialogsFragment = DialogsFragment2.builder().build();
                }
                break;
        }

        // Covers both a type with no dialogs and an unknown type. For example, "groupDialogs" with
        // hasGroupDialogs false ends up showing EmptyMessagesFragment.
        if (dialogsFragment == null) {
            dialogsFragment = new EmptyMessagesFragment();
        }

        dialogsFragment.setHasOptionsMenu(true);
        // Recorded only once a fragment is actually being shown, so the saved state names the tab
        // the user last saw.
        dialogType = type;
        // Replace swaps out whichever list is currently shown, and the switch is kept off the back
        // stack, so Back does not step through earlier tabs.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content, dialogsFragment)
                .disallowAddToBackStack()
                .commit();

        progressBar.setVisibility(View.GONE);
    }

    /**
     * The map must contain both "privateDialogs" and "groupDialogs", because the Boolean values
     * are unboxed into the flags. The flags are stored even when the views are gone, so a later
     * call still uses current results.
     */
    public void updateTabs(HashMap<String, Boolean> dialogResults) {

        hasPrivateDialogs = dialogResults.get("privateDialogs");
        hasGroupDialogs = dialogResults.get("groupDialogs");

        if (privateRadio == null || groupRadio == null || getActivity() == null) {
            return;
        }

        this.privateRadio.setOnCheckedChangeListener(new TabCheckListener(this, "privateDialogs"));
        this.groupRadio.setOnCheckedChangeListener(new TabCheckListener(this, "groupDialogs"));

        // A CompoundButton only notifies its listener when its checked state changes. Clearing
        // both first makes the setChecked(true) below fire even for the tab that was already
        // checked; the false transitions are ignored by TabCheckListener.
        this.privateRadio.setChecked(false);
        this.groupRadio.setChecked(false);

        // An unrecognised dialogType checks neither button, so no list is opened.
        switch (dialogType) {
            case "privateDialogs":
                privateRadio.setChecked(true);
                break;
            case "groupDialogs":
                groupRadio.setChecked(true);
                break;
        }
    }

    /**
     * Holds the fragment weakly, so a listener left on a view does not keep the fragment alive;
     * once the fragment is collected, check events do nothing.
     */
    private static class TabCheckListener implements CompoundButton.OnCheckedChangeListener {

        private WeakReference<TabbedDialogsFragment> fragmentRef;
        private String type;

        TabCheckListener(TabbedDialogsFragment fragment, String chatType) {
            fragmentRef = new WeakReference<>(fragment);
            type = chatType;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Only the newly checked button acts; unchecking events are ignored.
            if (isChecked) {
                TabbedDialogsFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.openDialog(type);
                    // Exactly one underline is highlighted: "privateDialogs" highlights the
                    // private one, and any other type highlights the group one.
                    fragment.setUnderlineColor(fragment.groupUnderline, !type.equals("privateDialogs"));
                    fragment.setUnderlineColor(fragment.privateUnderline, type.equals("privateDialogs"));
                }
            }
        }
    }

    /**
     * Key used only in the saved-instance-state bundle, read in onViewCreated and written in
     * onSaveInstanceState.
     */
    private static final String DIALOG_TYPE_KEY = "DIALOG_TYPE_KEY";
}
