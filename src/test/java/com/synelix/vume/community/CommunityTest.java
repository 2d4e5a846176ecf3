/*
 * Tests following between two users against test servers that are started once for the class.
 * Before each test ann is signed in as me and bob is created as other. The tests cover following
 * and unfollowing through FollowLoader and its broadcast, the activity feed, duplicate and unknown
 * follow records, the followers and following lists, and people search with its follow flag. feed
 * opens the activity screen the way the app does and waits, with a bound, for its history to load.
 */
package com.synelix.vume.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.activity.ActivitiesActivity_;
import com.synelix.vume.activity.FindPeopleActivity_;
import com.synelix.vume.fragments.SearchFragment2;
import com.synelix.vume.chat2.FollowLoader;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.CheckFollowCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;
import com.synelix.vume.network.ddb.tasks.follower.FollowUserTask;
import com.synelix.vume.network.ddb.tasks.follower.FollowersIdsTask;
import com.synelix.vume.network.ddb.tasks.follower.FollowersUsersTask;
import com.synelix.vume.network.ddb.tasks.follower.IsFollowTask;
import com.synelix.vume.network.ddb.tasks.follower.UnFollowTask;
import com.synelix.vume.network.lambdas.tasks.LambdaSearchUsersWithFollowersTask;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.utils.KeyboardUtils;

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

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Set again before each test, so no test sees another test's users.
     */
    private User me;
    private User other;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void users() {
        me = Seed.signIn(Seed.user("ann"));
        other = Seed.user("bob");
    }

    @Test
    public void followThenUnfollowThroughTheFollowLoader() {
        FollowLoader loader = new FollowLoader(LoaderManager.getInstance(Robolectric.buildActivity(FragmentActivity.class).setup().get()));
        List<String> done = new ArrayList<>();
        List<Boolean> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getBooleanExtra("USER_IS_IN_FOLLOWED", false));
            }
        }, new IntentFilter("follow_unfollow_user"));
        FollowChangeCallback callback = new FollowChangeCallback() {
            // The loader is left alone when it is reset, so failures are ignored here and only
            // successes are recorded.
            public void onFollowChangeFailed(String id, boolean follow) { } // also sent when the finished loader is reset
            public void onFollowChangeSuccessful(String id, boolean follow) { done.add(follow ? "followed" : "unfollowed"); }
            public void onFollowChangeStarted(boolean follow) { }
        };
        loader.follow(callback, other);
        // Each step waits for the previous callback, because the follow, the check and the
        // unfollow run asynchronously and their order is asserted below.
        Seed.await(() -> done.size() == 1);
        loader.checkFollow(other.getIdentityId(), new CheckFollowCallback() {
            public void onCheckFollowSuccess(boolean isFollowing, String id) { done.add("following " + isFollowing); }
            public void onCheckFollowRequestFailed() { }
            public void onCheckFollowRequestStart() { }
        });
        Seed.await(() -> done.size() == 2);
        loader.unfollow(callback, other);
        Seed.await(() -> done.size() == 3);
        assertEquals(Arrays.asList("followed", "following true", "unfollowed"), done);
        // The local broadcast carries true on follow and false on unfollow, one for each change.
        assertEquals(Arrays.asList(true, false), broadcast);
        // The server record has to be gone too, not just the loader's state.
        assertFalse(new IsFollowTask(other.getIdentityId()).loadInBackground());
    }

    @Test
    public void followReachesTheOthersActivityFeed() {
        // PubNub is set up as me before the follow, and set up again after signing in as other so
        // the feed is read for other.
        VuMeApplication.Companion.getInstance().initPubNubFromPreferences();
        new FollowUserTask(other.getIdentityId()).loadInBackground();
        Seed.signIn(other);
        VuMeApplication.Companion.getInstance().initPubNubFromPreferences();
        RecyclerView list = feed(1);
        assertEquals(1, list.getAdapter().getItemCount());
        // the row's date: just now, as formatDate puts it
        TextView date = list.getChildAt(0).findViewById(R.id.text_message_info);
        // The expected date is formatted at assert time, so it matches only while formatDate still
        // gives the same text for the row's time.
        assertEquals(KeyboardUtils.formatDate(System.currentTimeMillis()), date.getText().toString());
    }

    @Test
    public void emptyFeedShowsNoItems() {
        assertEquals(0, feedSize(0));
    }

    private static int feedSize(int expected) {
        RecyclerView list = feed(expected);
        // Returns -1 when the feed is still loading, so a slow load fails with a value distinct
        // from any real count.
        return list != null ? list.getAdapter().getItemCount() : -1;
    }

    /** Opens the feed as KeyboardUtils.openActivityFeed does and waits (bounded) for its history to load; null
     * while it still loads. */
    private static RecyclerView feed(int expected) {
        // A bare activity launches the feed; the intent it starts is then handed to
        // ActivitiesActivity_.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardUtils.openActivityFeed(start);
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity feed = Robolectric.buildActivity(ActivitiesActivity_.class, next).setup().get();
        RecyclerView list = feed.findViewById(R.id.rv_activities);
        View loading = feed.findViewById(R.id.pb_loading);
        // Waits until the spinner is gone and the count matches. If the bound runs out first, the
        // checks that follow decide.
        Seed.await(() -> loading.getVisibility() == View.GONE && list.getAdapter().getItemCount() == expected);
        // Returns the list whenever loading has ended, even if the count differs from expected;
        // the callers then assert the count themselves.
        return loading.getVisibility() == View.GONE ? list : null;
    }

    @Test
    public void followingTwiceKeepsOneRecordAndUnfollowingAStrangerChangesNothing() {
        new FollowUserTask(other.getIdentityId()).loadInBackground();
        // The second follow must not add a second record.
        new FollowUserTask(other.getIdentityId()).loadInBackground();
        // This id is never followed in the test, so unfollowing it must leave the one record in
        // place.
        new UnFollowTask("us-east-1:stranger").loadInBackground();
        assertEquals(Collections.singletonList(other.getIdentityId()), new FollowersIdsTask().loadInBackground());
    }

    @Test
    public void followersAndFollowingListsShowThePair() {
        new FollowUserTask(other.getIdentityId()).loadInBackground();
        // By the assertions below, 2 gives the users that me follows and 1 gives the followers of
        // other.
        List<User> following = new FollowersUsersTask(me.getIdentityId(), 2).loadInBackground();
        List<User> followers = new FollowersUsersTask(other.getIdentityId(), 1).loadInBackground();
        assertEquals(other.getUsername(), following.get(0).getUsername());
        assertEquals(me.getUsername(), followers.get(0).getUsername());
    }

    @Test
    public void findPeopleFindsTheUserByNameWithTheFollowFlag() {
        new FollowUserTask(other.getIdentityId()).loadInBackground();
        FindPeopleActivity_ screen = Robolectric.buildActivity(FindPeopleActivity_.class).setup().get();
        // The search fragment is taken as the first fragment the screen adds.
        SearchFragment2 search = (SearchFragment2) screen.getSupportFragmentManager().getFragments().get(0);
        search.search(other.getUsername());
        RecyclerView results = screen.findViewById(R.id.search_content);
        Seed.await(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(1, results.getAdapter().getItemCount());
        // The same search made directly through the lambda task carries the follow flag, because
        // me followed other at the start of this test.
        List<User> found = new LambdaSearchUsersWithFollowersTask(other.getUsername(), null, 0, 20).loadInBackground();
        assertTrue(found.get(0).isInFollowList());
    }
}
