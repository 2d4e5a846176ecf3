/*
 * Lists the users the signed-in user has blocked, using two fetches that report to the same
 * onUsersLoaded. loadBlockedUsers fetches the signed-in user's own record; onUsersLoaded spots
 * that single-entry result and fetches the records of the blocked ids, and that second result
 * fills the adapter. An empty block list shows a message instead. Any running task is closed
 * before a new one starts and when the view is destroyed; a subclass must set the three view
 * fields before loadBlockedUsers runs.
 */
package com.synelix.vume.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.UserListAdapter;
import com.synelix.vume.callbacks.UserCallback;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.listeners.ValueCallback;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.UserDetailsByIdsTask;
import com.synelix.vume.prefs.SessionManager;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

@Instrumented
public class BlockedUsersFragment extends BaseFragment implements UserCallback, ValueCallback<User> {
    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected TextView emptyLabel;

    private UserListAdapter usersAdapter;
    private UserDetailsByIdsTask detailsTask;

    @Override
    public void onUsersLoaded(Map<String, User> results) {
        Collection<User> users = results.values();
        String myId = SessionManager.getInstance().getIdentityId();
        // Example: a result holding only my record with blocked ids x and y starts a second fetch
        // for x and y and returns; the later result holding x and y skips this branch and is
        // shown.
        if (results.size() == 1 && results.containsKey(myId)) {
            User myUser = results.get(myId);
            if (!myUser.getBlockedUsers().isEmpty()) {
                detailsTask = new UserDetailsByIdsTask(myUser.getBlockedUsers(), this);
                AsyncTaskInstrumentation.execute(detailsTask);
                return;
            } else {
                emptyLabel.setText(R.string.you_have_no_blocked_users);
                emptyLabel.setVisibility(View.VISIBLE);
                // An empty collection clears the list while the no-blocked-users message stays
                // visible.
                users = Collections.emptyList();
            }
        }
        progressBar.setVisibility(View.GONE);
        // Dropped because this task has delivered its final result.
        detailsTask = null;
        usersAdapter.setUsers(users);

        // The message is hidden only once at least one user is listed.
        if (usersAdapter.getItemCount() > 0) {
            emptyLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onValue(User user) {
        // Shows the empty message whenever the adapter reports a value and has no rows left; the
        // user passed in is not read.
        if (usersAdapter.getItemCount() == 0) {
            emptyLabel.setText(R.string.you_have_no_blocked_users);
            emptyLabel.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroyView() {
        // Closes a pending fetch before the views it reports into are released.
        if (detailsTask != null) {
            detailsTask.close();
        }
        super.onDestroyView();
    }

    protected void loadBlockedUsers() {
        // Without an activity there is no context for the layout manager, so nothing loads.
        if (getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // Weak reference so the adapter does not keep this fragment reachable.
        usersAdapter = new UserListAdapter(new WeakReference<ValueCallback<User>>(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(usersAdapter);
        if (detailsTask != null) {
            detailsTask.close();
        }
        // The first fetch is by the signed-in user's own identity id.
        detailsTask = new UserDetailsByIdsTask(SessionManager.getInstance().getIdentityId(), this);
        AsyncTaskInstrumentation.execute(detailsTask);
    }
}
