/*
 * Runs the app's chat managers, tasks, worker and screens against the chat service, one scenario
 * per test, with users, dialogs and helpers such as history, asUser and waitFor coming from
 * ChatFixture. Most tests seed a dialog, drive one app entry point (ChatMessageManager,
 * ChatController, a task, a fragment or a dialog), then check the result from the server side,
 * often reading it again as another user through asUser. Background work is awaited with idle() or
 * by waitFor polling before any assertion. The nested Conversation fragment and the callback
 * factories at the end capture what the app reports, so the tests can assert on it.
 */
package com.synelix.vume.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.synelix.vume.R;
import com.synelix.vume.activity.AttachmentImageActivity_;
import com.synelix.vume.attachments.DialogsFragment2;
import com.synelix.vume.attachments.GroupDialogsFragment;
import com.synelix.vume.attachments.MessageBarFragment;
import com.synelix.vume.callbacks.ChatCallbacks;
import com.synelix.vume.chat.dialog.DialogItemBase;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat.dialog.GroupDialogItem;
import com.synelix.vume.chat.dialog.MessageItem;
import com.synelix.vume.chat2.ChatController;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.listeners.ChatMessageListener;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.DialogRoomTask;
import com.synelix.vume.network.qb.CreateDialogRoomTask;
import com.synelix.vume.network.qb.LoadAttachedImageTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.testing.ChatFixture;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.dialog.groupname.ChangeGroupNameDialog;
import com.synelix.vume.utils.dialog.groupname.GroupNameListener;
import com.synelix.vume.utils.dialogs.LoadDialogsTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Chat jobs through the app's chat managers, tasks and worker (set-up in ChatFixture). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatFixture {

    // ---- conversations

    @Test
    public void backgroundLoginSyncsDialogsWithLastMessageAndUnreadCount() throws Exception {
        // The chat service is destroyed first, so the login asserted afterwards must have been
        // made by the background job and not left over from the fixture.
        QBChatService.getInstance().destroy();
        QBChatDialog dialog = privateDialogFromOther("hello from other", "are you there?");

        // The assertions below expect this one job run both to log in to chat and to sync dialogs
        // into DialogStore.
        assertEquals(ListenableWorker.Result.success(), work(0));

        assertTrue(QBChatService.getInstance().isLoggedIn());
        DialogRoom stored = find(DialogStore.getDialogsByType(identityId, QBDialogType.PRIVATE), dialog.getDialogId());
        assertEquals("are you there?", stored.getDialog().getLastMessage());
        // Both seeded messages are unread, so the count is 2 and the last message is the second
        // one sent.
        assertEquals(Integer.valueOf(2), stored.getDialog().getUnreadMessageCount());
        // The stored occupants hold only the sender's id, as a string.
        assertEquals(Collections.singletonList(String.valueOf(sender.getId())), stored.getOccupantIds());
        // A WeakReference to null leaves the task with no screen to notify; its result map must
        // mark privateDialogs true once dialogs are stored.
        HashMap<String, Boolean> tabs = new LoadDialogsTask(new WeakReference<>(null)).execute().get();
        assertTrue(tabs.get("privateDialogs"));
    }

    @Test
    public void openConversationShowsBothUsersMessagesNewestFirst() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("first from other");
        // DialogRoomTask loads the room so ChatMessageManager can find it by id;
        // unknownDialogIsNotFound shows that a send to an id with no room throws.
        DialogRoom room = (DialogRoom) new DialogRoomTask(dialog.getDialogId(), null).execute().get();
        ChatMessageManager.getInstance().sendMessageToExistingDialog(room.getDialogId(), null, "reply from me");
        idle();

        AtomicReference<List<QBChatMessage>> history = new AtomicReference<>();
        AtomicReference<QBChatMessage> live = new AtomicReference<>();
        // history receives the loaded messages through the callback, and live receives messages
        // that arrive after addConnections.
        ChatController controller = new ChatController(identityId, room, callback(history), liveMessages(live), null);
        controller.initChat(null);
        waitFor(() -> history.get() != null);
        // Newest first: my reply, sent after the seeded message, comes before it.
        assertEquals(Arrays.asList("reply from me", "first from other"), bodies(history.get()));

        // Listeners are attached only now, so the message sent below is the first one the
        // ChatCallbacks sees.
        controller.addConnections();
        asUser(sender, () -> {
            // The message is sent as the other user, so it reaches this user only through the
            // listeners just attached.
            dialog.sendMessage(message("live one"));
            return null;
        });
        waitFor(() -> live.get() != null);
        assertEquals("live one", live.get().getBody());
    }

    @Test
    public void groupMessageJoinsThenReachesTheOtherMember() throws Exception {
        DialogRoom group = createGroup("Joiners", other);
        ChatMessageManager.getInstance().sendMessageToExistingDialog(group.getDialogId(), null, "hi all");
        idle();

        // Reading the history as the other member shows that the group message reached a dialog
        // they belong to.
        assertEquals(Collections.singletonList("hi all"), asUser(other, () -> bodies(history(group.getDialog()))));
    }

    @Test
    public void sendButtonSendsTextButNotAnEmptyMessage() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("hey");
        new DialogRoomTask(dialog.getDialogId(), null).execute().get();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Conversation conversation = new Conversation();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversation).commitNow();
        Fragment bar = MessageBarFragment.builder().setDialogId(dialog.getDialogId()).build();
        // The bar goes into Conversation's child manager, inside the frame Conversation creates;
        // Conversation records every message the bar reports as sent.
        conversation.getChildFragmentManager().beginTransaction().add(conversation.getView().getId(), bar).commitNow();
        waitFor(() -> bar.getArguments().containsKey("dialogMsg")); // the bar has loaded its dialog (in the background)
        EditText text = bar.getView().findViewById(R.id.message);
        View send = bar.getView().findViewById(R.id.button_send_message);

        // Whitespace-only text must not be sent: nothing is reported, and the history is checked
        // later to hold only real text.
        text.setText("   ");
        send.performClick();
        idle();
        assertTrue(conversation.sent.isEmpty());

        text.setText("hello back");
        send.performClick();
        waitFor(() -> !conversation.sent.isEmpty());
        // Only the real text reached the server, and it sits above the seeded message because it
        // is newer.
        assertEquals(Arrays.asList("hello back", "hey"), bodies(history(dialog)));
    }

    /** The conversation screen around the message bar: it hears what the bar sends. */
    public static class Conversation extends Fragment implements ChatMessageListener {
        /**
         * Messages the bar reports, in arrival order; the test reads this list after waitFor sees
         * it non-empty.
         */
        final List<QBChatMessage> sent = new ArrayList<>();

        @Override
        public View onCreateView(@NonNull android.view.LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A bare FrameLayout with a generated id gives the bar a container id to be added
            // into.
            android.widget.FrameLayout frame = new android.widget.FrameLayout(inflater.getContext());
            frame.setId(View.generateViewId());
            return frame;
        }

        @Override
        public boolean isSendEnabled() {
            // Always true, so any refusal to send must come from the bar itself, as in the
            // empty-text case.
            return true;
        }

        @Override
        public void onMessageSent(@NonNull QBChatMessage message) {
            sent.add(message);
        }

        @Override
        public void onMessageUpdated(@NonNull QBChatMessage message) {
        }

        @Override
        public void editMessage(@NonNull QBChatMessage message) {
        }

        @Override
        public void cancelEditing() {
        }
    }

    @Test
    public void editThenDeleteMessageChangesWhatTheOtherSees() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("hello");
        DialogRoom room = (DialogRoom) new DialogRoomTask(dialog.getDialogId(), null).execute().get();
        ChatMessageManager.getInstance().sendMessageToExistingDialog(room.getDialogId(), null, "typo");
        idle();
        // get(0) is the newest message, which here is my "typo".
        QBChatMessage mine = history(dialog).get(0);

        AtomicReference<QBChatMessage> updated = new AtomicReference<>();
        // updated is set once onMessageUpdated fires, which marks the edit as done.
        ChatMessageManager.getInstance().updateMessage(mine, "fixed", listener(updated));
        waitFor(() -> updated.get() != null);
        // Reading as the sender shows that the edit reached the other side and not just the local
        // copy.
        assertEquals(Arrays.asList("fixed", "hello"), asUser(sender, () -> bodies(history(dialog))));

        // After deletion, only the other user's message remains in their view.
        ChatMessageManager.getInstance().deleteMessage(mine);
        idle();
        assertEquals(Collections.singletonList("hello"), asUser(sender, () -> bodies(history(dialog))));
    }

    @Test
    public void deletingAConversationRemovesItForMeOnly() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("bye");
        new DialogRoomTask(dialog.getDialogId(), null).execute().get();

        // The server-side delete and the local DialogStore delete are separate calls, and the two
        // checks below need both.
        ChatMessageManager.getInstance().deleteChat(dialog.getDialogId());
        DialogStore.deleteDialog(dialog.getDialogId());
        idle();

        assertNull(DialogStore.getFirstDialogWrapper(dialog.getDialogId()));
        assertFalse(dialogIds(QBDialogType.PRIVATE).contains(dialog.getDialogId()));
        // The other user still lists the dialog, so the delete removed it for me only.
        assertTrue(asUser(sender, () -> dialogIds(QBDialogType.PRIVATE)).contains(dialog.getDialogId()));
    }

    @Test
    public void leavingAGroupDropsItForMeButNotForTheOthers() throws Exception {
        DialogRoom group = createGroup("Leavers", other);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupDialogsFragment list = new DialogsFragment2.Builder().build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        // Calls the leave confirmation handler directly with BUTTON_POSITIVE, passing a new Dialog
        // as its DialogInterface argument.
        new GroupDialogsFragment.LeaveDialogClickListener(list, new GroupDialogItem(group, new WeakReference<>(null)))
                .onClick(new android.app.Dialog(activity), DialogInterface.BUTTON_POSITIVE);
        idle();

        assertNull(DialogStore.getFirstDialogWrapper(group.getDialogId()));
        assertFalse(dialogIds(QBDialogType.GROUP).contains(group.getDialogId()));
        // The remaining member sees only themself as an occupant.
        assertEquals(Collections.singletonList(other.getId()),
                asUser(other, () -> QBRestChatService.getChatDialogById(group.getDialogId()).perform().getOccupants()));
    }

    @Test
    public void newConversationsArrivingTogetherKeepTheirNewestFirstOrderAboveTheShownOnes() throws Exception {
        DialogRoom shown = createGroup("Shown", other);
        DialogRoom older = createGroup("Older", other);
        DialogRoom newest = createGroup("Newest", other);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        GroupDialogsFragment list = new DialogsFragment2.Builder().build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        // One dialog is shown first, then a batch with two new dialogs arrives; the new ones must
        // go above it in the batch's own newest-first order.
        list.updateDialogs(Collections.singletonList(shown));
        idle();
        list.updateDialogs(Arrays.asList(newest, older, shown));
        idle();

        List<String> ids = new ArrayList<>();
        for (DialogItemBase<?> item : list.getDialogItems()) {
            ids.add(item.getDialogRoom().getDialogId());
        }
        assertEquals(Arrays.asList(newest.getDialogId(), older.getDialogId(), shown.getDialogId()), ids);
    }

    @Test
    public void watchScreenChatCountIsBroadcast() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("nice video", "really");
        AtomicReference<Intent> received = new AtomicReference<>();
        // The receiver is registered before the request, so the broadcast cannot be missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent);
            }
        }, new IntentFilter("ACTION_MEDIA_MESSAGES_COUNT"));

        ChatMessageManager.getInstance().getMessagesCount(dialog.getDialogId());
        waitFor(() -> received.get() != null);

        assertEquals(dialog.getDialogId(), received.get().getStringExtra("MEDIA_MESSAGES_DIALOG_ID"));
        // The count 2 matches the two messages seeded in the dialog; 0 is only the default
        // returned when the extra is absent.
        assertEquals(2, received.get().getIntExtra("MEDIA_MESSAGES_COUNT", 0));
    }

    @Test
    public void sendWithChatLoggedOutIsNotDelivered() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("ping");
        DialogRoom room = (DialogRoom) new DialogRoomTask(dialog.getDialogId(), null).execute().get();
        // Chat is torn down and only the REST session is restored, so the send has no chat
        // connection.
        QBChatService.getInstance().destroy();
        QBUsers.signIn(SessionManager.getInstance().getQbUser()).perform();

        ChatMessageManager.getInstance().sendMessageToExistingDialog(room.getDialogId(), null, "lost");
        idle();

        // The history still holds only the seeded message.
        assertEquals(Collections.singletonList("ping"), bodies(history(dialog)));
    }

    @Test
    public void unknownDialogIsNotFound() throws Exception {
        // For an id with no dialog the task returns null, and a send to that id throws with the
        // message checked below.
        assertNull(new DialogRoomTask("000000000000000000000000", null).execute().get());
        try {
            ChatMessageManager.getInstance().sendMessageToExistingDialog("000000000000000000000000", null, "to nobody");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("VuMeDialogRoom is not initialized", expected.getMessage());
        }
    }

    // ---- groups, attached images, messaging a user

    @Test
    public void createGroupWithTwoOthersStoresIt() throws Exception {
        DialogRoom group = createGroup("Trip", other, third);

        DialogRoom stored = DialogStore.getFirstDialogWrapper(group.getDialogId());
        assertEquals("Trip", stored.getDialog().getName());
        // Three occupants: me plus the two others.
        assertEquals(3, stored.getOccupantIds().size());
        // The third member reads the same name from the server.
        assertEquals("Trip", asUser(third, () -> QBRestChatService.getChatDialogById(group.getDialogId()).perform().getName()));
    }

    @Test
    public void groupWithoutNameIsRefused() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // An empty name must be refused, and the listener is expected to report "error".
        new CreateDialogRoomTask(QBDialogType.GROUP, "", Collections.singletonList(other.getId()), createListener(result)).execute().get();
        waitFor(() -> result.get() != null);
        assertEquals("error", result.get());
    }

    @Test
    public void addPeopleToGroupAddsOnlyNewOnes() throws Exception {
        DialogRoom group = createGroup("Team", other);
        // ChatCallbacks is null here, because only initChat's adding of occupants is exercised.
        ChatController controller = new ChatController(identityId, group, callback(new AtomicReference<>()), null, null);

        // Only ids not already in the group are added: other is already a member, so only third
        // joins, making 3.
        controller.initChat(Arrays.asList(String.valueOf(other.getId()), String.valueOf(third.getId())));
        idle();

        List<Integer> occupants = QBRestChatService.getChatDialogById(group.getDialogId()).perform().getOccupants();
        assertEquals(3, occupants.size());
        assertTrue(occupants.contains(third.getId()));
        assertTrue(DialogStore.getFirstDialogWrapper(group.getDialogId()).getOccupantIds().contains(String.valueOf(third.getId())));

        // Passing an existing member again adds nobody, so the count stays 3.
        controller.initChat(Collections.singletonList(String.valueOf(other.getId())));
        idle();
        assertEquals(3, QBRestChatService.getChatDialogById(group.getDialogId()).perform().getOccupants().size());
    }

    @Test
    public void renameGroup() throws Exception {
        DialogRoom group = createGroup("Old name", other);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<String> named = new AtomicReference<>();
        GroupNameListener listener = named::set;
        ChangeGroupNameDialog dialog = new ChangeGroupNameDialog();
        // The fields are set directly before show; the listener is held only weakly, so the local
        // variable keeps it alive during the test.
        dialog.dialogId = group.getDialogId();
        dialog.listener = new WeakReference<>(listener);
        dialog.show(activity.getSupportFragmentManager(), "rename");
        idle();
        AlertDialog alert = (AlertDialog) dialog.getDialog();

        // Confirming with an empty field must not rename, so the listener is never called.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(named.get());

        ((EditText) ((ViewGroup) alert.findViewById(android.R.id.custom)).getChildAt(0)).setText("New name");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> named.get() != null);
        assertEquals("New name", QBRestChatService.getChatDialogById(group.getDialogId()).perform().getName());
    }

    @Test
    public void attachedImageOpensFullScreenOrFailsQuietly() throws Exception {
        File image = File.createTempFile("chat", ".jpg");
        // Three bytes are not a decodable image, yet the screen is still expected to hide its
        // progress bar.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentImageActivity_.class)
                .putExtra("url", image.toURI().toString());
        AttachmentImageActivity_ screen = Robolectric.buildActivity(AttachmentImageActivity_.class, intent).setup().get();
        View progress = screen.findViewById(R.id.progress_bar_show_image);
        waitFor(() -> progress.getVisibility() == View.GONE);

        AtomicReference<File> saved = new AtomicReference<>();
        // The URL points to a file that does not exist, so the callback must never receive a file.
        new LoadAttachedImageTask(new File(image.getParent(), "missing.jpg").toURI().toString(), (path, file) -> saved.set(file))
                .execute().get();
        idle();
        assertNull(saved.get());
    }

    @Test
    public void messageAUserOpensTheDialogScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // openDialog starts the dialog screen with the user id as its dialogParameters extra.
        KeyboardUtils.openDialog(activity, String.valueOf(other.getId()));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.synelix.vume.ACTION_SHOW_DIALOG", next.getAction());
        assertEquals(String.valueOf(other.getId()), next.getSerializableExtra("dialogParameters"));
    }

    // ---- helpers

    private static QBEntityCallback<List<QBChatMessage>> callback(AtomicReference<List<QBChatMessage>> out) {
        // Captures the loaded messages; any error fails the test at once by throwing.
        return new QBEntityCallback<List<QBChatMessage>>() {
            @Override
            public void onSuccess(List<QBChatMessage> messages, Bundle bundle) {
                out.set(messages);
            }

            @Override
            public void onError(QBResponseException e) {
                throw new AssertionError(e);
            }
        };
    }

    private static ChatCallbacks liveMessages(AtomicReference<QBChatMessage> out) {
        // Only onMessage records anything, so only live messages affect the test; getUser returns
        // null.
        return new ChatCallbacks() {
            @Override
            public void onMessage(QBChatMessage message) {
                out.set(message);
            }

            @Override
            public void onDialogLoaded(MessageItem updated) {
            }

            @Override
            public void onCredentialsError() {
            }

            @Override
            public void readMessage(QBChatMessage message) {
            }

            @Override
            public User getUser(Integer integer) {
                return null;
            }
        };
    }

    /**
     * Records only edit confirmations; sends and editing state are ignored.
     */
    private static ChatMessageListener listener(AtomicReference<QBChatMessage> updated) {
        return new ChatMessageListener() {
            @Override
            public boolean isSendEnabled() {
                return true;
            }

            @Override
            public void onMessageSent(@NonNull QBChatMessage message) {
            }

            @Override
            public void onMessageUpdated(@NonNull QBChatMessage message) {
                updated.set(message);
            }

            @Override
            public void editMessage(@NonNull QBChatMessage message) {
            }

            @Override
            public void cancelEditing() {
            }
        };
    }

    private static DialogRoom find(List<DialogRoom> rooms, String dialogId) {
        // Linear search by dialog id that returns null when the id is absent, so the caller's
        // first dereference fails the test.
        for (DialogRoom room : rooms) {
            if (room.getDialogId().equals(dialogId)) {
                return room;
            }
        }
        return null;
    }
}
