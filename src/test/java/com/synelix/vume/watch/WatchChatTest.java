/*
 * UI tests of the watch screen that run against the local servers started in @BeforeClass. Before
 * each test a fresh chat service is logged in as "me", whose profile carries that QuickBlox
 * account's id. A test seeds a video and sometimes a chat dialog, switching the single chat login
 * to another account and back, then opens WatchActivity_ through the app's own intent. Each
 * assertion comes after `Seed.await`, which waits up to ten seconds without failing, so the
 * assertion, not the wait, reports a failure.
 */
package com.synelix.vume.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBStore;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.iris.mentionwidget.MentionView;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.activity.ActivitiesActivity_;
import com.synelix.vume.activity.WatchActivity_;
import com.synelix.vume.attachments.DialogMessagesListFragment;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.ddb.tasks.follower.FollowersIdsTask;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.testing.ChatFixture;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.workers.LiveUsersWorker;

import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The watch screen's chat (comments on a media item, their count on the menu, @mentions) and its live
 * viewers list, on the in-process QuickBlox stand-in and the DynamoDB/Lambda/PubNub servers. "Me" is a
 * profile whose QuickBlox account is signed in; "fan" and "viewer" act from another device.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchChatTest {
    /**
     * Posts the videos. `video()` signs in as this user only while it creates the media record.
     */
    private User owner;
    private QBUser qbMe;
    private User me;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void users() throws Exception {
        // Drops the previous test's chat connection, so the login below starts clean.
        QBChatService.getInstance().destroy();
        owner = Seed.user("olga");
        qbMe = ChatFixture.qbUser("me");
        // The profile's QuickBlox id equals qbMe's id, so the app matches chat messages to this
        // profile.
        me = Seed.signIn(profile("me", qbMe));
        // REST sign-in first, then the chat login, for the same account.
        QBUsers.signIn(qbMe).perform();
        QBChatService.getInstance().login(qbMe, "test");
    }

    // ---- comments

    @Test
    public void chatShowsTheCommentsAndTheirCountAndSendsOne() throws Exception {
        Media video = video();
        // The fan's two comments go into a dialog that is linked to the video before the screen
        // opens.
        QBChatDialog dialog = commentsFromFan(video, "nice", "really nice");
        WatchActivity_ activity = open(video);
        TextView badge = activity.findViewById(R.id.btn_chat);
        // The chat button's text is the comment count, loaded without opening the chat.
        Seed.await(() -> "2".contentEquals(badge.getText()));
        assertEquals("2", badge.getText().toString());

        activity.findViewById(R.id.btn_chat).performClick();
        Seed.await(() -> ChatFixture.shownBodies(activity).size() == 2);
        assertEquals(Arrays.asList("nice", "really nice"), ChatFixture.shownBodies(activity));

        View bar = messageBar(activity);
        ((EditText) bar.findViewById(R.id.message)).setText("great shot");
        bar.findViewById(R.id.button_send_message).performClick();
        Seed.await(() -> ChatFixture.shownBodies(activity).contains("great shot"));
        // History is listed newest first, the reverse of the on-screen order, so the sent comment
        // comes first.
        assertEquals(Arrays.asList("great shot", "really nice", "nice"), ChatFixture.bodies(ChatFixture.history(dialog)));
    }

    @Test
    public void mentionInAMediaChatPushesToTheMentionedUserAndPostsAnActivity() throws Exception {
        // Subscribes the app's PubNub client for the signed-in user, which is what posts the
        // mention activity.
        VuMeApplication.Companion.getInstance().initPubNubFromPreferences();
        User mia = profile("mia", ChatFixture.qbUser("mia"));
        Media video = video();
        WatchActivity_ activity = open(video);
        activity.findViewById(R.id.btn_chat).performClick();
        View bar = messageBar(activity);
        mention(bar, mia);
        bar.findViewById(R.id.button_send_message).performClick();

        // The push to mia carries the video id, so a tap on it can open this video.
        Seed.await(() -> pushesTo(Integer.valueOf(mia.getQbId())).size() == 1);
        List<QBEvent> pushes = pushesTo(Integer.valueOf(mia.getQbId()));
        assertEquals(1, pushes.size());
        assertTrue(pushes.get(0).getMessage().contains(video.getId()));
        // Signs in as mia and re-initialises PubNub so the feed is read for her account.
        Seed.signIn(mia);
        VuMeApplication.Companion.getInstance().initPubNubFromPreferences();
        RecyclerView activities = feed();
        Seed.await(() -> activities.getAdapter().getItemCount() == 1);
        assertEquals(1, activities.getAdapter().getItemCount());
    }

    @Test
    public void mentioningYourselfPostsNothingToYourOwnFeed() throws Exception {
        VuMeApplication.Companion.getInstance().initPubNubFromPreferences();
        WatchActivity_ activity = open(video());
        activity.findViewById(R.id.btn_chat).performClick();
        View bar = messageBar(activity);
        // Mentions the signed-in user's own profile.
        mention(bar, me);
        bar.findViewById(R.id.button_send_message).performClick();
        Seed.await(() -> ChatFixture.shownBodies(activity).size() == 1);
        RecyclerView activities = feed();
        // Expected to run the full ten seconds without the condition holding, which gives a stray
        // activity time to arrive before the zero count is asserted.
        Seed.await(() -> activities.getAdapter().getItemCount() > 0); // (bounded) time for a mention to arrive
        assertEquals(0, activities.getAdapter().getItemCount());
    }

    @Test
    public void editingMyCommentChangesItInTheChatAndInMyList() throws Exception {
        Media video = video();
        // With no comments, this only creates and links the dialog, so the chat holds just the two
        // comments sent below.
        QBChatDialog dialog = commentsFromFan(video);
        WatchActivity_ activity = open(video);
        activity.findViewById(R.id.btn_chat).performClick();
        View bar = messageBar(activity);
        EditText text = bar.findViewById(R.id.message);
        for (String comment : Arrays.asList("first comment", "second comment")) {
            text.setText(comment);
            bar.findViewById(R.id.button_send_message).performClick();
            Seed.await(() -> ChatFixture.shownBodies(activity).contains(comment));
        }
        DialogMessagesListFragment list = (DialogMessagesListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.communication_container).getChildFragmentManager().findFragmentById(R.id.chat_container);
        // Entering edit mode copies the comment's body into the message field.
        ChatFixture.startEdit(list, "second comment");
        assertEquals("second comment", text.getText().toString());

        text.setText("second comment, edited");
        bar.findViewById(R.id.button_send_message).performClick();
        Seed.await(() -> ChatFixture.shownBodies(activity).contains("second comment, edited"));
        assertEquals(Arrays.asList("first comment", "second comment, edited"), ChatFixture.shownBodies(activity));
        // The history holds the edited body in place of the old one, with no extra message.
        assertEquals(Arrays.asList("second comment, edited", "first comment"), ChatFixture.bodies(ChatFixture.history(dialog)));
        // The list's action mode ends once the edit is sent.
        assertNull(ReflectionHelpers.getField(list, "actionMode"));
    }

    // ---- live viewers

    @Test
    public void liveViewersAreListedAndFollowFollowsThem() throws Exception {
        QBUser qbViewer = ChatFixture.qbUser("viewer");
        User viewer = profile("viewer", qbViewer);
        Media live = video();
        live.setMediaDisplayTypeLive();
        // the viewer watches from another device: in the live chat's room (the stand-in has one chat user at a time)
        QBChatService.getInstance().logout();
        QBUsers.signIn(qbViewer).perform();
        QBChatService.getInstance().login(qbViewer, "viewer");
        // The live video's dialog is created by the viewer's REST session.
        QBChatDialog dialog = mediaDialog(live);
        join(dialog);
        // Only the REST session switches back; the chat connection stays the viewer's, who remains
        // in the room.
        QBUsers.signIn(qbMe).perform();

        WatchActivity_ activity = open(live);
        // Waits until the app has stored the video's dialog locally, which the participants panel
        // needs.
        Seed.await(() -> DialogStore.getDialog(dialog.getDialogId()) != null);
        activity.findViewById(R.id.btn_participants).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_watch_chat_participants);
        // Runs LiveUsersWorker once on the test thread instead of waiting for its scheduled run.
        pollLiveUsers(dialog.getDialogId()); // the worker's next run, as WorkManager runs it every ten seconds
        Seed.await(() -> followButton(list) != null && followButton(list).getVisibility() == View.VISIBLE);
        assertEquals(viewer.getUsername(), ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());

        followButton(list).performClick();
        // FollowersIdsTask runs on the test thread and lists ids for the signed-in user, "me".
        Seed.await(() -> new FollowersIdsTask().loadInBackground().contains(viewer.getIdentityId()));
        assertEquals(Collections.singletonList(viewer.getIdentityId()), new FollowersIdsTask().loadInBackground());
    }

    // ---- helpers

    /** A profile whose QuickBlox id is the account's. */
    private static User profile(String name, QBUser account) {
        // Links the profile to an existing QuickBlox account instead of a derived id.
        return Seed.user(name, String.valueOf(account.getId()));
    }

    /** A recorded video the owner posted. */
    private Media video() {
        // The record is created while the owner is signed in, then "me" is signed in again.
        // Callers therefore always continue as "me", with a fresh WorkManager from `signIn`.
        Seed.signIn(owner);
        DDBVideo record = new DDBVideo();
        record.setId(UUID.randomUUID().toString());
        record.setTitle("Sunset " + record.getId());
        record.setUsername(owner.getUsername());
        record.setType("0");
        assertTrue(DDBManager.createMediaRecordInDDB(record));
        Seed.signIn(me);
        // Reads the record back through the app's mapping, so the Media has the fields the app
        // itself sees.
        return DDBManager.getMediaRecordFromDDB(record.getId(), 0);
    }

    /** The video's public chat, made as MediaDialogTask makes it (by the signed-in user). */
    private static QBChatDialog mediaDialog(Media video) throws Exception {
        QBChatDialog request = new QBChatDialog();
        // PUBLIC_GROUP is the type whose room every viewer can join; it is named after the video's
        // title.
        request.setType(QBDialogType.PUBLIC_GROUP);
        request.setName(video.getTitle());
        QBChatDialog dialog = QBRestChatService.createChatDialog(request).perform();
        // Writes the dialog id both to the media record and to the in-memory Media, so the screen
        // finds the chat either way.
        DDBManager.updateMediaQbDialogId(0, video.getId(), dialog.getDialogId());
        video.setQbDialogId(dialog.getDialogId());
        return dialog;
    }

    /** Another user comments on the video from their device; then "me" is signed in again. */
    private QBChatDialog commentsFromFan(Media video, String... comments) throws Exception {
        QBUser fan = ChatFixture.qbUser("fan");
        QBChatService.getInstance().logout();
        QBUsers.signIn(fan).perform();
        QBChatService.getInstance().login(fan, "fan");
        QBChatDialog dialog = mediaDialog(video);
        join(dialog);
        // Increasing send times starting at 1000 fix the comments' order, so the first argument
        // becomes the oldest comment.
        long sent = 1000;
        for (String body : comments) {
            QBChatMessage m = ChatFixture.message(body);
            m.setDateSent(sent++);
            dialog.sendMessage(m);
        }
        // Restores the login from `users()`, so the app under test chats as "me".
        QBChatService.getInstance().logout();
        QBUsers.signIn(qbMe).perform();
        QBChatService.getInstance().login(qbMe, "test");
        return dialog;
    }

    private static void join(QBChatDialog dialog) {
        DiscussionHistory none = new DiscussionHistory();
        // Zero stanzas means no earlier messages are replayed into the room on join.
        none.setMaxStanzas(0);
        dialog.join(none, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
            }

            @Override
            public void onError(QBResponseException e) {
                // A failed join fails the test from within the callback.
                throw new AssertionError(e);
            }
        });
        // Idling the main looper delivers the join callback before the caller sends messages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WatchActivity_ open(Media media) {
        // A throwaway activity lets KeyboardUtils.openMedia build the real intent. Its captured
        // intent then starts WatchActivity_ with the app's own extras.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardUtils.openMedia(start, media, null, false);
        return Robolectric.buildActivity(WatchActivity_.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** The chat panel's message bar, once it has loaded its dialog (in the background). */
    private static View messageBar(WatchActivity_ activity) {
        // Both views appear only after the chat panel's fragments are attached.
        Seed.await(() -> activity.findViewById(R.id.dialog_messaging_bar_container) != null
                && activity.findViewById(R.id.button_send_message) != null);
        View bar = activity.findViewById(R.id.dialog_messaging_bar_container);
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.communication_container).getChildFragmentManager()
                .findFragmentById(R.id.dialog_messaging_bar_container);
        // The "dialogMsg" argument is present once the bar has its dialog; sending before that
        // would have nowhere to go.
        Seed.await(() -> fragment.getArguments().containsKey("dialogMsg"));
        return bar;
    }

    /** Types "@name" in the message field and taps the user's suggestion. */
    private static void mention(View bar, User user) {
        MentionView text = bar.findViewById(R.id.message);
        text.setText("look ");
        // Puts the cursor at the end, so the appended text is typed where the mention search reads
        // it.
        text.setSelection(text.length());
        text.append("@" + user.getUsername()); // typed: the suggestions are searched
        ListAdapter suggestions = text.getAdapter();
        // Exactly one suggestion is expected, because usernames carry a random tag.
        Seed.await(() -> suggestions.getCount() == 1); // the search lambda's answer, on the filter's thread
        text.showDropDown();
        // Completion index 0 selects the first suggestion in the drop-down.
        text.onCommitCompletion(new CompletionInfo(0, 0, null)); // the first suggestion tapped
    }

    /** The signed-in user's activity feed, opened as KeyboardUtils.openActivityFeed opens it. */
    private static RecyclerView feed() {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        // Built through the app's intent, like `open`.
        KeyboardUtils.openActivityFeed(start);
        Activity feed = Robolectric.buildActivity(ActivitiesActivity_.class, shadowOf(start).getNextStartedActivity()).setup().get();
        return feed.findViewById(R.id.rv_activities);
    }

    /** The push events the QuickBlox stand-in recorded for a user (no push server runs here). */
    @SuppressWarnings("unchecked")
    private static List<QBEvent> pushesTo(Integer qbId) {
        try {
            // The store keeps its events in a private field, so the list is read by reflection.
            Field field = QBStore.class.getDeclaredField("events");
            field.setAccessible(true);
            List<QBEvent> out = new ArrayList<>();
            // Locks on the store instance while copying, so events added meanwhile cannot disturb
            // the iteration.
            synchronized (QBStore.get()) {
                for (QBEvent event : (List<QBEvent>) field.get(QBStore.get())) {
                    // `contains` compares Integers with equals, so a boxed id matches the stored
                    // one.
                    if (event.getUserIds().contains(qbId)) {
                        out.add(event);
                    }
                }
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void pollLiveUsers(String dialogId) {
        // The worker reads the dialog id under the key "DIALOG_ID_KEY".
        Data data = new Data.Builder().putString("DIALOG_ID_KEY", dialogId).build();
        // The direct executor `Runnable::run` keeps everything on the test thread. The id is
        // random, tags are empty and the run attempt is 0.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), data, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // `doWork` is called synchronously; any result other than success fails the test.
        assertEquals(ListenableWorker.Result.success(), new LiveUsersWorker(VuMeApplication.Companion.getContext(), params).doWork());
    }

    private static View followButton(RecyclerView list) {
        // Only the first row is checked; it is null while the list is empty.
        View row = list.getChildAt(0);
        return row == null ? null : row.findViewById(R.id.follow_button);
    }
}
