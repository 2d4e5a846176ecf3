/*
 * Robolectric tests that drive the app's background entry points directly: the messaging service's
 * message and token callbacks, the link screen GhostActivity_, the two workers, the activity
 * publisher and LocationProvider. Sign-in state is kept in static fields, so signIn reuses one
 * account across tests and signs in again only when the client reports it is signed out. Most
 * checks read what the code left behind, such as posted notifications, intents started on the
 * application, local broadcasts and session values. Asynchronous results are awaited with waitFor,
 * which idles the main looper between polls.
 */
package com.synelix.vume.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.RemoteMessage;
import com.pubnub.api.enums.PNPushType;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.activity.ActivitiesActivity_;
import com.synelix.vume.activity.GhostActivity_;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat2.ActivityPublisher;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.tasks.UserCreateTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.service.VuMeFirebaseMessagingService;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.workers.BlockedUsersWorker;
import com.synelix.vume.workers.LiveUsersWorker;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.LocationProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Background jobs: a push and its tap target, the push token refresh, deep links through
 * DeepLinkActivity's generated subclass (Branch offline answers -114, so the link is routed by the app),
 * the PubNub live feed and the location the app obtains. Stand-in servers started; "me" signs in through
 * the Cognito stand-in once.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final String PASSWORD = "Passw0rd!bg";
    /**
     * The tab screen and the home screen are held as class-name strings and compared with the
     * components of started intents.
     */
    private static final String TABS = "com.synelix.vume.activity.MainActivity_";
    private static final String HOME = "com.synelix.vume.activity.MainActivity2";
    /**
     * These fields live across tests in one JVM: email is made on the first signIn, and identityId
     * holds the result of the latest sign-in.
     */
    private static String email;
    private static String identityId;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    // ---- push notification and its target

    @Test
    public void pushPostsNotificationWithBadgeAndTapOpensTheDialog() {
        signIn();
        QBChatDialog dialog = new QBChatDialog();
        dialog.setDialogId("dlg-" + UUID.randomUUID());
        dialog.setType(QBDialogType.GROUP);
        dialog.setName("friends");
        // The dialog is saved locally first, so the push's dialog_id refers to a known dialog.
        DialogStore.saveDialogWrapper(new DialogRoom(dialog, Collections.singletonList("42")));

        // The payload carries text, a dialog id and a badge; the badge must become the unread
        // count of 3.
        push(map("message", "Ann: hi", "dialog_id", dialog.getDialogId(), "badge", "3"));

        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ann: hi", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals(3, SessionManager.getInstance().getUnreadMessagesCount());
        // The notification's content intent targets GhostActivity_; open runs that screen and
        // collects what it started.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(GhostActivity_.class.getName(), tap.getComponent().getClassName());

        Intent opened = open(tap).get(0);
        assertEquals(TABS, opened.getComponent().getClassName());
        assertEquals("com.synelix.vume.ACTION_SHOW_DIALOG", opened.getAction());
        assertTrue(opened.getSerializableExtra("dialogParameters") instanceof DialogContainerFragment.DialogParameters);
    }

    @Test
    public void pushWithUnknownMediaGoesHome() {
        signIn();
        // This media id cannot exist, so the tap must fall back to the home screen.
        push(map("message", "new video", "media_id", "no-such-" + UUID.randomUUID(), "media_type", "video"));
        Intent tap = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(HOME, open(tap).get(0).getComponent().getClassName());
    }

    @Test
    public void pushWithoutTargetAndWithABadBadgeStillPostsAndOpensMyVu() {
        signIn();
        // "abc" is not a number, yet the notification must still be posted. With no dialog or
        // media target, the tap opens the tab screen.
        push(map("message", "hello", "badge", "abc"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Intent tap = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Intent opened = open(tap).get(0);
        assertEquals(TABS, opened.getComponent().getClassName());
        // The default of 0 is used only if the extra is missing, and 0 is never a resource id.
        assertEquals(R.id.main_screen_radio_my_vu, opened.getIntExtra("defaultTabId", 0));
    }

    // ---- push token refresh

    @Test
    public void tokenRefreshRegistersTheUsersPushChannel() throws Exception {
        User me = signIn();
        VuMeApplication application = VuMeApplication.Companion.getInstance();
        // PubNub is set up for this user's UUID before the token arrives.
        VuMeApplication.Companion.callInitPubNub(application, me.getUserUUID());
        String token = "fcm-" + UUID.randomUUID();

        // setupService runs the service through its creation, and then onNewToken is called on it
        // directly.
        Robolectric.setupService(VuMeFirebaseMessagingService.class).onNewToken(token);

        assertEquals(token, SessionManager.getInstance().getPushRegistrationToken());
        // This asks PubNub which channels the token is registered on and waits for the user's UUID
        // channel. Exceptions count as "not yet" and are retried until the 20 s timeout.
        waitFor(() -> {
            try {
                return application.getPubNub().auditPushChannelProvisions().pushType(PNPushType.GCM).deviceId(token)
                        .sync().getChannels().contains(me.getUserUUID());
            } catch (Exception e) {
                return false;
            }
        });
        // Unsubscribing keeps this test's PubNub traffic away from later tests.
        application.unsubscribeFromPubNub();
    }

    // ---- deep links

    @Test
    public void profileLinkOpensTheProfileAndAMissingProfileOrALinkWithoutIdGoesHome() {
        signIn();
        User ann = Seed.user("ann");
        Intent opened = open(link("https://share.app.example/profile/" + ann.getUserUUID())).get(0);
        assertEquals(TABS, opened.getComponent().getClassName());
        // The link carried the UUID, but the extra holds the identity id, so the screen must have
        // looked the profile up.
        assertEquals(ann.getIdentityId(), opened.getStringExtra("identityId"));

        Intent missing = open(link("https://share.app.example/profile/nobody-" + UUID.randomUUID())).get(0);
        // A profile id with no record and a path with no id both fall back to home.
        assertEquals(HOME, missing.getComponent().getClassName());

        Intent noId = open(link("https://share.app.example/video")).get(0);
        assertEquals(HOME, noId.getComponent().getClassName());
    }

    @Test
    public void photoLinkOpensTheWatchScreenOnThatPhoto() {
        User me = signIn();
        DDBPhoto photo = new DDBPhoto();
        photo.setId("p-" + UUID.randomUUID());
        photo.setIdentityId(me.getIdentityId());
        photo.setTitle("sunset");
        // The photo record is saved with me as owner, so the id in the link can be found.
        AwsClientManager.getInstance().getDynamoDbMapper().save(photo, CommonUtils.getContentConfig(1));

        Intent opened = open(link("https://share.app.example/photo/" + photo.getId())).get(0);
        assertEquals("com.synelix.vume.activity.WatchActivity_", opened.getComponent().getClassName());
        Media media = opened.getParcelableExtra("com.synelix.vume.activity.WatchActivity.media");
        // The Media under the watch screen's extra key must carry the photo's id.
        assertEquals(photo.getId(), media.getId());
    }

    @Test
    public void surfingLinkOpensExplore() {
        signIn();
        String url = "https://surfing.app.example/some/page";
        Intent opened = open(link(url)).get(0);
        assertEquals(TABS, opened.getComponent().getClassName());
        assertEquals(R.id.main_screen_radio_explore, opened.getIntExtra("defaultTabId", 0));
        // The whole URL is passed on unchanged, and the explore tab is chosen.
        assertEquals(url, opened.getStringExtra("exploreUrl"));
    }

    @Test
    public void linkOpenedSignedOutGoesToSignInThenTheLink() {
        initWorkManager();
        CognitoClientManager.getInstance().signOut();
        String url = "https://share.app.example/video/v-" + UUID.randomUUID();
        List<Intent> opened = open(link(url));
        // While signed out, the first screen the link starts is sign-in.
        assertEquals("com.synelix.vume.activity.SignInActivity_", opened.get(0).getComponent().getClassName());

        // after sign-in, home routes the kept link
        KeyboardUtils.openHome(Robolectric.buildActivity(android.app.Activity.class).create().get(), false, false);
        List<Intent> next = started(); // most recent first
        // Home is started first, and then the link screen receives the kept URL back as its data.
        assertEquals(HOME, next.get(1).getComponent().getClassName());
        assertEquals(GhostActivity_.class.getName(), next.get(0).getComponent().getClassName());
        assertEquals(Uri.parse(url), next.get(0).getData());
    }

    // ---- live-users polling

    @Test
    public void liveUsersWorkerBroadcastsWhoIsOnlineInTheDialog() throws Exception {
        signIn();
        initWorkManager();
        QBUser credentials = new QBUser("viewer-" + UUID.randomUUID(), "12345678");
        // A new chat user is made; its server id is copied onto the credentials, which still hold
        // the password that the sign-in and chat login below need.
        QBUser viewer = QBUsers.signUp(credentials).perform();
        credentials.setId(viewer.getId());
        User viewerProfile = new User();
        viewerProfile.setIdentityId("us-east-1:viewer-" + UUID.randomUUID());
        viewerProfile.setUserUUID("viewer-uuid-" + UUID.randomUUID());
        viewerProfile.setUsername("viewer");
        viewerProfile.setQbId(String.valueOf(viewer.getId()));
        Bundle args = new Bundle();
        args.putParcelable(UserCreateTask.USER_BUNDLE_KEY, viewerProfile);
        // loadInBackground runs synchronously on the test thread; saving the matching app profile
        // must not report an error.
        assertTrue(!new UserCreateTask(args).loadInBackground().isError());

        QBUsers.signIn(credentials).perform();
        QBChatService.getInstance().login(credentials, "viewer");
        QBChatDialog room = new QBChatDialog();
        room.setType(QBDialogType.PUBLIC_GROUP);
        room.setName("live stream chat");
        room = QBRestChatService.createChatDialog(room).perform();
        // join answers asynchronously. null means no answer yet, so waitFor polls until either
        // callback has run.
        AtomicReference<Boolean> joined = new AtomicReference<>();
        room.join(null, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void unused, Bundle bundle) {
                joined.set(true);
            }

            @Override
            public void onError(QBResponseException e) {
                joined.set(false);
            }
        });
        waitFor(() -> joined.get() != null);
        assertTrue(joined.get());
        // The room is stored locally with the viewer as occupant, so the worker can find it by its
        // dialog id.
        DialogStore.saveDialogWrapper(new DialogRoom(room, Collections.singletonList(String.valueOf(viewer.getId()))));

        // The two receivers record the worker's two broadcasts: a count, which is -1 if the extra
        // is missing, and a list of ids.
        AtomicReference<Integer> count = new AtomicReference<>();
        AtomicReference<List<String>> ids = new AtomicReference<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.set(intent.getIntExtra("LIVE_USER_COUNT_KEY", -1));
            }
        }, new IntentFilter("UPDATE_LIVE_USER_COUNT_ACTION"));
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ids.set(intent.getStringArrayListExtra("LIVE_USERS_ID_KEY"));
            }
        }, new IntentFilter("UPDATE_LIVE_USERS_LIST_ACTION"));

        Data input = new Data.Builder().putString("DIALOG_ID_KEY", room.getDialogId()).build();
        // The parameters are built by hand with a direct executor, so doWork runs on the test
        // thread and not through WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new LiveUsersWorker(RuntimeEnvironment.getApplication(), params).doWork());
        // LocalBroadcastManager delivers broadcasts from the main looper, so idling it runs the
        // receivers before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(1), count.get());
        // The list holds the profile's identity id rather than the chat id, so the worker mapped
        // one to the other through the saved profile.
        assertEquals(Collections.singletonList(viewerProfile.getIdentityId()), ids.get());
        // Destroying the chat service ends the viewer's chat login before other tests run.
        QBChatService.getInstance().destroy();
    }

    @Test
    public void liveUsersWorkerFailsForAnUnknownDialog() {
        shadowOf(Looper.getMainLooper()).idle(); // the start sequence opens the database
        Data input = new Data.Builder().putString("DIALOG_ID_KEY", "no-such-dialog").build();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // An id with no stored dialog must make doWork return failure.
        assertEquals(ListenableWorker.Result.failure(), new LiveUsersWorker(RuntimeEnvironment.getApplication(), params).doWork());
    }

    // ---- PubNub live feed

    @Test
    public void publishReachesTheOpenActivityFeed() {
        User me = signIn();
        VuMeApplication application = VuMeApplication.Companion.getInstance();
        VuMeApplication.Companion.callInitPubNub(application, me.getUserUUID());
        ActivitiesActivity_ feed = Robolectric.buildActivity(ActivitiesActivity_.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.rv_activities);
        waitFor(() -> list.getAdapter() != null);
        // The item count is taken before publishing; the wait then needs the adapter to grow past
        // it.
        int before = list.getAdapter().getItemCount();

        Map<String, User> followers = new HashMap<>();
        followers.put(me.getIdentityId(), me);
        // The follower map holds only me, the user signed in on this device.
        ActivityPublisher.notifyFollow(followers);

        waitFor(() -> list.getAdapter().getItemCount() > before);
        application.unsubscribeFromPubNub();
    }

    // ---- location

    @Test
    public void deviceFixReachesTheLocationTheAppUses() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The fine-location permission is granted, and a GPS fix is given to the location
        // manager's shadow.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);

        LocationProvider provider = LocationProvider.getInstance();
        // The provider's last known location is copied into the location the app reads. The
        // coordinates are compared within 1e-6.
        provider.setLocation(provider.getLastLocation());
        assertEquals(48.85, provider.getLocation().getLatitude(), 1e-6);
        assertEquals(2.35, provider.getLocation().getLongitude(), 1e-6);
    }

    // ---- blocking

    @Test
    public void blockingTwoUsersInQuickSuccessionBlocksBoth() {
        Seed.signIn(Seed.user("blocker"));
        User first = Seed.user("first");
        User second = Seed.user("second");
        // The two actions are enqueued back to back. If either one were lost, the wait would time
        // out after 20 s.
        BlockedUsersWorker.enqueueAction(first.getIdentityId(), "ACTION_BLOCK");
        BlockedUsersWorker.enqueueAction(second.getIdentityId(), "ACTION_BLOCK");
        waitFor(() -> UserStorage.isUserBlocked(first.getIdentityId()) && UserStorage.isUserBlocked(second.getIdentityId()));
    }

    // ---- helpers

    private static void initWorkManager() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // getInstance throws IllegalStateException until WorkManager is set up, so
            // initialisation happens only once. The direct executor runs workers on the thread
            // that schedules them.
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Consecutive arguments are paired as key and value: map("a","1","b","2") gives {a=1,
        // b=2}. A repeated key keeps the later value, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void push(Map<String, String> data) {
        // The message carries only data, with no notification part, and goes straight to
        // onMessageReceived.
        Robolectric.setupService(VuMeFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").setData(data).build());
    }

    private static Intent link(String url) {
        // The target is set explicitly, so the URL is never matched against intent filters.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClassName(RuntimeEnvironment.getApplication(), GhostActivity_.class.getName());
    }

    /** Starts the link screen with the intent and returns the screens it opened once it finished. */
    private static List<Intent> open(Intent intent) {
        GhostActivity_ screen = Robolectric.buildActivity(GhostActivity_.class, intent).setup().get();
        waitFor(screen::isFinishing);
        // This drains every intent started on the application so far, including any left over from
        // earlier steps in the same test.
        List<Intent> opened = started();
        assertTrue("no screen opened", !opened.isEmpty());
        return opened;
    }

    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // the next call sees only newer starts.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(next);
        }
        return intents;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 20,000 ms with 20 ms sleeps, idling the main looper between polls. It
        // throws as soon as the deadline passes, and a final idle runs whatever the last
        // successful poll left posted.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs "me" in through the Cognito stand-in (once per run) and stores my profile in the session. */
    private static User signIn() {
        try {
            // A new sign-in happens when none has been recorded or the client is signed out, for
            // example after the signed-out link test.
            if (identityId == null || !CognitoClientManager.getInstance().isSignedIn()) {
                // The first sign-in creates the account; later ones reuse it with the same
                // password.
                if (email == null) {
                    email = "bg-" + UUID.randomUUID() + "@example.com";
                    identityId = Seed.cognitoSignIn(email, PASSWORD);
                } else {
                    identityId = Seed.cognitoSignInExisting(email, PASSWORD);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // These two calls run on every call, whether or not the sign-in step above ran.
        User me = Seed.user("me");
        Seed.signIn(me);
        return me;
    }
}
