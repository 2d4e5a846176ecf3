/*
 * Robolectric tests of the settings area: each builds the screen under test, drives it through its
 * views, and checks started intents, session state, WorkManager records or visible views. signedIn
 * puts a fresh user into SessionManager and saves its profile so screens that load from the server
 * find it. clickSetting opens the settings menu and clicks a row by its text, and nextStarted
 * takes the intent that click launched. Servers start once per class and
 * Seed.appStartedWithIdleWorkers runs before every test, and await covers work that finishes off
 * the main thread.
 */
package com.synelix.vume.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.synelix.vume.R;
import com.synelix.vume.activity.BlacklistActivity_;
import com.synelix.vume.activity.MainTabActivity;
import com.synelix.vume.activity.MyStatsActivity_;
import com.synelix.vume.activity.SearchMediaActivity_;
import com.synelix.vume.activity.SettingsActivity_;
import com.synelix.vume.activity.SubscriptionActivity_;
import com.synelix.vume.activity.WebContentActivity_;
import com.synelix.vume.fragments.LanguagesFragment;
import com.synelix.vume.model.auth.AuthType;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.UserCreateTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.workers.UploadMediaWorker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Settings jobs: the settings menu, sign out, blacklist, language, web pages, subscription, stats. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void appStarted() {
        Seed.appStartedWithIdleWorkers();
    }

    /**
     * Checks up to 200 times, idling the main looper and sleeping 25 ms between checks, so about 5
     * seconds in all; a condition still false after that fails the test through assertTrue instead
     * of returning quietly.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the test as a failure carrying the cause.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A random identity id and a time-stamped username keep each test's user apart from others
     * saved on the same servers. The blocked list holds identity ids, and the user is signed in as
     * an email user before its profile is saved.
     */
    private static User signedIn(List<String> blocked) {
        User user = new User();
        user.setIdentityId("us-east-1:" + UUID.randomUUID());
        user.setUsername("settings" + System.nanoTime());
        user.setQbId("4242");
        user.setBlockedUsers(blocked);
        SessionManager.getInstance().setCredentials(AuthType.EMAIL, "me@example.org", "secret", user.getIdentityId());
        SessionManager.getInstance().setUser(user);
        SessionManager.getInstance().markUsingUserPool();
        save(user);
        return user;
    }

    /**
     * Fails at once if the create task reports an error, so no later assertion runs against a
     * profile that was never stored.
     */
    private static void save(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(UserCreateTask.USER_BUNDLE_KEY, user);
        assertFalse(new UserCreateTask(bundle).loadInBackground().isError());
    }

    /**
     * Rows are matched by their shown text against the given string resource, so this works only
     * while list items are plain strings equal to those resources. Idling after the click lets the
     * click handler run and start its screen before the caller reads the intent. A title with no
     * row fails with that title.
     */
    private static SettingsActivity_ clickSetting(int title) {
        SettingsActivity_ activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        ListView list = activity.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (activity.getString(title).equals(list.getItemAtPosition(i))) {
                // The view argument is null; the click reaches the list's item click listener with
                // position and id both set to i.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
        }
        throw new AssertionError("no setting " + activity.getString(title));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the started
     * intents in order and give null once none are left.
     */
    private static Intent nextStarted(SettingsActivity_ activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsItemsOpenTheirScreens() {
        assertEquals(BlacklistActivity_.class.getName(), nextStarted(clickSetting(R.string.blacklist)).getComponent().getClassName());
        assertEquals(SubscriptionActivity_.class.getName(), nextStarted(clickSetting(R.string.settings_subscription)).getComponent().getClassName());
        SettingsActivity_ settings = clickSetting(R.string.settings_terms);
        Intent web = nextStarted(settings);
        assertEquals(WebContentActivity_.class.getName(), web.getComponent().getClassName());
        // The web screen gets the page address as an extra under this key, taken from the terms
        // URL resource.
        assertEquals(settings.getString(R.string.settings_terms_url), web.getStringExtra("extra:web_content_url"));
    }

    @Test
    public void signingOutWithUploadsQueuedClearsTheSessionAndReturnsToTheIntro() throws Exception {
        signedIn(Collections.emptyList());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        // Queues an upload so the test can check that signing out ends that work.
        UploadMediaWorker.enqueue();
        SettingsActivity_ activity = clickSetting(R.string.confirm_log_out_title);
        // Signing out asks for confirmation first; the latest dialog is that prompt and its
        // positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peek leaves the intent queued for the read below; its appearance shows that sign-out has
        // reached the step that starts the next screen.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(SessionManager.getInstance().getUser());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // Every record under the upload tag must be in a finished state (succeeded, failed or
        // cancelled), so no queued upload outlives the sign-out.
        for (WorkInfo info : WorkManager.getInstance(activity).getWorkInfosByTag("UploadMediaWorker").get()) {
            assertTrue(info.getState().isFinished());
        }
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), intro.getComponent().getClassName());
    }

    @Test
    public void choosingALanguageStoresItAndRestartsTheApp() {
        SettingsActivity_ activity = clickSetting(R.string.settings_language);
        LanguagesFragment languages = (LanguagesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        RecyclerView list = languages.getView().findViewById(R.id.list);
        // A RecyclerView makes no child views until measured and laid out; a 480 by 1600 px layout
        // creates the rows so they can be found by tag.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View spanish = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows carry their language code as their tag; if several match, the last one is kept.
            if ("es".equals(list.getChildAt(i).getTag())) {
                spanish = list.getChildAt(i);
            }
        }
        assertEquals(2, list.getAdapter().getItemCount()); // the languages whose strings ship: en, es
        // If no row had the tag "es", spanish is still null and this throws.
        spanish.performClick();
        assertEquals("es", SessionManager.getInstance().getAppLocale());
        assertEquals(MainTabActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // A new settings screen reads the stored locale, so its third row, index 2, shows the
        // Spanish title.
        SettingsActivity_ restarted = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        assertEquals("Idioma", ((ListView) restarted.findViewById(R.id.settings_list)).getItemAtPosition(2));
    }

    @Test
    public void blockedUsersAreListedAndUnblocked() throws Exception {
        User blocked = new User();
        blocked.setIdentityId("us-east-1:" + UUID.randomUUID());
        blocked.setUsername("blocked" + System.nanoTime());
        blocked.setQbId("77");
        // The blocked user needs its own saved profile so the blacklist screen can load it by the
        // identity id listed below.
        save(blocked);
        signedIn(Collections.singletonList(blocked.getIdentityId()));
        BlacklistActivity_ activity = Robolectric.buildActivity(BlacklistActivity_.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_content);
        // The adapter may be set only once loading ends, so the check guards against null before
        // counting rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.getChildAt(0).findViewById(R.id.unblock_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // Unblocking enqueues unique work named by this prefix plus the unblocked user's identity
        // id; one record means exactly one update was scheduled for that user.
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("BlockedUsersWorker" + blocked.getIdentityId()).get().size());
        TextView empty = activity.findViewById(R.id.search_error_label);
        // Once the last row is removed, the error label shows instead.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void anEmptyBlacklistSaysSo() {
        signedIn(Collections.emptyList());
        BlacklistActivity_ activity = Robolectric.buildActivity(BlacklistActivity_.class).setup().get();
        TextView empty = activity.findViewById(R.id.search_error_label);
        // The empty blocked list still loads asynchronously; the label becomes visible only when
        // that load ends.
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.you_have_no_blocked_users), empty.getText().toString());
    }

    /**
     * A minimal request that reports a main-frame GET with no headers and no redirect or gesture,
     * enough to pass to onReceivedError.
     */
    private static android.webkit.WebResourceRequest mainFrame(String url) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aWebPageThatFailsToLoadShowsItsErrorAcrossRecreation() {
        Intent intent = new Intent().putExtra("extra:title", "Terms").putExtra("extra:web_content_url", "https://terms.example/");
        ActivityController<WebContentActivity_> controller = Robolectric.buildActivity(WebContentActivity_.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.web_content_view);
        assertEquals("https://terms.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals("Terms", ((TextView) controller.get().findViewById(R.id.toolbar_title)).getText().toString());
        // Simulates a failed load of the main page; the error argument is null, so only the
        // request describes what failed.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame("https://terms.example/"), null);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.error_layout).getVisibility());
        // recreate destroys the activity and builds a new one; the error layout must be visible
        // again, so the failed state survives recreation.
        controller.recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void subscriptionScreenShowsNoProForAnUnpaidUser() {
        signedIn(Collections.emptyList());
        SubscriptionActivity_ activity = Robolectric.buildActivity(SubscriptionActivity_.class).setup().get();
        // The status text is found by position, as the first child of the content frame's first
        // child, so a layout change that moves it breaks this lookup.
        TextView status = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.subscription_not_pro), status.getText().toString());
    }

    @Test
    public void myStatsHostsTheStatsScreen() {
        MyStatsActivity_ activity = Robolectric.buildActivity(MyStatsActivity_.class).setup().get();
        // The hosted fragment is checked only by its simple class name.
        assertEquals("StatsRootFragment", activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).getClass().getSimpleName());
    }

    @Test
    public void myStatsToolbarSearchOpensTheMediaSearch() {
        MyStatsActivity_ activity = Robolectric.buildActivity(MyStatsActivity_.class).setup().get();
        // Idling lets the toolbar menu be built so the search item exists.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Tapping the search view's button must start the media search screen.
        search.findViewById(R.id.search_button).performClick();
        assertEquals(SearchMediaActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInAppUpdateCheckFindsNoUpdateOffline() {
        signedIn(Collections.emptyList());
        // Builds the home screen with a signed-in user.
        com.synelix.vume.activity.MainActivity2 home = Robolectric.buildActivity(com.synelix.vume.activity.MainActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no intent sender request recorded, no update flow was launched.
        assertNull(shadowOf(home).getLastIntentSenderRequest()); // no update flow started
        assertFalse(home.isFinishing());
    }
}
