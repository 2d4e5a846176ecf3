/*
 * Robolectric tests of live streaming against local servers. setUp reuses CameraJobsTest's helpers
 * to start WorkManager and register a camera and an encoder. It then creates a QuickBlox user
 * "host", signs in a seeded app user carrying that user's id, and logs the host into chat. Most
 * tests call goLive, which starts an RTMP server as a node child process, opens the camera screen,
 * presses record and polls until the session has a video and the screen has a chat dialog id. The
 * tests then check the video record, thumbnail, chat messages and viewer count. stopRtmp logs out
 * and ends the child process after every test.
 */
package com.synelix.vume.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.QBStore;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.synelix.vume.R;
import com.synelix.vume.activity.LiveStreamActivity;
import com.synelix.vume.activity.StreamScreenActivity_;
import com.synelix.vume.attachments.DialogMessagesListFragment;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.media.management.VideoSession;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.testing.ChatFixture;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.workers.LiveUsersWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Live jobs: going live over RTMP with its chat, the viewer count, streaming into a chosen chat. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    private Application app;
    /**
     * Set only by startRtmp; it stays null in tests that never go live over RTMP, which stopRtmp
     * checks before ending it.
     */
    private Process rtmp;
    /**
     * Its QuickBlox id is copied into the app user's qbId, and it is the only id left in the room
     * in viewerCountFollowsTheOnlineUsers.
     */
    private QBUser host;

    @BeforeClass
    public static void servers() {
        Servers.start(); // also points AppConfig's stream host at the RTMP stand-in
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The same inline WorkManager as CameraJobsTest; a repeat initialize is caught there.
        CameraJobsTest.startWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Both are registered for every test, since going live opens the camera and encodes video.
        CameraJobsTest.addCamera(app);
        CameraJobsTest.addEncoder();
        host = qbUser("host");
        User user = Seed.user("host");
        // The app user is linked to the chat user by storing the QuickBlox id, as a string, in
        // qbId.
        user.setQbId(String.valueOf(host.getId()));
        Seed.signIn(user);
        // Chat login as the host with password "test"; stopRtmp logs out, so each test starts with
        // a fresh login.
        QBChatService.getInstance().login(host, "test");
    }

    @After
    public void stopRtmp() throws Exception {
        QBChatService.getInstance().logout();
        if (rtmp != null) {
            rtmp.destroy();
            // waitFor blocks until the node process has exited, so a following test's startRtmp
            // does not overlap with this one.
            rtmp.waitFor();
        }
    }

    /** stubs/servers/rtmp.js on 127.0.0.1:1935 (start.js does not start it). */
    private void startRtmp() throws Exception {
        // The path is relative, so the tests must run from the project directory, and node must be
        // on the PATH.
        rtmp = new ProcessBuilder("node", "stubs/servers/rtmp.js").start();
        // Blocks until the script prints its first line, used as the sign that it is listening
        // before the camera connects; if it exits without output, readLine returns null and the
        // test carries on.
        new BufferedReader(new InputStreamReader(rtmp.getInputStream())).readLine();
    }

    /** A QuickBlox user, signed in to the REST session. */
    private static QBUser qbUser(String name) throws Exception {
        QBUser user = ChatFixture.qbUser(name);
        // Performed synchronously so later REST calls run in this user's session.
        QBUsers.signIn(user).perform();
        return user;
    }

    private static String dialogId(LiveStreamActivity activity) throws Exception {
        // Reads LiveStreamActivity's private dialogId, which goLive polls for until the stream's
        // chat dialog exists.
        Field field = LiveStreamActivity.class.getDeclaredField("dialogId");
        field.setAccessible(true);
        return (String) field.get(activity);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 polls, each a 100 ms sleep plus a looper drain, so about ten seconds; the
        // final check fails with "timed out" if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            CameraJobsTest.settle(1);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Record pressed on the camera screen: live until the video record and its chat dialog exist. */
    private StreamScreenActivity_ goLive(Bundle extras) throws Exception {
        startRtmp();
        // Extras are wrapped in an empty Intent because openCameraScreen merges intent extras.
        StreamScreenActivity_ activity = CameraJobsTest.openCameraScreen(app, extras == null ? null : new android.content.Intent().putExtras(extras));
        // The first record press starts the live stream.
        activity.onRecordClicked();
        VideoSession session = CameraJobsTest.session(activity);
        waitFor(() -> {
            try {
                // BooleanSupplier cannot throw checked exceptions, so reflection errors are
                // rethrown unchecked and fail the wait.
                return session.getVideo() != null && dialogId(activity) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return activity;
    }

    @Test
    public void goingLiveCreatesTheVideoRecordAndItsLiveChat() throws Exception {
        StreamScreenActivity_ activity = goLive(null);
        VideoSession session = CameraJobsTest.session(activity);
        String videoId = session.getVideoId();
        // The record is fetched from DDB by video id and mapped; while streaming it must be marked
        // live.
        assertTrue(MediaMapper.videoFromDDB(DDBManager.getDDBVideoRecordFromDDB(videoId)).isLive());
        // The thumbnail is the object videoId + "_thumb.jpg" in the "iristhumbs" bucket.
        assertTrue(AwsClientManager.getInstance().getS3Client().doesObjectExist("iristhumbs", videoId + "_thumb.jpg"));
        // The stream's chat is a PUBLIC_GROUP dialog.
        assertEquals(QBDialogType.PUBLIC_GROUP, QBRestChatService.getChatDialogById(dialogId(activity)).perform().getType());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.dialog_messages_container) instanceof DialogMessagesListFragment);
        // idleFor advances the main looper's simulated clock by five seconds and runs the tasks
        // due in that time; the 5.0 ± 1.0 duration checked below rests on this simulated time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // five seconds live
        // The second press stops the stream.
        activity.onRecordClicked();
        CameraJobsTest.settle(10);
        assertEquals(1, session.getState());
        // The duration is written asynchronously, so the check polls until it is non-null before
        // comparing.
        waitFor(() -> DDBManager.getDDBVideoRecordFromDDB(videoId).getDuration() != null);
        // A delta of 1.0 accepts anything from 4.0 to 6.0 seconds.
        assertEquals(5.0, DDBManager.getDDBVideoRecordFromDDB(videoId).getDuration(), 1.0);
        assertFalse(MediaMapper.videoFromDDB(DDBManager.getDDBVideoRecordFromDDB(videoId)).isLive());
    }

    @Test
    public void broadcastersMessageReachesTheStreamsDialog() throws Exception {
        StreamScreenActivity_ activity = goLive(null);
        Fragment bar = activity.getSupportFragmentManager().findFragmentById(R.id.dialog_messaging_bar_container);
        // Typing before this point would race the background load of the bar's dialog.
        waitFor(() -> bar.getArguments().containsKey("dialogMsg")); // the bar has loaded its dialog (in the background)
        ((EditText) bar.getView().findViewById(R.id.message)).setText("hello viewers");
        bar.getView().findViewById(R.id.button_send_message).performClick();
        // The dialog is fetched over REST so the history comes from the server, not from the
        // screen.
        QBChatDialog dialog = QBRestChatService.getChatDialogById(dialogId(activity)).perform();
        waitFor(() -> {
            try {
                return ChatFixture.bodies(ChatFixture.history(dialog)).contains("hello viewers");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void broadcasterEditsTheirMessageFromTheStreamsList() throws Exception {
        StreamScreenActivity_ activity = goLive(null);
        Fragment bar = activity.getSupportFragmentManager().findFragmentById(R.id.dialog_messaging_bar_container);
        waitFor(() -> bar.getArguments().containsKey("dialogMsg"));
        EditText text = bar.getView().findViewById(R.id.message);
        text.setText("hello viewers");
        bar.getView().findViewById(R.id.button_send_message).performClick();
        DialogMessagesListFragment list = (DialogMessagesListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.dialog_messages_container);
        // shownBodies reads what the screen's list displays; the edit can only start once the sent
        // message appears there.
        waitFor(() -> ChatFixture.shownBodies(activity).contains("hello viewers"));
        // Starting an edit puts the message's text back into the bar's field, which the next line
        // checks.
        ChatFixture.startEdit(list, "hello viewers");
        assertEquals("hello viewers", text.getText().toString());

        text.setText("hello everyone");
        // Sending while editing replaces the message: the server history must then hold only
        // "hello everyone", not a second message.
        bar.getView().findViewById(R.id.button_send_message).performClick();
        waitFor(() -> ChatFixture.shownBodies(activity).contains("hello everyone"));
        QBChatDialog dialog = QBRestChatService.getChatDialogById(dialogId(activity)).perform();
        assertEquals(Collections.singletonList("hello everyone"), ChatFixture.bodies(ChatFixture.history(dialog)));
        // The list's actionMode field is cleared once the edited message is sent.
        assertNull(ReflectionHelpers.getField(list, "actionMode"));
    }

    @Test
    public void videoRecordThatCannotBeCreatedStopsTheStream() throws Exception {
        startRtmp();
        StreamScreenActivity_ activity = CameraJobsTest.openCameraScreen(app, null);
        SessionManager.getInstance().setUser(null); // the record is made for the signed-in user: with none it fails
        activity.onRecordClicked();
        // The screen is expected to add a fragment tagged TAG_RECORD_OFFLINE_VIDEO when the record
        // cannot be made; after it appears, the session must be inactive.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG_RECORD_OFFLINE_VIDEO") != null);
        assertFalse(CameraJobsTest.session(activity).isActive());
    }

    @Test
    public void viewerCountFollowsTheOnlineUsers() throws Exception {
        StreamScreenActivity_ activity = goLive(null);
        String dialogId = dialogId(activity);
        TextView count = activity.findViewById(R.id.now_watching_text_view);
        QBChatDialog dialog = QBRestChatService.getChatDialogById(dialogId).perform();
        // Joins the stream's dialog over chat only when the client is not already joined.
        if (!dialog.isJoined()) {
            join(dialog);
        }
        Set<Integer> room = room(dialogId); // the in-process stand-in has one chat user: a viewer is put in the room
        // The viewer's QuickBlox id is put straight into the server's joined set for this dialog.
        room.add(qbUser("viewer").getId());
        // Runs the worker by hand; the count view should then show the online users other than the
        // host.
        runLiveUsers(dialogId);
        assertEquals("1", count.getText().toString()); // the host is not counted
        // retainAll leaves only the host's id, removing the viewer, so the count drops to 0.
        room.retainAll(Collections.singleton(host.getId()));
        runLiveUsers(dialogId);
        assertEquals("0", count.getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static Set<Integer> room(String dialogId) throws Exception {
        // QBStore's private "joined" map goes from dialog id to the ids in its room; the set
        // returned is the one the server holds, so the test's changes are what the worker later
        // reads.
        Field field = QBStore.class.getDeclaredField("joined");
        field.setAccessible(true);
        return ((Map<String, Set<Integer>>) field.get(QBStore.get())).get(dialogId);
    }

    private static void join(QBChatDialog dialog) {
        // An error fails the test by throwing AssertionError from the callback.
        dialog.join(null, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
            }

            @Override
            public void onError(QBResponseException e) {
                throw new AssertionError(e);
            }
        });
        // Drains the looper so a callback posted to the main thread has run before join returns.
        ShadowLooper.idleMainLooper();
    }

    private void runLiveUsers(String dialogId) {
        // The dialog id is passed under the key "DIALOG_ID_KEY" as the worker's input data.
        Data data = new Data.Builder().putString("DIALOG_ID_KEY", dialogId).build();
        // Hand-built parameters: a random id, no tags, run attempt 0 and an inline executor;
        // calling doWork directly skips WorkManager's scheduling.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), data, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        new LiveUsersWorker(app, params).doWork();
        // Lets the UI updates posted by the worker reach the count view before the assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void streamStartedForAChatPostsItsLinkThere() throws Exception {
        // A PUBLIC_GROUP chat named "friends" is created over REST and joined before going live,
        // so the stream has a chat to post into.
        QBChatDialog chat = new QBChatDialog();
        chat.setType(QBDialogType.PUBLIC_GROUP);
        chat.setName("friends");
        chat = QBRestChatService.createChatDialog(chat).perform();
        join(chat);
        DialogStore.saveDialog(chat); // the user's chat list, as the dialog sync stores it
        Bundle extras = new Bundle();
        // The "mShareChatDialogId" extra names the chat that should receive the stream's link.
        extras.putString("mShareChatDialogId", chat.getDialogId());
        StreamScreenActivity_ activity = goLive(extras);
        String videoId = CameraJobsTest.session(activity).getVideoId();
        // chat is reassigned above, so an effectively final copy is needed for the lambda.
        QBChatDialog target = chat;
        waitFor(() -> {
            try {
                // Polls the chat's messages until one body contains the stream's video id.
                for (QBChatMessage message : QBRestChatService.getDialogMessages(target, new QBRequestGetBuilder()).perform()) {
                    if (message.getBody() != null && message.getBody().contains(videoId)) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void refusedStreamHostEndsTheSessionWithAnError() throws Exception {
        StreamScreenActivity_ activity = CameraJobsTest.openCameraScreen(app, null); // no RTMP stand-in running
        activity.onRecordClicked();
        VideoSession session = CameraJobsTest.session(activity);
        // The connection to the stream host fails, so the session is expected to reach state 1.
        waitFor(() -> session.getState() == 1);
        // Another 200 ms so the error dialog has been posted and shown.
        CameraJobsTest.settle(2);
        // The dialog's text is read from android.R.id.message and must equal the
        // error_video_network string.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.error_video_network), message.getText().toString());
        assertFalse(session.isActive());
    }
}
