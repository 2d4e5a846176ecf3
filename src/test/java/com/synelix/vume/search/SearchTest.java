/*
 * Drives the app's search screens against servers started once for the class: media found by a
 * word of its title, users found by the start of their name, group dialogs filtered by name, and
 * @-mentions offering matching users. Each test signs a user into SessionManager, saves records
 * through the app's own tasks or stores, and opens the screen under Robolectric. It then polls
 * with await, which idles the main looper between checks so that posted results reach the views.
 * The last two tests drive a gated EnhancedAsyncTaskLoader subclass to check which loads' data are
 * delivered, canceled or loaded again.
 */
package com.synelix.vume.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.iris.mentionwidget.MentionView;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.synelix.vume.R;
import com.synelix.vume.attachments.ChatMessageFragment;
import com.synelix.vume.messages.search.DialogListFragment;
import com.synelix.vume.messages.search.DialogSearchFragment;
import com.synelix.vume.storage.database.models.messages.DialogStore;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.tasks.UserCreateTask;
import com.synelix.vume.network.lambdas.tasks.EnhancedAsyncTaskLoader;
import com.synelix.vume.activity.CommunityActivity_;
import com.synelix.vume.activity.SearchMediaActivity_;
import com.synelix.vume.fragments.BaseSearchFragment;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.testing.Servers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Search jobs: media, users and group dialogs, over the Lambda and DynamoDB stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Base-36 form of the nanosecond clock, taken once at class load and shared by every test. It
     * is appended to names and titles so a query from this run is unlikely to match records saved
     * by another run.
     */
    private static final String RUN = Long.toString(System.nanoTime(), 36);

    @BeforeClass
    public static void servers() {
        // Runs once for the whole class, before any test's @Before.
        Servers.start();
    }

    @Before
    public void appStarted() {
        shadowOf(Looper.getMainLooper()).idle(); // the app's start sequence (database) runs on the main looper
    }

    /**
     * Builds an unsaved user with a random identity id and a chat id derived from the name. The id
     * is 1000 plus the absolute value of hashCode % 100000, so it lies in 1000..100999; a
     * remainder of -42 gives 1042, and the same name always gives the same id.
     */
    static User user(String name) {
        User user = new User();
        user.setIdentityId("us-east-1:" + UUID.randomUUID());
        user.setUsername(name);
        user.setQbId(String.valueOf(1000 + Math.abs(name.hashCode() % 100000)));
        user.setQbValidUser(1); // a valid chat user
        return user;
    }

    /**
     * Saves synchronously by calling loadInBackground on the test thread; any non-null error fails
     * the test here instead of later in a search.
     */
    static void saveProfile(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(UserCreateTask.USER_BUNDLE_KEY, user);
        assertEquals(null, new UserCreateTask(bundle).loadInBackground().getError());
    }

    @Test
    public void mediaIsFoundByAWordOfItsTitle() {
        User owner = user("owner" + RUN);
        SessionManager.getInstance().setUser(owner);
        DDBPhoto photo = new DDBPhoto();
        photo.setId(UUID.randomUUID().toString());
        photo.setTitle("Sunset over harbor" + RUN);
        photo.setMediaDescription("evening light");
        photo.setUsername(owner.getUsername());
        photo.setGroups(Collections.singletonList("public"));
        assertTrue(DDBManager.createMediaRecordInDDB(photo));

        SearchMediaActivity_ activity = Robolectric.buildActivity(SearchMediaActivity_.class).setup().get();
        // The activity hosts its search fragment in search_content_container, and the cast expects
        // a BaseSearchFragment there.
        BaseSearchFragment search = (BaseSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_content_container);
        search.search("harbor" + RUN);
        // Results arrive asynchronously, so they are polled instead of read right after search().
        await(() -> !search.getResults().isEmpty());
        Media found = (Media) search.getResults().get(0);
        assertEquals(photo.getId(), found.getId());
        assertEquals(photo.getTitle(), found.getTitle());
        assertEquals("evening light", found.getMediaDescription());
        search.search("nomatch" + RUN);
        // A query with no match is confirmed by the error label turning visible, because an empty
        // result list alone looks the same as a search still running.
        await(() -> search.getView().findViewById(R.id.search_error_label).getVisibility() == android.view.View.VISIBLE);
        assertTrue(search.getResults().isEmpty());
        // A blank query is checked without polling, relying on the previous no-match search having
        // already left the list empty.
        search.search(" ");
        assertTrue(search.getResults().isEmpty());
    }

    @Test
    public void communitySearchFindsUsersByTheStartOfTheirName() {
        User alice = user("alice" + RUN);
        saveProfile(alice);
        SessionManager.getInstance().setUser(user("me" + RUN));
        CommunityActivity_ activity = Robolectric.buildActivity(CommunityActivity_.class).setup().get();
        BaseSearchFragment search = (BaseSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_content_container);
        // Only two characters of RUN are appended, so the query is a strict prefix of the saved
        // name. Other users may share that prefix, which is why the test checks membership instead
        // of the first result.
        search.search("alice" + RUN.substring(0, 2));
        await(() -> !search.getResults().isEmpty());
        List<String> names = new ArrayList<>();
        for (Object found : search.getResults()) {
            names.add(((User) found).getUsername());
        }
        assertTrue(names.toString(), names.contains(alice.getUsername()));
        search.search("zz" + RUN);
        await(() -> search.getView().findViewById(R.id.search_error_label).getVisibility() == android.view.View.VISIBLE);
        assertTrue(search.getResults().isEmpty());
    }

    /**
     * Polls up to 200 rounds of looper idle plus a 25 ms sleep, about five seconds. The condition
     * is checked once more after the loop so that a timeout fails as an assertion.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Stores a group dialog through DialogStore. sent becomes the last-message time; the values 2
     * and 1 below give the two dialogs distinct times.
     */
    private static void saveGroup(String name, long sent) {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setDialogId(UUID.randomUUID().toString());
        dialog.setName(name);
        dialog.setType(QBDialogType.GROUP);
        dialog.setLastMessage("hello");
        dialog.setLastMessageDateSent(sent);
        DialogStore.saveDialog(dialog);
    }

    @Test
    public void groupDialogsAreFilteredByName() {
        SessionManager.getInstance().setUser(user("me" + RUN));
        saveGroup("Hiking Team", 2);
        saveGroup("Book club", 1);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogListFragment fragment = DialogSearchFragment.newBuilder().build();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.messages_users_list_recycler_view);
        // A count of 2 expects the list to show only the two dialogs saved above.
        await(() -> list.getAdapter().getItemCount() == 2);
        // Upper-case TEAM still matches the dialog named with Team, so the filter must ignore
        // case; an empty filter brings both back.
        fragment.filterDialogs("TEAM");
        await(() -> list.getAdapter().getItemCount() == 1);
        fragment.filterDialogs("nothing");
        await(() -> list.getAdapter().getItemCount() == 0);
        fragment.filterDialogs("");
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void typingAtAndAPrefixOffersMatchingUsers() {
        User bob = user("bobmention" + RUN);
        saveProfile(bob);
        SessionManager.getInstance().setUser(user("me" + RUN));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The dialog id is unique per run; the second argument is null.
        ChatMessageFragment fragment = ChatMessageFragment.newInstance("dialog" + RUN, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MentionView message = fragment.getView().findViewById(R.id.message);
        message.append("hi @bobmention" + RUN);
        ListAdapter suggestions = message.getAdapter();
        await(() -> suggestions.getCount() == 1);
        // A null convertView makes the adapter build a fresh row, inflated against a throwaway
        // FrameLayout parent.
        android.view.View row = suggestions.getView(0, null, new android.widget.FrameLayout(activity));
        assertEquals(bob.getUsername(), ((android.widget.TextView) row.findViewById(R.id.tv_login)).getText().toString());
        // Clearing the text first leaves only the new @-prefix in the message.
        message.setText("");
        message.append("hi @nobody" + RUN);
        await(() -> suggestions.getCount() == 0);
    }

    // The loader behind search results (EnhancedAsyncTaskLoader): which data reaches the screen.

    /** Load n waits at the gate, publishes "early n" as cached data would be, waits at hold, and gives "result n". */
    static class GatedLoader extends EnhancedAsyncTaskLoader<String> {
        /**
         * Data received by the listener registered in the constructor, in order of arrival.
         */
        final List<String> delivered = new ArrayList<>();
        /**
         * Data handed to onCanceled, that is, results of loads that were dropped.
         */
        final List<String> canceled = new ArrayList<>();
        /**
         * Counts loadInBackground calls, and the value also numbers each load.
         */
        final AtomicInteger loads = new AtomicInteger();
        /**
         * Released once per load just after its early data is dispatched, so a test can wait until
         * that data is on its way to the main thread.
         */
        final Semaphore published = new Semaphore(0);
        /**
         * Latches of count 0 let a load pass straight through. A test swaps in a count-1 latch to
         * block loads, and volatile makes the swap visible to the background thread.
         */
        volatile CountDownLatch gate = new CountDownLatch(0);
        volatile CountDownLatch hold = new CountDownLatch(0);

        GatedLoader() {
            registerListener(0, (loader, data) -> delivered.add(data));
        }

        @Override
        public String loadInBackground() {
            // The number is taken before the gate, so a blocked load already has its number.
            int load = loads.incrementAndGet();
            try {
                gate.await();
                dispatchIntermediateData("early " + load);
                published.release();
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return "result " + load;
        }

        @Override
        public void onCanceled(String data) {
            canceled.add(data);
        }
    }

    @Test
    public void anAbandonedResultIsNotReplayedAndAChangeWhileStoppedLoadsAgain() {
        GatedLoader loader = new GatedLoader();
        loader.startLoading();
        // Abandoning while load 1 runs means its result must end up in onCanceled and not in
        // delivered.
        loader.abandon();
        await(() -> loader.canceled.contains("result 1"));
        // Starting again runs a fresh load 2, and only its own early and final data may reach the
        // listener, so nothing from load 1 is replayed.
        loader.startLoading();
        await(() -> loader.delivered.contains("result 2"));
        assertEquals(Arrays.asList("early 2", "result 2"), loader.delivered);

        loader.stopLoading();
        // A content change reported while stopped must cause a new load once loading starts again,
        // for three loads in total.
        loader.onContentChanged();
        loader.startLoading();
        await(() -> loader.delivered.contains("result 3"));
        assertEquals(3, loader.loads.get());
    }

    @Test
    public void dataOfALoadReplacedOrCanceledIsNotDeliveredNorEndsItsCancellationEarly() throws Exception {
        GatedLoader loader = new GatedLoader();
        // Closing the gate holds load 1 before it dispatches anything.
        loader.gate = new CountDownLatch(1);
        loader.startLoading();
        await(() -> loader.loads.get() == 1);
        // forceLoad replaces load 1 while it is blocked; once the gate opens both loads run on,
        // but only load 2's data may be delivered.
        loader.forceLoad(); // the first load is still running when its data comes
        loader.gate.countDown();
        await(() -> loader.delivered.contains("result 2"));
        assertEquals(Arrays.asList("early 2", "result 2"), loader.delivered);

        // A closed hold keeps load 3 inside loadInBackground after it publishes early 3.
        loader.hold = new CountDownLatch(1);
        loader.forceLoad();
        // Asks for three permits, one released by each of loads 1, 2 and 3 after dispatching early
        // data. So this returns only once early 3 has been dispatched, waiting at most five
        // seconds.
        assertTrue(loader.published.tryAcquire(3, 5, TimeUnit.SECONDS));
        loader.cancelLoad(); // "early 3" is on its way to the main thread
        // Idling runs the already posted early 3 after the cancel; the loader must drop it.
        shadowOf(Looper.getMainLooper()).idle();
        // Load 3 is still blocked on hold, so the cancellation is still in progress.
        assertTrue(loader.isLoadInBackgroundCanceled());
        loader.hold.countDown();
        // The cancellation ends only when load 3 actually returns, not when its early data
        // arrived, and delivered still holds load 2's data alone.
        await(() -> !loader.isLoadInBackgroundCanceled());
        assertEquals(Arrays.asList("early 2", "result 2"), loader.delivered);
    }
}
