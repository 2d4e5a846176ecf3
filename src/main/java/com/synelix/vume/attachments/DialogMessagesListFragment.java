/*
 * Shows one chat dialog's messages in a RecyclerView, grouped under per-day date headers, and lets
 * the user copy, edit or delete a message through a contextual action mode. Each onResume clears
 * the list and builds a ChatController for the dialog. MessagesCallback then hands the fetched
 * history to onMessagesLoaded, which creates the adapter and fills the list through addMessages.
 * Live messages arrive through onMessage. The items list and the dateHeaders map are shared by
 * every add and delete path and must be kept in step. onPause saves the scroll position into the
 * fragment arguments and tears down the controller, and the next fill reads that position back.
 */
package com.synelix.vume.attachments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.google.android.material.snackbar.Snackbar;
import com.synelix.vume.R;
import com.synelix.vume.activity.AddUserToDialogActivity_;
import com.synelix.vume.activity.GroupDialogChatParticipantsActivity_;
import com.synelix.vume.activity.LiveStreamActivity;
import com.synelix.vume.adapters.ChatItemAdapter;
import com.synelix.vume.callbacks.ChatCallbacks;
import com.synelix.vume.callbacks.TextCallback;
import com.synelix.vume.callbacks.TimestampProvider;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat.dialog.DialogTracker;
import com.synelix.vume.chat.dialog.MessageItem;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.listeners.ChatMessageListener;
import com.synelix.vume.listeners.ChatParentListener;
import com.synelix.vume.chat2.ChatController;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.UserDetailsByIdsTask;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@Instrumented
@EFragment
public class DialogMessagesListFragment extends BaseFragment implements ChatCallbacks, FlexibleAdapter.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnLayoutChangeListener, View.OnClickListener {
    @FragmentArg
    protected String dialogId;

    @ViewById
    protected ProgressBar progressBar;

    @ViewById
    ImageButton scrollDownButton;

    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewById
    protected RecyclerView recyclerView;

    /**
     * Passed to every MessageItem built here; set to false when the host is LiveStreamActivity.
     */
    private boolean showSenderInfo = true;

    /**
     * When true, the next incoming message is also shown as a Snackbar and the flag is cleared, so
     * at most one Snackbar follows each enableNotification call.
     */
    private boolean pendingNotification = false;

    private LinearLayout groupHeaderLayout;

    /**
     * Built once per fragment; it holds only a weak reference back to this fragment.
     */
    private ActionMode.Callback actionModeCallback = new ActionModeCallback(DialogMessagesListFragment.this);

    /**
     * The message under the action mode. Set by onItemLongClick and cleared in
     * ActionModeCallback.onDestroyActionMode.
     */
    private MessageItem selectedMessage;
    private ActionMode actionMode;
    /**
     * Checked by onLayoutChange so the list does not auto-scroll away from a message selected in
     * action mode.
     */
    private boolean actionModeActive;

    private ChatController messagesManager;
    private ChatItemAdapter adapter;
    /**
     * The same list is given to the ChatItemAdapter constructor, so indexes into it are used as
     * adapter positions in every notifyItem call.
     */
    private List<TimestampProvider> items = new ArrayList<>();
    /**
     * Date headers keyed by DialogTracker.startOfDay of a message's send time; each tracker keeps
     * the ids of the messages that fall on that day.
     */
    private LongSparseArray<DialogTracker> dateHeaders = new LongSparseArray<>();

    /**
     * Set again by each onResume, so the first load after a resume builds a new adapter and later
     * loads, such as a pull to refresh, only append.
     */
    private boolean needsInitialLoad = true;
    private LinearLayoutManager layoutManager;

    /**
     * User ids returned by the add-person screen; passed to initChat once and then nulled by
     * initMessagesManager.
     */
    private List<String> addedUserIds;

    private ChatMessageListener editListener;
    private ChatParentListener chatParentListener;
    /**
     * Set in onPause and cleared in onResume; initMessagesManager returns early while it is true.
     */
    private boolean paused;

