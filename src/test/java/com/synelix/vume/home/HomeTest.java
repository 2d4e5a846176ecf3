/*
 * Drives the home screens under Robolectric: the hub (MainActivity2), the bottom-tab shell
 * (MainActivity_), the Point of Vu timeline and the live-now pager. Each test builds an activity,
 * flushes the main looper so posted work and fragment transactions run, and then checks one of
 * three things: which fragment sits in a frame, which activity a click starts, or how many items
 * an adapter holds. The timeline and pager tests first write media records owned by the signed-in
 * user. They then poll with Seed.await, because those lists fill after the activity is already set
 * up.
 */
package com.synelix.vume.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.synelix.vume.R;
import com.synelix.vume.activity.ActivitiesActivity_;
import com.synelix.vume.activity.FindPeopleActivity_;
import com.synelix.vume.activity.MainActivity2;
import com.synelix.vume.activity.MainActivity_;
import com.synelix.vume.activity.MyStatsActivity_;
import com.synelix.vume.activity.SettingsActivity_;
import com.synelix.vume.activity.StreamScreenActivity_;
import com.synelix.vume.fragments.ExploreRootFragment;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.profile.myvu.MediaRecyclerFragment;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.ui.fragments.HomeFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.UUID;

/** Home jobs: the hub and its buttons, the bottom-tab shell, the Point of Vu timeline and the live-now carousel. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * User signed in before each test; its username marks the seeded media as this user's.
     */
    private User me;

    @BeforeClass
    public static void servers() {
        // Runs once before any test of the class, so every test talks to the same servers.
        Servers.start();
    }

    @Before
    public void signIn() {
        // Returns the instance if WorkManager is already initialized; otherwise it throws
        // IllegalStateException, and the catch runs WorkManagerInitializer as a content provider
        // so screens that enqueue work find an instance.
        try {
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        // The signed-in user is kept in me so later records can carry its username.
        me = Seed.signIn(Seed.user("home"));
    }

    /**
     * Clicks the view and idles the main looper so a click handler that posts its navigation has
     * run. It then returns the intent the activity started next and fails if there is none. Each
     * call takes one started intent off the shadow's queue, so the successive clicks in a test
     * each see their own intent.
     */
    private static Intent click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void hubButtonsReachTheirScreens() {
        // setup() takes the activity through create, start and resume; the idle below lets the
        // initial fragment transaction commit before the frame is read.
        MainActivity2 hub = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(shown instanceof HomeFragment);
        // The four tab buttons open the shell with a "defaultTabId" extra. The default 0 is never
        // a generated resource id, so a missing extra fails the comparison.
        assertEquals(R.id.main_screen_radio_point_of_vu, click(hub, R.id.button_point_of_view).getIntExtra("defaultTabId", 0));
        assertEquals(R.id.main_screen_radio_explore, click(hub, R.id.button_explore).getIntExtra("defaultTabId", 0));
        assertEquals(R.id.main_screen_radio_messages, click(hub, R.id.button_messages).getIntExtra("defaultTabId", 0));
        assertEquals(R.id.main_screen_radio_my_vu, click(hub, R.id.button_my_vu).getIntExtra("defaultTabId", 0));
        // The remaining buttons start separate screens, checked by the started component's class
        // name.
        assertEquals(StreamScreenActivity_.class.getName(), click(hub, R.id.button_stream).getComponent().getClassName());
        assertEquals(ActivitiesActivity_.class.getName(), click(hub, R.id.button_activity).getComponent().getClassName());
        assertEquals(FindPeopleActivity_.class.getName(), click(hub, R.id.button_find_people).getComponent().getClassName());
        assertEquals(MyStatsActivity_.class.getName(), click(hub, R.id.button_stats).getComponent().getClassName());
        assertEquals(SettingsActivity_.class.getName(), click(hub, R.id.button_settings).getComponent().getClassName());
    }

    @Test
    public void bottomTabsSwitchScreens() {
        // Opening on the Point of Vu tab puts MediaRecyclerFragment in the content frame.
        MainActivity_ shell = open(R.id.main_screen_radio_point_of_vu);
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof MediaRecyclerFragment);
        BottomNavigationView bar = shell.findViewById(R.id.bottom_navigation_tabs);
        // Selecting the item programmatically fires the bar's selection listener as a tap would;
        // the idle commits the resulting fragment swap.
        bar.setSelectedItemId(R.id.main_screen_radio_explore);
        ShadowLooper.idleMainLooper();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof ExploreRootFragment);
    }

    @Test
    public void pointOfVuTimelineShowsPublicMedia() {
        // Three public photos owned by the signed-in user; random ids keep them from colliding
        // with records written by other tests.
        for (int i = 0; i < 3; i++) {
            DDBPhoto photo = new DDBPhoto();
            photo.setId(UUID.randomUUID().toString());
            photo.setTitle("home " + i);
            photo.setUsername(me.getUsername());
            photo.setGroups(Collections.singletonList("public"));
            assertTrue(DDBManager.createMediaRecordInDDB(photo));
        }
        MainActivity_ shell = open(R.id.main_screen_radio_point_of_vu);
        RecyclerView list = shell.findViewById(R.id.media_recycler_view);
        // Waits until an adapter is attached and holds at least 3 items. The bound is a lower one
        // because public media written by other tests can also appear.
        Seed.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        assertTrue(list.getAdapter().getItemCount() >= 3);
    }

    @Test
    public void liveNowCarouselShowsLiveVideos() {
        DDBVideo video = new DDBVideo();
        video.setId(UUID.randomUUID().toString());
        video.setTitle("live now");
        video.setUsername(me.getUsername());
        // Type "0" is the value MediaJobsTest uses for a video that is still live.
        video.setType("0");
        video.setGroups(Collections.singletonList("public"));
        assertTrue(DDBManager.createMediaRecordInDDB(video));
        MainActivity2 hub = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager pager = hub.findViewById(R.id.pager);
        // The pager's adapter is filled after setup, so the count is polled until at least one
        // page exists.
        Seed.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertTrue(pager.getAdapter().getCount() > 0);
    }

    /**
     * Builds the shell's intent through its generated builder with the tab id, sets the activity
     * up and flushes the looper so the tab's fragment is in place when the caller reads it.
     */
    private static MainActivity_ open(int tab) {
        Intent intent = MainActivity_.intentBuilder(RuntimeEnvironment.getApplication()).setDefaultTabId(tab).get();
        MainActivity_ shell = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return shell;
    }
}
