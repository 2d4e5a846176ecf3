/*
 * Base class for the chat tests. signIn runs before every test: it idles the start sequence, makes
 * sure WorkManager exists and resets the chat service. On the first run only, it also creates the
 * Cognito user and two QuickBlox users. The worker's command 0 is run once to give "me" a
 * QuickBlox account, which it leaves in SessionManager. These fields are static, so later tests
 * reuse the accounts and only log chat back in. Helpers create dialogs, read history, drive the
 * message list and wait on the main looper, and asUser switches the REST and chat session to
 * another user and back.
 */
package com.synelix.vume.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerInitializer;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.synelix.vume.R;
import com.synelix.vume.attachments.DialogMessagesListFragment;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat.dialog.MessageItem;
import com.synelix.vume.model.auth.AuthType;
import com.synelix.vume.models.user.User;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.network.qb.CreateDialogRoomTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.workers.QuickBloxWorker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The chat tests' set-up, on the in-process QuickBlox stand-in and the Cognito/Lambda servers. "Me" is a Cognito
 * user whose QuickBlox account the app's worker makes; the others are QuickBlox users acting from "another device"
 * (the stand-in's chat logged in as them).
 */
public abstract class ChatFixture {
    private static final String PASSWORD = "Passw0rd!chat";
    private static String email;
    /**
     * Null until the first signIn; that null check is what makes accounts be created only once.
     */
    protected static String identityId;
    /**
     * Read from the session after the worker's first run; asUser restores "me" only once it is
     * set.
     */
    protected static QBUser me;
    protected static QBUser other;
    protected static QBUser third;
    /** The other side of the last privateDialogFromOther. */
    protected static QBUser sender;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void signIn() throws Exception {
        idle(); // the app's start sequence (the database among it) is posted to the main looper
        try { // Android creates the manifest's providers at start; Robolectric leaves that to the test
            // getInstance throws IllegalStateException while WorkManager is uninitialised; then
            // the initializer provider is set up here.
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        // Tears down the chat service left by the previous test; the isLoggedIn check below then
        // decides whether to log in again.
        QBChatService.getInstance().destroy();
        if (identityId == null) {
            email = "chat-" + UUID.randomUUID() + "@example.com";
            identityId = Seed.cognitoSignIn(email, PASSWORD);
            other = qbUser("other");
            third = qbUser("third");
        }
        // Credentials are set on every run, not only the first, so each test starts from this
        // session whatever the previous test left.
        SessionManager.getInstance().setCredentials(AuthType.EMAIL, email, PASSWORD, identityId);
        if (me == null) {
            // Runs worker command 0 inline and expects success; afterwards SessionManager holds
            // the QuickBlox user, which becomes me.
            assertEquals(ListenableWorker.Result.success(), work(0));
            me = SessionManager.getInstance().getQbUser();
        }
        // The session user is rebuilt each time with the name "me" and me's QuickBlox id as its
        // chat id.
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

    /** A private dialog the other user starts with me, with their messages in it, a day apart. */
    protected static QBChatDialog privateDialogFromOther(String... messages) throws Exception {
        // A fresh other each time: the stand-in gives one private dialog per pair.
        sender = qbUser("sender");
        return asUser(sender, () -> {
            QBChatDialog d = new QBChatDialog();
            d.setType(QBDialogType.PRIVATE);
            d.setOccupantsIds(Collections.singletonList(me.getId()));
            d = QBRestChatService.createChatDialog(d).perform();
            // Send dates are in seconds: with three messages they are 1000, 87400 and 173800.
            long sent = 1000;
            for (String body : messages) {
                QBChatMessage m = message(body);
                m.setDateSent(sent);
                sent += 24 * 60 * 60; // a day apart
                // This value has the same form as the identity ids that knownUsers stores ("id-"
                // plus the QuickBlox id), so the message can be matched to a known user.
                m.setProperty("senderIdentityId", "id-" + sender.getId()); // as the app sends it
                d.sendMessage(m);
            }
            return d;
        });
    }

    protected static DialogRoom createGroup(String name, QBUser... others) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (QBUser u : others) {
            ids.add(u.getId());
        }
        AtomicReference<Object> result = new AtomicReference<>();
        // get() waits for the task itself, but the listener may fire later through the main
        // looper, so waitFor idles until a result is set. On error the result is the string
        // "error", and the cast below then throws ClassCastException.
        new CreateDialogRoomTask(QBDialogType.GROUP, name, ids, createListener(result)).execute().get();
        waitFor(() -> result.get() != null);
        return (DialogRoom) result.get();
    }

    protected static CreateDialogRoomTask.CreateDialogListener createListener(AtomicReference<Object> result) {
        return new CreateDialogRoomTask.CreateDialogListener() {
            @Override
            public void onDialogRoomCreated(DialogRoom dialogRoom) {
                result.set(dialogRoom);
            }

            @Override
            public void onDialogRoomCreateError() {
                result.set("error");
            }
        };
    }

    /** The dialog's history as the signed-in user sees it, newest first. */
    public static List<QBChatMessage> history(QBChatDialog dialog) throws Exception {
        QBRequestGetBuilder builder = new QBRequestGetBuilder();
        // Sorting descending on date_sent gives newest first.
        builder.sortDesc("date_sent");
        return QBRestChatService.getDialogMessages(dialog, builder).perform();
    }

    public static List<String> bodies(List<QBChatMessage> messages) {
        List<String> out = new ArrayList<>();
        for (QBChatMessage m : messages) {
            out.add(m.getBody());
        }
        return out;
    }

    protected static List<String> dialogIds(QBDialogType type) throws Exception {
        List<String> out = new ArrayList<>();
        for (QBChatDialog d : QBRestChatService.getChatDialogs(type, new QBRequestGetBuilder()).perform()) {
            out.add(d.getDialogId());
        }
        return out;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static QBUser qbUser(String name) throws Exception {
        // A random suffix keeps logins unique across tests and runs; the password is put back on
        // the returned object because asUser signs in with it.
        QBUser user = QBUsers.signUp(new QBUser(name + "-" + UUID.randomUUID(), "12345678")).perform();
        user.setPassword("12345678");
        return user;
    }

    /** Stores the chat users as the app's known users (the worker stores them from the backend). */
    protected static void knownUsers(QBUser... users) {
        List<User> known = new ArrayList<>();
        for (QBUser u : users) {
            User user = new User();
            user.setIdentityId("id-" + u.getId());
            user.setUsername(u.getLogin());
            user.setQbId(String.valueOf(u.getId()));
            known.add(user);
        }
        UserStorage.saveUsers(known);
    }

    /** The texts of the messages a chat list on this screen shows, top to bottom. */
    public static List<String> shownBodies(Activity activity) {
        List<String> out = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.list_chat_messages);
        // Returns an empty list when the screen has no chat list. Only rows currently laid out are
        // read, so rows outside the visible area are missing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.dialog_message);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** Long-presses my message with this text in the list and taps the action mode's Edit. */
    public static void startEdit(DialogMessagesListFragment list, String body) {
        // Reads the fragment's private list through reflection; every message item whose body
        // matches is long-pressed in turn.
        List<?> items = ReflectionHelpers.getField(list, "items");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MessageItem && body.equals(((MessageItem) items.get(i)).getMessage().getBody())) {
                list.onItemLongClick(i);
            }
        }
        idle();
        ((ActionMode) ReflectionHelpers.getField(list, "actionMode")).getMenu().performIdentifierAction(R.id.action_edit_message, 0);
        idle();
    }

    public static QBChatMessage message(String body) {
        QBChatMessage m = new QBChatMessage();
        m.setBody(body);
        // Marks the message to be saved, so history() can return it later.
        m.setProperty("save_to_history", "1");
        return m;
    }

    /** Runs the worker's command as WorkManager would, on this thread. */
    protected static ListenableWorker.Result work(int command) {
        // Input data as the worker reads it, with dialog caching turned on; the Runnable::run
        // executor makes any work the worker hands off run inline on this thread.
        Data data = new Data.Builder().putInt("COMMAND_KEY", command).putBoolean("CACHE_DIALOGS", true).build();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), data, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new QuickBloxWorker(RuntimeEnvironment.getApplication(), params).doWork();
    }

    /** Runs as another QuickBlox user (REST session and chat), then signs "me" back in; my listeners stay. */
    protected static <T> T asUser(QBUser user, Callable<T> action) throws Exception {
        // Remembers whether chat was logged in, so chat is restored afterwards only in that case.
        boolean chat = QBChatService.getInstance().isLoggedIn();
        if (chat) {
            QBChatService.getInstance().logout();
        }
        QBUsers.signIn(user).perform();
        QBChatService.getInstance().login(user, "other");
        try {
            return action.call();
        } finally {
            // Runs even when the action throws, so the next step always finds "me" signed back in.
            QBChatService.getInstance().logout();
            // Before the worker's first run there is no "me" yet, so only the other user is logged
            // out.
            if (me != null) {
                QBUser mine = SessionManager.getInstance().getQbUser();
                QBUsers.signIn(mine).perform();
                if (chat) {
                    QBChatService.getInstance().login(mine, "test");
                }
            }
        }
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of main-looper idle and a 10 ms sleep, about 5 seconds, then fails with
        // "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
