package com.synelix.vume.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerInitializer;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.synelix.vume.R;
import com.synelix.vume.activity.CommunityActivity_;
import com.synelix.vume.activity.GroupDialogChatParticipantsActivity_;
import com.synelix.vume.attachments.ChatDialogMessagesFragment;
import com.synelix.vume.attachments.DialogMessagesListFragment;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.network.ddb.tasks.DialogRoomTask;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.model.auth.AuthType;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.network.qb.CreateDialogRoomTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.workers.QuickBloxWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Chat screens (issues 15 and 26) not covered by ChatJobsTest, on the same stand-ins and set-up. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    private static final String PASSWORD = "Passw0rd!chat";
    private static String email;
    private static String identityId;
    private static QBUser me;
    private static QBUser other;
    private static QBUser third;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void signIn() throws Exception {
        idle(); // the app's start sequence (the database among it) is posted to the main looper
        try { // Android creates the manifest's providers at start; Robolectric leaves that to the test
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        QBChatService.getInstance().destroy();
        if (identityId == null) {
            email = "chat-" + UUID.randomUUID() + "@example.com";
            identityId = Seed.cognitoSignIn(email, PASSWORD);
            other = qbUser("other");
            third = qbUser("third");
        }
        SessionManager.getInstance().setCredentials(AuthType.EMAIL, email, PASSWORD, identityId);
        if (me == null) {
            assertEquals(ListenableWorker.Result.success(), work(0));
            me = SessionManager.getInstance().getQbUser();
        }
        User user = new User();
        user.setIdentityId(identityId);
        user.setUsername("me");
        user.setQbId(String.valueOf(me.getId()));
        SessionManager.getInstance().setUser(user);
        if (!QBChatService.getInstance().isLoggedIn()) {
            QBUsers.signIn(SessionManager.getInstance().getQbUser()).perform();
            QBChatService.getInstance().login(SessionManager.getInstance().getQbUser(), "test");
        }
    }

    @Test
    public void newMessageToAPickedUserOpensTheNewConversation() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KeyboardUtils.openNewMessage(home);
        Intent community = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityActivity_.class.getName(), community.getComponent().getClassName());
        CommunityActivity_ activity = Robolectric.buildActivity(CommunityActivity_.class, community).setup().get();

        User picked = new User();
        picked.setUsername(other.getLogin());
        picked.setQbId(String.valueOf(other.getId()));
        UserCache.getInstance().put(picked); // what ticking the user in the search list does
        ((EditText) activity.findViewById(R.id.message)).setText("hi there");
        activity.findViewById(R.id.button_send_message).performClick();

        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.synelix.vume.ACTION_SHOW_DIALOG", next.get().getAction());
        String created = null;
        for (QBChatDialog d : QBRestChatService.getChatDialogs(QBDialogType.PRIVATE, new QBRequestGetBuilder()).perform()) {
            created = d.getOccupants().contains(other.getId()) ? d.getDialogId() : created;
        }
        assertEquals(Collections.singletonList(String.valueOf(other.getId())),
                DialogStore.getFirstDialogWrapper(created).getOccupantIds());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyingAMessagePutsItsTextOnTheClipboard() throws Exception {
        QBUser sender = qbUser("sender");
        QBChatDialog dialog = asUser(sender, () -> {
            QBChatDialog d = new QBChatDialog();
            d.setType(QBDialogType.PRIVATE);
            d.setOccupantsIds(Collections.singletonList(me.getId()));
            return QBRestChatService.createChatDialog(d).perform();
        });
        DialogRoom room = (DialogRoom) new DialogRoomTask(dialog.getDialogId(), null).execute().get();
        ChatMessageManager.getInstance().sendMessageToExistingDialog(room.getDialogId(), null, "copy me");
        idle();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogMessagesListFragment fragment = ChatDialogMessagesFragment.builder().withDialogId(room.getDialogId()).build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = activity.findViewById(R.id.list_chat_messages);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            fragment.onItemLongClick(i); // the long press; only a message opens the action mode
        }
        idle();
        activity.findViewById(R.id.action_copy_message).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void participantsScreenListsTheOccupants() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new CreateDialogRoomTask(QBDialogType.GROUP, "crew", Arrays.asList(other.getId(), third.getId()),
                new CreateDialogRoomTask.CreateDialogListener() {
                    @Override
                    public void onDialogRoomCreated(DialogRoom dialogRoom) {
                        result.set(dialogRoom);
                    }

                    @Override
                    public void onDialogRoomCreateError() {
                        result.set(false);
                    }
                }).execute().get();
        waitFor(() -> result.get() != null);
        DialogRoom room = (DialogRoom) result.get();
        // the users the app has met (the worker stores them from the backend)
        List<User> known = new ArrayList<>();
        for (QBUser u : Arrays.asList(me, other, third)) {
            User user = new User();
            user.setIdentityId("id-" + u.getId());
            user.setUsername(u.getLogin());
            user.setQbId(String.valueOf(u.getId()));
            known.add(user);
        }
        UserStorage.saveUsers(known);

        Intent intent = GroupDialogChatParticipantsActivity_.intent(RuntimeEnvironment.getApplication())
                .dialogId(room.getDialogId()).get();
        GroupDialogChatParticipantsActivity_ activity =
                Robolectric.buildActivity(GroupDialogChatParticipantsActivity_.class, intent).setup().get();
        idle();

        int count = room.getOccupantIds().size();
        assertEquals(activity.getString(R.string.chat_paticipants_activity_title, count),
                ((TextView) activity.findViewById(R.id.m_toolbar_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_fragment_chat_participants);
        assertEquals(activity.getString(R.string.chat_participants_fragment_title, count),
                ((TextView) activity.findViewById(R.id.tv_fragment_chat_participants_title)).getText().toString());
        assertEquals(count, list.getAdapter().getItemCount());
    }

    // ---- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static QBUser qbUser(String name) throws Exception {
        QBUser user = QBUsers.signUp(new QBUser(name + "-" + UUID.randomUUID(), "12345678")).perform();
        user.setPassword("12345678");
        return user;
    }

    /** Runs the worker's command as WorkManager would, on this thread. */
    private static ListenableWorker.Result work(int command) {
        Data data = new Data.Builder().putInt("COMMAND_KEY", command).putBoolean("CACHE_DIALOGS", true).build();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), data, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new QuickBloxWorker(RuntimeEnvironment.getApplication(), params).doWork();
    }

    /** Runs as another QuickBlox user (REST session and chat), then signs "me" back in; my listeners stay. */
    private static <T> T asUser(QBUser user, Callable<T> action) throws Exception {
        boolean chat = QBChatService.getInstance().isLoggedIn();
        if (chat) {
            QBChatService.getInstance().logout();
        }
        QBUsers.signIn(user).perform();
        QBChatService.getInstance().login(user, "other");
        try {
            return action.call();
        } finally {
            QBChatService.getInstance().logout();
            if (me != null) {
                QBUser mine = SessionManager.getInstance().getQbUser();
                QBUsers.signIn(mine).perform();
                if (chat) {
                    QBChatService.getInstance().login(mine, "test");
                }
            }
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signs up, confirms (code from the Cognito stand-in's users file) and signs in; returns the identity id. */

}
