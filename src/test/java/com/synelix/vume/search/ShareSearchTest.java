/*
 * Tests user search for sharing. One test runs the contact search fragment inside a bare activity
 * and watches its list count follow the typed query. The other calls LambdaSearchUsersTask
 * directly to check that profiles without a chat id are dropped. Both need Servers started once
 * per class, and both save profiles through SearchTest helpers.
 */
package com.synelix.vume.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.messages.search.ContactSearchFragment;
import com.synelix.vume.messages.search.UserSearchFragment;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.lambdas.tasks.LambdaSearchUsersTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.testing.Servers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching users to share with (contacts search), through LambdaSearchUsersTask and the Lambda stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareSearchTest {
    /**
     * Base-36 form of the nanosecond clock, added to every saved username so this run's profiles
     * differ from any saved earlier and searches for the full name match only them.
     */
    private static final String RUN = Long.toString(System.nanoTime(), 36);

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Test
    public void contactSearchListsMatchingUsersAndAnEmptySearchNone() {
        // Runs the app's start work waiting on the main looper before the profile and session are
        // set up.
        shadowOf(Looper.getMainLooper()).idle();
        SearchTest.saveProfile(SearchTest.user("carol" + RUN));
        SessionManager.getInstance().setUser(SearchTest.user("me" + RUN));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserSearchFragment fragment = ContactSearchFragment.newBuilder().build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.messages_users_list_recycler_view);
        // The query is the full unique name, so exactly one row is expected; await polls because
        // the search finishes asynchronously.
        fragment.filterUsers("carol" + RUN);
        SearchTest.await(() -> list.getAdapter().getItemCount() == 1);
        // An empty query must leave the list empty rather than list every user.
        fragment.filterUsers("");
        SearchTest.await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void usersWithoutAChatIdAreLeftOut() {
        User noChat = SearchTest.user("dave" + RUN);
        noChat.setQbId(null);
        SearchTest.saveProfile(noChat);
        SearchTest.saveProfile(SearchTest.user("davey" + RUN));
        // The short query "dave" can also match profiles from earlier runs, so the check below
        // looks only for this run's two names; loadInBackground runs synchronously on this thread.
        java.util.List<User> found = new LambdaSearchUsersTask("dave", 0, 50).loadInBackground();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (User user : found) {
            names.add(user.getUsername());
        }
        // names.toString() is the failure message, so a failing run shows which usernames came
        // back.
        assertEquals(names.toString(), true, names.contains("davey" + RUN) && !names.contains("dave" + RUN));
    }
}