    @Override
    public void onCredentialsError() {
        // The soft keyboard is hidden before the host activity is finished.
        KeyboardUtils.hideSoftInput(getActivity());
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Static, with a weak reference to the fragment, so the action mode does not keep a destroyed
     * fragment alive; every callback does nothing useful once the reference is cleared.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        private boolean editStarted;
        private Menu menu;
        private WeakReference<DialogMessagesListFragment> activityRef;

        ActionModeCallback(DialogMessagesListFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            DialogMessagesListFragment fragment = activityRef.get();
            // Cleared on every click and set only by the edit branch, so onDestroyActionMode
            // cancels editing only when edit was the last item chosen.
            editStarted = false;
            switch (item.getItemId()) {
                case R.id.action_copy_message:
                    if (fragment != null) {
                        Context context = fragment.getContext();
                        if (context != null) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // The ClipData label is null; only the message body is copied.
                            ClipData clip = ClipData.newPlainText(null, fragment.selectedMessage.getMessage().getBody());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(fragment.getContext(), R.string.copied, Toast.LENGTH_SHORT).show();
                            }
                            // Selection ends only when a context is available, even if the
                            // clipboard service could not be fetched.
                            fragment.finishSelection();
                        }
                    }
                    return true;
                case R.id.action_delete_message:
                    if (fragment != null) {
                        // The selection is captured now, because finishing the action mode nulls
                        // the field before the user answers the dialog.
                        MessageItem selectedMessage = fragment.selectedMessage;
                        FragmentActivity frActivity = fragment.getActivity();
                        if (frActivity != null && fragment.selectedMessage != null) {
                            // OK routes to onDeleteConfirmed with the captured message; Cancel
                            // routes to onDeleteCancelled, which also ends the selection.
                            DialogHelper.showTwoButtonDialog(frActivity, fragment.getString(R.string.delete), fragment.getString(R.string.delete_message_question),
                                    fragment.getString(R.string.button_ok), fragment.getString(R.string.button_cancel),
                                    (dialogInterface, i) -> fragment.onDeleteConfirmed(selectedMessage, dialogInterface, i),
                                    (dialogInterface, i) -> fragment.onDeleteCancelled(dialogInterface, i));
                        }
                    }
                    return true;
                case R.id.action_edit_message:
                    if (fragment != null) {
                        // The action mode stays open while editing, so its later destruction can
                        // tell the listener to cancel the edit.
                        editStarted = true;
                        if (fragment.editListener != null) {
                            fragment.editListener.editMessage(fragment.selectedMessage.getMessage());
                        }
                        // Uses the menu saved in onPrepareActionMode; all three actions are hidden
                        // so no other action can run during the edit.
                        menu.findItem(R.id.action_copy_message).setVisible(false);
                        menu.findItem(R.id.action_edit_message).setVisible(false);
                        menu.findItem(R.id.action_delete_message).setVisible(false);
                    }
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_message_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            DialogMessagesListFragment fragment = activityRef.get();
            if (fragment != null) {
                // Undoes the highlight that onItemLongClick set and redraws that row if it is
                // still in the list.
                fragment.selectedMessage.setHighlighted(false);
                int position = fragment.items.indexOf(fragment.selectedMessage);
                if (position >= 0) {
                    fragment.adapter.notifyItemChanged(position);
                }
                fragment.selectedMessage = null;
                fragment.actionMode = null;
                if (editStarted && fragment.editListener != null) {
                    fragment.editListener.cancelEditing();
                }
                // Every piece of selection state is reset, so a later long click can open a new
                // action mode.
                fragment.actionModeActive = false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (activityRef.get() != null) {
                // Only the sender may edit a message
                if (!activityRef.get().selectedMessage.getMessage().getSenderId().equals(Integer.parseInt(SessionManager.getInstance().getQbId())))
                    menu.findItem(R.id.action_edit_message).setVisible(false);

                // Kept so the edit branch of onActionItemClicked can hide items later.
                this.menu = menu;
            }
            return true;
        }
    }

    /**
     * Builds the fragment through the generated builder so that dialogId is set as a fragment
     * argument.
     */
    public static DialogMessagesListFragment newInstance(@NonNull String dialogId) {
        ChatDialogMessagesFragment.ChatDialogMessagesFragmentBuilder builder = ChatDialogMessagesFragment.builder();
        builder.withDialogId(dialogId);
        return builder.build();
    }

