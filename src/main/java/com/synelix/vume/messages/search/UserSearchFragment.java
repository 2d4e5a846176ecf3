/*
 * Fills one ShareMessageAdapter with three sections: private dialogs whose opponent is stored
 * locally, the session's followers as recent users, and users found by a remote search.
 * filterUsers narrows the first two by the search text and then starts the remote search.
 * setupList must run once recyclerView is set. It creates the adapter, seeds it with followers and
 * loads the private dialogs, which refresh then shows unfiltered. Threading is left to subclasses
 * such as ContactSearchFragment.
 */
package com.synelix.vume.messages.search;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.adapters.ShareMessageAdapter;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.lambdas.tasks.LambdaSearchUsersTask;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.quickblox.chat.model.QBDialogType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Instrumented
public class UserSearchFragment extends Fragment implements TraceFieldInterface{
    private ShareMessageAdapter adapter;
    protected RecyclerView recyclerView;
    private LambdaSearchUsersTask searchTask;


    public UserSearchFragment() {
    }

	void filterResults(String search) {
        if (users != null) {
            List<DialogRoom> results = new ArrayList<>();
            for (DialogRoom room : users) {
                // A room passes when the search is null or empty or its name contains the search
                // ignoring case, and only if UserStorage has a user for its opponent id.
                if ((TextUtils.isEmpty(search) || room.getRoomName().toLowerCase().contains(search.toLowerCase()))
                        && UserStorage.getSqlUser(room.getOpponentId()) != null) {
                    results.add(room);
                }
            }

            adapter.setGroups(results);
        }
    }

	public void filterUsers(String search) {
		filterResults(search);
		List<User> recentUsers = SessionManager.getInstance().getFollowers();
		// A missing followers list is treated as empty.
		if (recentUsers == null) {
			recentUsers = new ArrayList<>();
		}
		Iterator<User> iterator = recentUsers.iterator();
		while (iterator.hasNext()) {
			User value = iterator.next();
			// An empty search keeps every follower; otherwise usernames that do not contain the
			// search text, ignoring case, are removed.
			if (!TextUtils.isEmpty(search) && !value.getUsername().toLowerCase().contains(search.toLowerCase())) {
				iterator.remove();
			}
			adapter.setRecentUsers(recentUsers);
		}
		searchRemote(search);
    }

	void searchRemote(String search) {
        if (searchTask != null) {
            // Cancels the earlier task so an older search is dropped when a new one starts.
            searchTask.cancelLoadInBackground();
        }
        List<User> users = new ArrayList<>();
        if (!TextUtils.isEmpty(search)) {
            searchTask = new LambdaSearchUsersTask(search, 0, 50);
            // Called directly, so this blocks the calling thread until results arrive; an empty
            // search skips the remote call and shows an empty list.
            users = searchTask.loadInBackground();
        }
        showUsers(users);
    }

	void showUsers(List<User> users) {
        adapter.setOtherUsers(users);
    }

	void loadUsers() {
        // Only PRIVATE dialogs for the current identity; the field stays null until this runs, and
        // filterResults does nothing while it is null.
        users = DialogStore.getDialogsByType(SessionManager.getInstance().getIdentityId(), QBDialogType.PRIVATE);
        refresh();
    }

    private List<DialogRoom> users;

	public void refresh() {
        if (getActivity() != null) {
            filterResults(null);
        }
    }

    public ArrayList<DialogRoom> getUsers() {
        // Returns a new list, so callers can change it without touching the adapter's selection.
        return new ArrayList<>(adapter.getSelectedGroups());
    }


    public ArrayList<String> getUsernames() {
        return new ArrayList<>(adapter.getSelectedQbIds());
    }

	void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShareMessageAdapter();

        // Seeds the recent section before any search so followers show at once.
        adapter.setRecentUsers(SessionManager.getInstance().getFollowers());
		recyclerView.setAdapter(adapter);
        loadUsers();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Tracing hook of the monitoring agent; this fragment keeps no trace.
    @Override
    public void _nr_setTrace(Trace trace) {
    }
}
