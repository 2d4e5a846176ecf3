/*
 * Drives the chat screens through Robolectric on the shared ChatFixture set-up: the dialog list
 * with its tabs and pull to refresh, opening, swiping away and creating conversations, copying and
 * editing messages, added-member notices and the participants screen. Most tests seed dialogs, run
 * the sync with work(2), then open the messages tab through openMessages. openMessages gives the
 * test a fresh WorkManager and waits until every job tagged QuickBloxWorker has finished. The
 * screen is then read back with texts and views, which walk the window's view tree for shown views
 * with a given id, polled with waitFor until the expected rows appear.
 */
package com.synelix.vume.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.synelix.vume.R;
import com.synelix.vume.activity.CommunityActivity_;
import com.synelix.vume.activity.GroupDialogChatParticipantsActivity_;
import com.synelix.vume.activity.MainActivity_;
import com.synelix.vume.attachments.ChatDialogMessagesFragment;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.attachments.DialogMessagesListFragment;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.network.ddb.tasks.DialogRoomTask;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.workers.QuickBloxWorker;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.models.user.User;
import com.synelix.vume.testing.ChatFixture;
import com.synelix.vume.testing.Seed;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Chat screens not covered by ChatJobsTest, on the same set-up (ChatFixture). */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends ChatFixture {

    @Test
    public void messagesTabsListPrivateAndGroupDialogsAndPullToRefreshBringsNewOnes() throws Exception {
        privateDialogFromOther("private hello");
        DialogRoom group = createGroup("Tab group", other);
        // The group gets its own message before the sync so that it can show up in the group tab
        // at the end.
        ChatMessageManager.getInstance().sendMessageToExistingDialog(group.getDialogId(), null, "group hello"); // listed once it has a message
        idle();
        assertEquals(ListenableWorker.Result.success(), work(2));
        MainActivity_ main = openMessages();
        waitFor(() -> texts(main, R.id.dialog_last_message).contains("private hello"));
        // The private tab is the default and holds only private dialogs, so the group's name must
        // be absent here.
        assertFalse(texts(main, R.id.dialog_name).contains("Tab group"));

        // This dialog is created after the list has loaded, so only a refresh can bring it in.
        privateDialogFromOther("arrived later");
        SwipeRefreshLayout pull = main.findViewById(R.id.swipe_refresh_dialogs);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitFor(() -> texts(main, R.id.dialog_last_message).contains("arrived later"));

        main.findViewById(R.id.fragment_messages_tabs_group_button).performClick();
        waitFor(() -> texts(main, R.id.dialog_name).contains("Tab group"));
        // The group tab shows only groups, so the private dialog's last message must be absent.
        assertFalse(texts(main, R.id.dialog_last_message).contains("private hello"));
    }

    @Test
    public void openingAConversationShowsADayHeaderPerDayAndMarksItRead() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("monday", "tuesday");
        assertEquals(ListenableWorker.Result.success(), work(2));
        MainActivity_ main = openMessages();
        waitFor(() -> texts(main, R.id.dialog_last_message).contains("tuesday"));
        for (View last : views(main, R.id.dialog_last_message)) {
            if ("tuesday".equals(((TextView) last).getText().toString())) {
                last.performClick(); // the row's message opens the conversation
            }
        }
        // Two messages are expected to give two headers, and the set size below checks that the
        // two headers differ.
        waitFor(() -> texts(main, R.id.header_date_textview).size() == 2);
        assertEquals(2, new HashSet<>(texts(main, R.id.header_date_textview)).size());
        // The local store and the server are both checked, so the read state must reach the server
        // as well as the stored dialog.
        waitFor(() -> DialogStore.getFirstDialogWrapper(dialog.getDialogId()).getDialog().getUnreadMessageCount() == 0);
        assertEquals(Integer.valueOf(0), QBRestChatService.getChatDialogById(dialog.getDialogId()).perform().getUnreadMessageCount());
    }

    @Test
    public void aConversationOpenedFromTheListStaysUpWhileASyncFinishes() throws Exception {
        privateDialogFromOther("stay open");
        assertEquals(ListenableWorker.Result.success(), work(2));
        MainActivity_ main = openMessages();
        waitFor(() -> texts(main, R.id.dialog_last_message).contains("stay open"));
        AtomicBoolean running = new AtomicBoolean(), opened = new AtomicBoolean();
        // The observer runs on every change to the tagged work, from the moment the sync below is
        // enqueued.
        WorkManager.getInstance(main).getWorkInfosByTagLiveData("QuickBloxWorker").observeForever(infos -> {
            // compareAndSet latches running to true the first time a state that is not finished is
            // seen, and it never goes back to false. That way only the end of this sync counts,
            // not a finished state left over from the earlier one.
            running.compareAndSet(false, !infos.get(0).getState().isFinished());
            // getAndSet makes the tap happen once, even if further updates arrive after the
            // finish.
            if (running.get() && infos.get(0).getState().isFinished() && !opened.getAndSet(true)) {
                // the row tapped just as the list heard the sync end, while it reloads
                views(main, R.id.dialog_last_message).get(0).performClick();
                // The conversation's fragment transaction is run at once, so it is in place while
                // the list is still reloading.
                main.getSupportFragmentManager().executePendingTransactions();
            }
        });

        QuickBloxWorker.enqueue(2, true);
        waitFor(opened::get);
        Thread.sleep(300); // the list's reload ends
        // One message gives one day header, which shows the conversation is still on screen after
        // the list reloads.
        waitFor(() -> texts(main, R.id.header_date_textview).size() == 1);
    }

    @Test
    public void swipingAConversationLeftAndConfirmingDeletesItForMeOnly() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("swipe me");
        assertEquals(ListenableWorker.Result.success(), work(2));
        MainActivity_ main = openMessages();
        waitFor(() -> texts(main, R.id.dialog_last_message).contains("swipe me"));
        RecyclerView list = main.findViewById(R.id.messages_users_list_recycler_view);
        for (View last : views(main, R.id.dialog_last_message)) {
            if ("swipe me".equals(((TextView) last).getText().toString())) { // the end of a swipe to the left
                // The front view is first moved to where a left swipe leaves it, and then the
                // adapter's touch callback is told that the swipe finished, without running the
                // gesture itself.
                list.findContainingItemView(last).findViewById(R.id.front_view).setTranslationX(-100);
                ((FlexibleAdapter<?>) list.getAdapter()).getItemTouchHelperCallback()
                        .onSwiped(list.findContainingViewHolder(last), ItemTouchHelper.LEFT);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(texts(main, R.id.dialog_last_message).contains("swipe me"));
        // The dialog is gone from the local store as well as from the list.
        assertNull(DialogStore.getFirstDialogWrapper(dialog.getDialogId()));
        waitFor(() -> {
            try {
                // The server drops the dialog for this user only after a delay, so its list is
                // polled; any exception fails the test with its cause attached.
                return !dialogIds(QBDialogType.PRIVATE).contains(dialog.getDialogId());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The other side, read as sender, still lists the dialog, which is what deleting for me
        // only means.
        assertTrue(asUser(sender, () -> dialogIds(QBDialogType.PRIVATE)).contains(dialog.getDialogId()));
    }

    @Test
    public void theDialogListsMenuItemOpensTheNewMessageScreen() throws Exception {
        privateDialogFromOther("menu");
        assertEquals(ListenableWorker.Result.success(), work(2));
        MainActivity_ main = openMessages();
        waitFor(() -> texts(main, R.id.dialog_last_message).contains("menu"));

        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(main.toolbar.getMenu().performIdentifierAction(R.id.action_create_dialog, 0));
        assertEquals(CommunityActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newMessageToAPickedUserOpensTheNewConversation() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A plain FragmentActivity is enough as the launching screen; only the intent it starts is
        // used.
        KeyboardUtils.openNewMessage(home);
        Intent community = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityActivity_.class.getName(), community.getComponent().getClassName());
        CommunityActivity_ activity = Robolectric.buildActivity(CommunityActivity_.class, community).setup().get();

        User picked = new User();
        picked.setUsername(other.getLogin());
        picked.setQbId(String.valueOf(other.getId()));
        // Caching the picked user stands in for ticking them in the search list, so the send has
        // one recipient.
        UserCache.getInstance().put(picked); // what ticking the user in the search list does
        ((EditText) activity.findViewById(R.id.message)).setText("hi there");
        activity.findViewById(R.id.button_send_message).performClick();

        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so updateAndGet keeps the first
        // one found and does not lose it on a later poll.
        waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.synelix.vume.ACTION_SHOW_DIALOG", next.get().getAction());
        String created = null;
        // The loop keeps the last private dialog whose occupants include other; if none matches,
        // created stays null and the lookup below fails.
        for (QBChatDialog d : QBRestChatService.getChatDialogs(QBDialogType.PRIVATE, new QBRequestGetBuilder()).perform()) {
            created = d.getOccupants().contains(other.getId()) ? d.getDialogId() : created;
        }
        // The stored wrapper lists only other's id, as a string, so the current user is not
        // counted among its occupants.
        assertEquals(Collections.singletonList(String.valueOf(other.getId())),
                DialogStore.getFirstDialogWrapper(created).getOccupantIds());
        // After sending, the new message screen closes itself.
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the room for a fresh private dialog from other, then posts text into it as the current
     * user, which makes the message one the user can act on.
     */
    private DialogRoom privateRoomWithMyMessage(String text) throws Exception {
        DialogRoom room = (DialogRoom) new DialogRoomTask(privateDialogFromOther().getDialogId(), null).execute().get();
        ChatMessageManager.getInstance().sendMessageToExistingDialog(room.getDialogId(), null, text);
        idle();
        return room;
    }

    @Test
    public void copyingAMessagePutsItsTextOnTheClipboard() throws Exception {
        DialogRoom room = privateRoomWithMyMessage("copy me");

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment is hosted in a bare activity; only its message list and its action views
        // are used.
        DialogMessagesListFragment fragment = ChatDialogMessagesFragment.builder().withDialogId(room.getDialogId()).build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = activity.findViewById(R.id.list_chat_messages);
        // The adapter arrives asynchronously, so the test waits until it exists and holds at least
        // one item.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            fragment.onItemLongClick(i); // the long press; only a message opens the action mode
        }
        // The copy action's view exists only after the action mode has been laid out.
        idle();
        activity.findViewById(R.id.action_copy_message).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void editingMyMessageShowsItsNewTextInMyListAtOnce() throws Exception {
        DialogRoom room = privateRoomWithMyMessage("tpyo");
        FragmentActivity before = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The intent that startDialogActivity fires is handed to MainActivity_, so the
        // conversation opens the way the app opens it.
        KeyboardUtils.startDialogActivity(before, new DialogContainerFragment.DialogParameters(room.getDialogId()));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, shadowOf(before).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(main, R.id.dialog_message).contains("tpyo"));

        DialogMessagesListFragment list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The messages list is a child fragment of DialogContainerFragment, so it is looked up
            // through that fragment's child manager. If no container is found, list stays null.
            list = f instanceof DialogContainerFragment ? (DialogMessagesListFragment) f.getChildFragmentManager()
                    .findFragmentById(R.id.dialog_messages_container) : list;
        }
        for (int i = 0; i < ((RecyclerView) main.findViewById(R.id.list_chat_messages)).getAdapter().getItemCount(); i++) {
            list.onItemLongClick(i); // the long press; only a message opens the action mode
        }
        idle();
        ((androidx.appcompat.view.ActionMode) ReflectionHelpers.getField(list, "actionMode")).getMenu()
                .performIdentifierAction(R.id.action_edit_message, 0); // its Edit action
        idle();
        ((EditText) main.findViewById(R.id.message)).setText("typo");
        main.findViewById(R.id.button_send_message).performClick();

        waitFor(() -> texts(main, R.id.dialog_message).contains("typo"));
        // The old text must be gone, not merely joined by a second message.
        assertFalse(texts(main, R.id.dialog_message).contains("tpyo"));
    }

    @Test
    public void addedToChatLinesNameThePeopleShownWithTheirPlural() throws Exception {
        DialogRoom group = createGroup("newcomers", other, third);
        // Only users the app has met can be named in the notice lines.
        knownUsers(other, third); // the users the app has met
        // The first notice lists third together with one more id, and the second lists other and
        // third. The expected lines name only third in the singular for the first notice, and both
        // logins, joined with a comma, in the plural for the second.
        for (String added : Arrays.asList(third.getId() + ",999999", other.getId() + "," + third.getId())) {
            QBChatMessage notice = message("added"); // the group's notice of new members (no sender identity)
            notice.setProperty("added_occupant_ids", added);
            group.getDialog().sendMessageWithoutJoin(notice);
        }

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChatDialogMessagesFragment.builder().withDialogId(group.getDialogId()).build()).commitNow();
        // Two notices give exactly two message rows.
        waitFor(() -> texts(activity, R.id.dialog_message).size() == 2);
        // A set is compared because the order of the two rows is not checked.
        assertEquals(new HashSet<>(Arrays.asList(third.getLogin() + " was added to the chat",
                other.getLogin() + ", " + third.getLogin() + " were added to the chat")), new HashSet<>(texts(activity, R.id.dialog_message)));
    }

    @Test
    public void participantsScreenListsTheOccupants() throws Exception {
        DialogRoom room = createGroup("crew", other, third);
        knownUsers(me, other, third);

        Intent intent = GroupDialogChatParticipantsActivity_.intent(RuntimeEnvironment.getApplication())
                .dialogId(room.getDialogId()).get();
        GroupDialogChatParticipantsActivity_ activity =
                Robolectric.buildActivity(GroupDialogChatParticipantsActivity_.class, intent).setup().get();
        idle();

        // The same occupant count feeds both formatted titles and the row count below.
        int count = room.getOccupantIds().size();
        assertEquals(activity.getString(R.string.chat_paticipants_activity_title, count),
                ((TextView) activity.findViewById(R.id.m_toolbar_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_fragment_chat_participants);
        assertEquals(activity.getString(R.string.chat_participants_fragment_title, count),
                ((TextView) activity.findViewById(R.id.tv_fragment_chat_participants_title)).getText().toString());
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** The messages tab, once the sync its list enqueued on showing has run. */
    private static MainActivity_ openMessages() throws InterruptedException {
        // Without a network the sync never runs, and the wait at the end would never succeed.
        Seed.online(); // the sync waits for a network
        // WorkManager for this test's application: the JVM's first one tracks the network of the first test's
        Configuration configuration = new Configuration.Builder().build();
        // setDelegate swaps WorkManager's process-wide instance for one built on this test's
        // application, so the tagged work and the network state belong to this test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        Intent intent = MainActivity_.intentBuilder(RuntimeEnvironment.getApplication())
                .setDefaultTabId(R.id.main_screen_radio_messages).get();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        // The list enqueues its sync when it shows, so the screen is returned only once that work
        // has finished.
        waitFor(() -> syncsFinished(main));
        return main;
    }

    /** The texts of the shown views with this id, in the lists on screen. */
    private static List<String> texts(Activity screen, int id) {
        // Each matching view is cast to TextView, so an id on any other kind of view throws
        // ClassCastException.
        List<String> out = new ArrayList<>();
        for (View v : views(screen, id)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /**
     * Searches the whole decor view, so views in dialogs or other windows are not found.
     */
    private static List<View> views(Activity screen, int id) {
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), id, found);
        return found;
    }

    /**
     * A depth-first walk that keeps views in layout order. isShown is false when the view or any
     * of its ancestors is hidden, so off-screen tabs and collapsed rows are skipped.
     */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /**
     * With no work under the tag the loop is skipped and the result is true. A failed query
     * becomes an AssertionError, so waitFor stops with the cause instead of polling on.
     */
    private static boolean syncsFinished(Activity screen) {
        try {
            for (WorkInfo info : WorkManager.getInstance(screen).getWorkInfosByTag("QuickBloxWorker").get()) {
                if (!info.getState().isFinished()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
