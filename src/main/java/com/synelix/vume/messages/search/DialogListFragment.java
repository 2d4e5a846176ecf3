/*
 * Lists the current identity's group dialogs in a RecyclerView and narrows them by room name.
 * setupList must run once recyclerView is assigned. It installs a vertical layout and a
 * GroupShareAdapter, and then loadDialogs reads the dialogs from DialogStore and refresh shows
 * them unfiltered. The dialogs field is the unfiltered source, and each filter pass hands the
 * adapter a fresh copy.
 */
package com.synelix.vume.messages.search;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.adapters.GroupShareAdapter;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Instrumented
public class DialogListFragment extends Fragment implements TraceFieldInterface {
    private GroupShareAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Unfiltered source list; null until loadDialogs has run.
     */
    private List<DialogRoom> dialogs;

    public DialogListFragment() {
    }

    public void filterDialogs(String search) {
    	// Before loading there is nothing to filter, so the adapter keeps what it had.
    	if (dialogs == null){
    		return;
		}
		// Filters a copy so the source stays complete for the next search.
		ArrayList<DialogRoom> filtered = new ArrayList<>(dialogs);
    	if (!TextUtils.isEmpty(search)){
      	  Iterator<DialogRoom> iterator = filtered.iterator();
      	  while(iterator.hasNext()) {
      	    DialogRoom value = iterator.next();
      	    // Case-insensitive substring match: search "TEAM" keeps a room named "My team" and
      	    // drops "Family".
      	    if(!value.getRoomName().toLowerCase().contains(search.toLowerCase())) {
      	        iterator.remove();
      	    }
      	  }
        }
        adapter.setItems(filtered);
   }

	void loadDialogs(){
		dialogs = DialogStore.getGroupDialogs(SessionManager.getInstance().getIdentityId());
		refresh();
	}

	public void refresh(){
		// Skipped while detached from an activity; the null search shows every dialog.
		if (getActivity() != null) {
			filterDialogs(null);
		}
	}


	public List<DialogRoom> getDialogs() {
		// Returns the stored list itself once loaded, and a new empty list before that.
		return dialogs == null ? new ArrayList<>() : dialogs;
    }

    public ArrayList<String> getDialogNames() {
        ArrayList<String> names = new ArrayList<>();
        // Reads the adapter's selection, so setupList must have run; each entry added is the
        // room's dialog id.
        for (DialogRoom room : adapter.getSelectedItems()) {
            names.add(room.getDialogId());
        }
        return names;
    }

	void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupShareAdapter(dialogs);
		recyclerView.setAdapter(adapter);
		loadDialogs();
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