    /**
     * Arms the one-shot Snackbar for the next incoming message.
     */
    public void enableNotification() {
        this.pendingNotification = true;
    }

    /**
     * onPause removes each listener added here; both setupView and onResume call this method.
     */
    private void registerListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        scrollDownButton.setOnClickListener(this);
        recyclerView.addOnLayoutChangeListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        if (groupHeaderLayout != null) {
            groupHeaderLayout.setOnClickListener(this);
        }
    }

    @AfterViews
    protected void setupView() {
        // On the live stream screen, sender details are hidden and the first incoming message is
        // announced.
        if (getActivity() instanceof LiveStreamActivity) {
            showSenderInfo = false;
            pendingNotification = true;
        }
        // A missing dialogId becomes an empty string, so the later calls that take it never get
        // null.
        if (dialogId == null) {
            dialogId = "";
        }
        setHasOptionsMenu(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        registerListeners();
    }

    /**
     * The list is rebuilt from scratch on each resume: items and headers are cleared, the adapter
     * is told, the spinner shows, and a new controller is built.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Must be cleared before loadMessages, because initMessagesManager skips its work while
        // paused is true.
        this.paused = false;
        needsInitialLoad = true;
        items.clear();
        dateHeaders.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.VISIBLE);
        loadMessages();
        registerListeners();
    }

    /**
     * Starts the copy, edit and delete action mode for one message row.
     */
    @Override
    public void onItemLongClick(int position) {
        // Date header rows, negative positions and a long click while a mode is already open are
        // all ignored.
        if (getActivity() != null && actionMode == null && position >= 0 && items.get(position) instanceof MessageItem) {
            selectedMessage = (MessageItem) items.get(position);
            // Only messages whose properties contain senderIdentityId can be selected.
            if (selectedMessage != null && selectedMessage.getMessage().getProperties().containsKey("senderIdentityId")) {
                selectedMessage.setHighlighted(true);
                adapter.notifyItemChanged(position);
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                actionModeActive = true;
            }
        }
    }

    /**
     * actionMode.finish() ends in ActionModeCallback.onDestroyActionMode, which nulls
     * selectedMessage and actionMode, so the highlight must be cleared before that call.
     */
    private void finishSelection() {
        if (selectedMessage != null) {
            selectedMessage.setHighlighted(false);
            int position = items.indexOf(selectedMessage);
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
            actionMode.finish();
            actionModeActive = false;
        }
    }

    /**
     * Public entry used to drop the selection from outside; it does nothing unless an action mode
     * and a selected message both exist.
     */
    public void cancelEditing() {
        if (actionMode != null && selectedMessage != null) {
            selectedMessage.setHighlighted(false);
            int position = items.indexOf(selectedMessage);
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
            finishSelection();
        }
    }

    public boolean hasMessagesManager() {
        return messagesManager != null;
    }

    /**
     * Looks up the stored room for dialogId and starts the controller on it; the messages then
     * arrive through MessagesCallback.
     */
    void loadMessages() {
        ErrorReporter.logEvent("DialogMessagesListFragment", "Get id room");
        initMessagesManager(DialogStore.getFirstDialogWrapper(dialogId));
    }

    /**
     * Handles a live message: it refreshes the controller's last message, may show the Snackbar,
     * adds a date header for a new day, appends the row, then either scrolls or offers the
     * scroll-down button.
     */
    @Override
    public void onMessage(QBChatMessage msg) {
        Context context = getContext();
        if (adapter != null && context != null) {
            if (messagesManager != null) {
                messagesManager.updateLastMessage(msg);
            }
            if (pendingNotification && getActivity() != null && getView() != null) {
                // The Snackbar is anchored on the parent of this fragment's view and shows the
                // displayName property and the body.
                Snackbar.make((View) getView().getParent(), String.format("%s: %s", msg.getProperties().get("displayName"), msg.getBody()), Snackbar.LENGTH_LONG).show();
                pendingNotification = false;
            }

            // Read before anything is added, so the check below compares with the list as the user
            // last saw it.
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int oldSize = items.size();
            long timestamp = DialogTracker.startOfDay(msg.getDateSent());
            // Example: the first message of a day creates a header keyed by that day's start and
            // records the message id; a second message on the same day only adds its id to that
            // header.
            if (dateHeaders.indexOfKey(timestamp) < 0) {
                DialogTracker item = new DialogTracker(timestamp);
                item.addName(msg.getId());
                dateHeaders.put(timestamp, item);
                adapter.addItem(item, true);
            } else {
                dateHeaders.get(timestamp).addName(msg.getId());
            }
            adapter.addItem(new MessageItem(msg, showSenderInfo), true);
            // Another user's message while the list is scrolled up shows the scroll-down button
            if (msg.getSenderId().intValue() != SessionManager.getInstance().getQbUser().getId().intValue() && lastVisible < oldSize - 1) {
                if (scrollDownButton != null) {
                    scrollDownButton.setVisibility(View.VISIBLE);
                }
            } else {
                scrollToBottom();
            }
        }
    }

    @Override
    public void onDialogLoaded(MessageItem item) {
        onItemLongClick(items.indexOf(item));
    }

    /**
     * Asks the controller for older history; without a controller the swipe spinner is left as it
     * is. onMessagesLoaded stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (messagesManager == null) {
            return;
        }
        messagesManager.loadHistory();
    }

    @Override
    public User getUser(Integer id) {
        // Needs the adapter; it is null until the first load completes.
        return adapter.getUser(id);
    }

    @Override
    public void readMessage(QBChatMessage message) {
        if (messagesManager != null) {
            messagesManager.markRead(message);
        }
    }

    /**
     * When the list's bottom edge moves up, the list scrolls to the last row after 100 ms, unless
     * a message is selected in action mode.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom < oldBottom) {
            recyclerView.postDelayed(() -> {
                // The adapter and view are checked again inside the delayed task, because they may
                // have been cleared during the delay.
                if (adapter != null && adapter.getItemCount() > 0 && recyclerView != null) {
                    if (!actionModeActive) {
                        recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                    }
                }
            }, 100);
        }
    }

    private LinearLayoutManager createLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        return layoutManager;
    }

    /**
     * Smooth-scrolls to the last row; with no rows it does nothing.
     */
    public void scrollToBottom() {
        if (adapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The scroll-down button is hidden once the last row is fully visible.
            if (layoutManager.findLastCompletelyVisibleItemPosition() == (adapter.getItemCount() - 1)) {
                scrollDownButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are handled only while this fragment is visible, so a hidden instance passes
        // them to the default handling.
        if (isVisible()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                    return true;
                case R.id.action_add_person:
                    // The add-person screen is started from the parent fragment with the same
                    // request code that onActivityResult matches, and it gets the dialog id as the
                    // id extra.
                    Intent intent = new Intent(getContext(), AddUserToDialogActivity_.class);
                    intent.putExtra("id", dialogId);
                    if (getParentFragment() != null) {
                        getParentFragment().startActivityForResult(intent, 5432);
                    }
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5432:
                if (resultCode == Activity.RESULT_OK) {
                    // The added ids are kept for the next initMessagesManager call, which runs
                    // when onResume reloads the dialog.
                    addedUserIds = data.getStringArrayListExtra("EXTRA_ADDED_USERS");
                    if (addedUserIds != null && !addedUserIds.isEmpty()) {
                        // Clear the list; it is rebuilt once the messages are loaded again
                        progressBar.setVisibility(View.VISIBLE);
                        // With the adapter null, the next onMessagesLoaded builds a new one even
                        // if needsInitialLoad is false.
                        adapter = null;
                        if (recyclerView.getLayoutManager() != null) {
                            recyclerView.getLayoutManager().removeAllViews();
                        }
                        recyclerView.setAdapter(null);
                    }
                }
                break;
        }
    }

    /**
     * Merges a batch of fetched messages into the list, keeps the day headers right, attaches the
     * adapter if the view has none, and then sets the scroll position.
     */
    private void addMessages(List<QBChatMessage> msgs) {
        if (getContext() != null) {
            // The adapter's user set is refreshed from the stored occupants of the room before any
            // rows are built.
            adapter.setUsers(CognitoJWTParser.toUsers(UserStorage.getUsersByIds(messagesManager.getDialogRoom().getOccupantIds()), false));
            // Recorded before the merge, so the scroll to the end applies only to a fill of an
            // empty list.
            boolean isEmpty = items.isEmpty();
            Iterator<QBChatMessage> iterator = msgs.iterator();
            List<TimestampProvider> newItems = new ArrayList<>();
            // The current first row. If it is a date header for a day that the batch also covers,
            // it is removed so the header can be placed again among the new rows.
            TimestampProvider beginningItem = items.isEmpty() ? null : items.get(0);
            QBChatMessage tempMessage;

            while (iterator.hasNext()) {
                tempMessage = iterator.next();
                MessageItem item = new MessageItem(tempMessage, showSenderInfo);
                // A message already present by equals is skipped, so overlapping history adds no
                // duplicate rows.
                if (!items.contains(item) || !items.get(items.indexOf(item)).equals(item)) {
                    long timestamp = DialogTracker.startOfDay(tempMessage.getDateSent());
                    if (beginningItem instanceof DialogTracker) {
                        if (timestamp == beginningItem.getTimestamp()) {
                            // This is done only once per batch, because beginningItem is nulled
                            // after the removal.
                            items.remove(0);
                            dateHeaders.remove(timestamp);
                            adapter.notifyItemRemoved(0);
                            beginningItem = null;
                        }
                    }
                    if (dateHeaders.indexOfKey(timestamp) < 0) {
                        DialogTracker dateMarker = new DialogTracker(timestamp);
                        dateMarker.addName(tempMessage.getId());
                        dateHeaders.put(timestamp, dateMarker);
                        newItems.add(dateMarker);
                    } else {
                        dateHeaders.get(timestamp).addName(tempMessage.getId());
                    }
                    newItems.add(item);
                }
            }
            // The new headers and messages are sorted by ascending timestamp and then handed to
            // the adapter starting from the last one.
            Collections.sort(newItems, (item1, item2) -> Long.compare(item1.getTimestamp(), item2.getTimestamp()));
            for (int i = newItems.size() - 1; i >= 0; i--) {
                adapter.addItem(newItems.get(i), false);
            }
            if (recyclerView != null) {
                // Attaches the adapter and a new layout manager only when the view has no adapter,
                // as after onActivityResult cleared it.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(adapter);
                }
            }
            // Restore the scroll position saved in the arguments
            Bundle arguments = getArguments();
            // Both values fall back to -1 when the argument key is absent.
            int position;
            if (arguments == null || !arguments.containsKey("last_position")) {
                position = -1;
            } else {
                position = arguments.getInt("last_position");
            }
            arguments = getArguments();
            int offset;
            if (arguments == null || !arguments.containsKey("last_offset")) {
                offset = -1;
            } else {
                offset = arguments.getInt("last_offset");
            }
            // The saved position applies to one fill only, so it is cleared once read.
            if (arguments != null) {
                arguments.remove("last_position");
                arguments.remove("last_offset");
            }
            // Example: onPause saved position 12 with offset -36, and the refill has 30 rows, so
            // row 12 is placed 36 pixels above the list's top. An out-of-range position falls
            // through to the empty-list rule.
            if (position != -1 && position < items.size()) {
                layoutManager.scrollToPositionWithOffset(position, offset);
            } else {
                if (isEmpty) {
                    // Only a fill of an empty list jumps to the last row; later history loads keep
                    // the current scroll.
                    int endPosition = items.size() - 1;
                    layoutManager.scrollToPosition(endPosition);
                }
            }
        }
    }

    /**
     * Handles the fetched history: it stops the refresh spinner, builds the adapter on the first
     * load after a resume or otherwise appends, and then sets the top padding and the title from
     * the room type.
     */
    void onMessagesLoaded(List<QBChatMessage> msgs) {
        if (getContext() != null && isAdded()) {
            // The controller is nulled in onPause, so a result that arrives after pausing is
            // dropped and the spinner stays for the next load.
            if (messagesManager == null) {
                progressBar.setVisibility(View.VISIBLE);
                ErrorReporter.logEvent("DialogMessagesListFragment", "onDialogMessagesListSuccess -> mMessagesManager is null!");
                return;
            }
            ErrorReporter.logEvent("DialogMessagesListFragment", String.format(Locale.US, "Loaded %d messages", msgs.size()));
            if (swipeRefreshLayout != null) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            if ((adapter == null) || needsInitialLoad) {
                // The adapter is built over the shared items list, which onResume has just
                // cleared.
                adapter = new ChatItemAdapter(new WeakReference<>(this), items);
                recyclerView.setLayoutManager(createLayoutManager());
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter.setUsers(CognitoJWTParser.toUsers(UserStorage.getUsersByIds(messagesManager.getDialogRoom().getOccupantIds()), false));
                addMessages(msgs);
                needsInitialLoad = false;
            } else {
                addMessages(msgs);
            }
            progressBar.setVisibility(View.GONE);

            if (getActivity() == null) {
                timber.log.Timber.d("updateUI<RETURNED>");
            } else {
                // Padding starts at the default value; both group types use the larger group
                // padding.
                DialogRoom room = messagesManager.getDialogRoom();
                int paddingDpi = AppUtils.getDimensionPixelSize(R.dimen.default_dialog_list_padding_top);
                User opponent;
                // Update the header based on type
                switch (room.getType()) {
                    case PUBLIC_GROUP:
                        paddingDpi = AppUtils.getDimensionPixelSize(R.dimen.group_dialog_list_padding_top);
                        break;
                    case PRIVATE:
                        // For a private room the stored opponent names the title at once, then a
                        // background lookup by identity id updates it.
                        opponent = CognitoJWTParser.toUser(UserStorage.getSqlUser(room.getOpponentId()), false);
                        if (opponent != null) {
                            updateTitle(opponent.getUsername());
                            // Fetch user info and update the name if it changed
                            User finalOpponent = opponent;
                            AsyncTaskInstrumentation.execute(new UserDetailsByIdsTask(Collections.singletonList(opponent.getIdentityId()), users -> {
                                if (users != null && !users.isEmpty()) {
                                    User newOpponentInfo = (User) users.values().iterator().next();
                                    if (newOpponentInfo.getUsername() != null) {
                                        // The title is changed and the user saved only if the
                                        // fetched non-null username differs from the stored one.
                                        if (!finalOpponent.getUsername().equals(newOpponentInfo.getUsername())) {
                                            updateTitle(newOpponentInfo.getUsername());
                                            storeUser(newOpponentInfo);
                                        }
                                    }
                                }
                            }), new String[0]);

                        }
                        break;
                    case GROUP:
                        paddingDpi = AppUtils.getDimensionPixelSize(R.dimen.group_dialog_list_padding_top);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // For GROUP rooms, an avatar strip of the occupants is added in a card
                            // over the list. A click on it opens the participants screen. A card
                            // left by an earlier load is removed first.
                            if (groupHeaderLayout != null && groupHeaderLayout.getParent() instanceof ViewGroup) {
                                ViewGroup oldFrame = (ViewGroup) groupHeaderLayout.getParent();
                                if (oldFrame.getParent() instanceof ViewGroup) {
                                    ((ViewGroup) oldFrame.getParent()).removeView(oldFrame);
                                }
                            }
                            groupHeaderLayout = AppUtils.buildAvatarLayout(activity,
                                    CognitoJWTParser.toUsers(UserStorage.getUsersByIds(messagesManager.getDialogRoom().getOccupantIds()), false));
                            groupHeaderLayout.setOnClickListener(this);
                            // The card is added to the parent of the swipe layout, so it sits
                            // beside the list there rather than inside it.
                            FrameLayout headerFrame = new CardView(activity);
                            headerFrame.setBackgroundColor(AppUtils.getColor(R.color.dialog_participants_card));
                            headerFrame.setElevation(AppUtils.getDimensionPixelSize(R.dimen.toolbar_elevation));
                            headerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.WRAP_CONTENT));
                            headerFrame.addView(groupHeaderLayout);
                            ViewGroup headerHolderLayout = ((ViewGroup) swipeRefreshLayout.getParent());
                            headerHolderLayout.addView(headerFrame);
                        }
                        // When the room name equals this literal marker, the title comes from
                        // getRoomName; otherwise getName is shown.
                        if (room.getName().equals("<<group_chat_room_default_name>>")) {
                            updateTitle(room.getRoomName());
                        } else {
                            updateTitle(room.getName());
                        }
                        break;
                    default:
                        break;
                }
                if (recyclerView != null) {
                    // The top padding keeps the first rows clear of a header card for group rooms.
                    recyclerView.setPadding(0, paddingDpi, 0, 0);
                }
            }
        }
    }

    void storeUser(User user) {
        // Saves the single user through the raw Collection form that UserStorage.saveUsers takes.
        UserStorage.saveUsers((Collection)Collections.singletonList(user));
    }

    /**
     * Saves the scroll position, releases the controller's connections and removes the listeners
     * added by registerListeners.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (layoutManager != null) {
            // Keep the scroll position in the arguments so it survives the list reload
            int position = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = recyclerView.getChildAt(0);
            int topOffset;
            if (firstVisibleView == null) {
                topOffset = 0;
            } else {
                topOffset = firstVisibleView.getTop() - recyclerView.getPaddingTop();
            }
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putInt("last_position", position);
                arguments.putInt("last_offset", topOffset);
                setArguments(arguments);
            }
        }
        ErrorReporter.logEvent("DialogMessagesListFragment", "Reset messages manager");
        if (messagesManager != null) {
            messagesManager.removeConnections();
            // A load that finishes after this point finds no controller and is dropped by
            // onMessagesLoaded.
            messagesManager = null;
        }
        this.paused = true;
        swipeRefreshLayout.setOnRefreshListener(null);
        recyclerView.removeOnLayoutChangeListener(this);
        recyclerView.removeOnScrollListener(scrollListener);
        scrollDownButton.setOnClickListener(null);
        if (groupHeaderLayout != null) {
            groupHeaderLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so the next group load does not try to detach a header from a
        // destroyed hierarchy.
        groupHeaderLayout = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment instanceof ChatMessageListener) {
            editListener = (ChatMessageListener) fragment;
        } else if (context instanceof ChatMessageListener) {
            // A list added straight to its screen (the stream screen) hears from the screen.
            editListener = (ChatMessageListener) context;
        }
        if (fragment instanceof ChatParentListener) {
            chatParentListener = (ChatParentListener) fragment;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Layout state is applied only if a layout manager already exists, which is not the case
        // before the first load.
        if (layoutManager != null && savedInstanceState != null) {
            layoutManager.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (layoutManager != null) {
            layoutManager.onRestoreInstanceState(outState);
        }
    }

    /**
     * The scroll-down button is the ImageButton here and the group avatar strip is the
     * LinearLayout; each click is told apart by view type.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof ImageButton && recyclerView != null) {
            scrollToBottom();
        }
        if (view instanceof LinearLayout) {
            FragmentActivity activity = getActivity();
            GroupDialogChatParticipantsActivity_.intent(activity).dialogId(dialogId).start();
        }
    }

    /**
     * Builds the controller for the room with MessagesCallback as its load callback, starts the
     * chat with any newly added users, and then attaches its connections.
     */
    void initMessagesManager(DialogRoom room) {
        // A call made while paused builds nothing, so no controller is left with no onPause to
        // remove its connections.
        if (this.paused) {
            ErrorReporter.logEvent("DialogMessagesListFragment", "Activity is paused. Skipping of messages manager initialization");
            return;
        }
        ErrorReporter.logEvent("DialogMessagesListFragment", "Init messages manager");
        messagesManager = new ChatController(dialogId, room, new MessagesCallback(this), this, chatParentListener);
        messagesManager.initChat(addedUserIds);
        // add listeners
        if (messagesManager != null) {
            messagesManager.addConnections();
        }
        // The added ids are consumed by a single initChat call.
        addedUserIds = null;
    }

    public void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishSelection();
    }

    /**
     * Deletes through the controller, removes the row, drops the day header if that was its last
     * message, and closes the screen if nothing is left.
     */
    public void onDeleteConfirmed(MessageItem selectedMessage, DialogInterface dialog, int which) {
        // With no controller the dialog is left open and nothing is deleted.
        if(messagesManager==null) return ;

        dialog.dismiss();
        messagesManager.deleteMessage(selectedMessage.getMessage());

        int position = items.indexOf(this.selectedMessage);
        if (position >= 0) {
            items.remove(position);
            adapter.notifyItemRemoved(position);
        }
        // Drop the date header too when its last message was deleted
        for (int i = 0; i < dateHeaders.size(); i++) {
            DialogTracker dateItem = dateHeaders.valueAt(i);
            if (!dateItem.removeName(selectedMessage.getMessage().getId())) {
                continue;
            }
            if (dateItem.hasNoNames()) {
                dateHeaders.removeAt(i);
                position = -1;
                for (int j = 0; j < items.size(); j++) {
                    TimestampProvider timestamp = items.get(j);
                    if (timestamp instanceof DialogTracker) {
                        if (timestamp.getTimestamp() == dateItem.getTimestamp()) {
                            position = j;
                            break;
                        }
                    }
                }
                if (position >= 0) {
                    items.remove(position);
                    adapter.notifyItemRemoved(position);
                }
            }
            break;
        }
        // An empty list after a delete removes the whole chat through ChatMessageManager and
        // finishes the host activity.
        if (items.size() == 0) {
            ChatMessageManager.getInstance().deleteChat(dialogId);
            getActivity().finish();
        }
        finishSelection();
    }

    /**
     * A failed load hides the spinner and shows the error text in a Toast, but only while the
     * fragment is attached.
     */
    void onDialogMessageListException(Exception exception) {
        ErrorReporter.logEvent("DialogMessagesListFragment", String.format("onDialogMessagesListError %s", exception.getMessage()));

        Context contextLocal = getContext();
        if (contextLocal != null && isAdded()) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(contextLocal, exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Finds the row with the same message id, replaces its text and redraws it; it stops at the
     * first match and does nothing if the id is absent.
     */
    public void updateMessage(QBChatMessage qbMessage) {
        for (int i = 0; i < items.size(); i++) {
            try {
                TimestampProvider item = items.get(i);
                if (item instanceof MessageItem) {
                    MessageItem message = (MessageItem) item;
                    if (message.getMessage().getId().equals(qbMessage.getId())) {
                        message.setText(qbMessage.getBody());
                        int position = items.indexOf(item);
                        if (position >= 0) {
                            adapter.notifyItemChanged(position);
                        }
                        return;
                    }
                }
            } catch (ClassCastException e) {
                timber.log.Timber.e(e);
            }

        }
    }

    /**
     * Forwards controller results to the fragment through a weak reference; once the fragment has
     * been collected, results and errors are only logged.
     */
    private static class MessagesCallback implements QBEntityCallback {
        WeakReference<DialogMessagesListFragment> activityRef;

        MessagesCallback(DialogMessagesListFragment activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Object result, Bundle params) {
            // The result is cast straight to a list of chat messages without a check.
            List<QBChatMessage> msgs = (List<QBChatMessage>) result;
            ErrorReporter.logEvent("DialogMessagesListFragment", "DialogMessagesListCallback -> onSuccess");
            if (activityRef.get() != null)
                activityRef.get().onMessagesLoaded(msgs);
        }

        @Override
        public void onError(QBResponseException responseException) {
            ErrorReporter.logEvent("DialogMessagesListFragment", "DialogMessagesListCallback -> onError");
            if (activityRef.get() != null)
                activityRef.get().onDialogMessageListException(responseException);
        }
    }

    /**
     * Forwards a new title to the host activity, but only when it implements TextCallback.
     */
    private synchronized void updateTitle(String name) {
        if (getActivity() != null) {
            if (getActivity() instanceof TextCallback) {
                TextCallback callback = (TextCallback) getActivity();
                callback.onTextChanged(name);
            }
        }
    }

}
