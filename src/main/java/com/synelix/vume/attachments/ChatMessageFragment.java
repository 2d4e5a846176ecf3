/*
 * Runs a chat message bar: it holds the typed text, the selected attachment ids and an optional
 * media item, and turns a send into either a new or reused dialog (community mode) or a message in
 * an existing dialog. When the views are set up, the dialog is taken from the local store or
 * fetched, and any carried text or attachments are sent at once if the chat is ready. A normal
 * send passes through ensureChatReady, then queues attachments for upload, sends or updates the
 * text, and pushes events to mentioned users. When media is set, the user behind the media's
 * identity id is also notified, through a user loaded lazily. MessageBarFragment binds the views
 * and moves many of these methods onto the UI or a background thread.
 */
package com.synelix.vume.attachments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.iris.mentionwidget.MentionSource;
import com.iris.mentionwidget.MentionSpanWatcher;
import com.iris.mentionwidget.MentionView;
import com.iris.mentionwidget.PatternHighlightWatcher;
import com.iris.mentionwidget.PrefixTokenizer;
import com.synelix.vume.R;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.adapters.UserSuggestionAdapter;
import com.synelix.vume.chat.MessageBuffer;
import com.synelix.vume.chat.UserCache;
import com.synelix.vume.chat2.ActivityPublisher;
import com.synelix.vume.chat2.UserLoader;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.listeners.ChatMessageListener;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.InitQuickBloxTask;
import com.synelix.vume.network.ddb.tasks.DialogRoomTask;
import com.synelix.vume.network.ddb.tasks.callbacks.UserLoadedCallback;
import com.synelix.vume.network.qb.CreateDialogRoomTask;
import com.synelix.vume.listeners.UserMentionAdapter;
import com.synelix.vume.listeners.UserSearchProvider;
import com.synelix.vume.callbacks.DialogSelection;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.ActivityHost.ChatNavigator;
import com.synelix.vume.views.behavior.ImprovedBottomSheetBehavior;
import com.synelix.vume.views.z.UserMentionSpan;
import com.synelix.vume.workers.UploadMediaWorker;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.exception.QBResponseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.jivesoftware.smack.SmackException;

/**
 * Messaging bar fragment.
 */

@Instrumented
public class ChatMessageFragment extends BaseFragment implements DialogSelection, TextWatcher,
        CreateDialogRoomTask.CreateDialogListener, InitQuickBloxTask.InitQuickBloxListener {
    /**
     * Dialog this bar sends into; read from the "id" argument and returned by getDialogId.
     */
    protected String dialogId;
    /**
     * Text carried in through the "dialogMsg" argument; loadDialog sends it at once if the dialog
     * is ready, and clearInput sets it to an empty string.
     */
    protected String pendingText;
    /**
     * When set, sent messages also notify the media's owner and mentioned users get push events;
     * when null, no push events are made for mentions.
     */
    @Nullable
    protected Media media;
    /**
     * Selected attachment ids; may be null until getSelectedIds or loadDialog puts an empty list
     * here.
     */
    protected ArrayList<String> attachments;
    /**
     * Community mode: a send creates or reuses a dialog with the users in UserCache instead of
     * sending into dialogId; it also makes loadDialog return early and isSelectable return false.
     */
    protected boolean isCommunity;
    protected MentionView messageView;

    protected ImageButton sendButton;

    protected View attachButton;

    protected TextView attachmentsCountIndicator;

    protected ProgressBar progressBar;

    /**
     * Set when a community send must wait for chat login; onInitQBSuccess then runs
     * createOrJoinDialog, and both login callbacks clear it.
     */
    private boolean sendPending;

    /**
     * Parent fragment, or else the host context, that gets sent and edit-finished events and can
     * block sending; while null, sendMessage does nothing.
     */
    @Nullable
    private ChatMessageListener parentListener;

    /**
     * Attachments sheet state captured on save; the subclass writes it to the bundle and reopens
     * the sheet from it.
     */
    @Nullable
    protected ImprovedBottomSheetBehavior.SheetState bottomSheetState = null;

    /**
     * Set by loadDialog and cleared in onDestroy; a null chatDialog makes ensureChatReady return
     * false.
     */
    private DialogRoom dialogRoom;
    private QBChatDialog chatDialog;
    /**
     * Looks up the media's owner when recipientLoader has no cached user; created in loadDialog
     * only while the fragment is added, released in onDestroy.
     */
    private UserLoader messageSender;
    /**
     * Created in onResume and removed in onPause, so each resume leaves exactly one of each
     * watcher attached.
     */
    private PatternHighlightWatcher mentionRenderer;
    private MentionSpanWatcher mentionConverter;

    /**
     * Builds the concrete MessageBarFragment with no starting text and a null attachment list,
     * which getSelectedIds later replaces with an empty list; isCommunity is not set, so it stays
     * false.
     */
    public static ChatMessageFragment newInstance(@NonNull String dialogId, @Nullable Media media) {
        ChatMessageFragment fragment = MessageBarFragment.builder()
                .setDialogId(dialogId)
                .setDialogMessage(null)
                .setMedia(media)
                .setAttachments((ArrayList<String>) null)
                .build();
        return fragment;
    }

    /**
     * Keeps the media owner once loaded, so later sends push directly; created together with
     * messageSender in loadDialog.
     */
    private RecipientLoadCallback recipientLoader;

    /**
     * Publishes a comment activity for the media, then pushes the message body to its owner. On
     * the first call the owner is not known, so the loader fetches it by the media's identity id
     * and the callback sends the push. Later calls find the cached user and push directly. The
     * dialog id is passed as the callback's identityId and ends up as the push event's dialog id.
     * Callers make sure media is not null.
     */
    private void sendMessageToRecipients(QBChatMessage message) {
        ActivityPublisher.notifyComment(dialogId, media);
        User user = recipientLoader.getUser();
        if (user != null) {
            ChatMessageManager.getInstance().createPushEvent(Collections.singleton(Integer.valueOf(user.getQbId())),
                    dialogId, media, message.getBody());
        } else {
            messageSender.loadUserDetails(media.getIdentityId(), recipientLoader.setMedia(media).setMessageText(message.getBody()).setIdentityId(dialogId), null, true, false);
        }
    }

    /**
     * Picks the dialog type from the number of cached users: more than one gives a group,
     * otherwise private. For a group, a stored group dialog with the same occupants is reused by
     * calling onDialogRoomCreated directly. Otherwise an async task creates the dialog and reports
     * back through onDialogRoomCreated or onDialogRoomCreateError. Example: two cached users and a
     * stored group with exactly those two occupants means no create task runs.
     */
    private void createOrJoinDialog() {
        List<String> occupants = UserCache.getInstance().getUserIds();
        String identityId = SessionManager.getInstance().getIdentityId();
        QBDialogType qbDialogType = occupants.size() > 1 ? QBDialogType.GROUP : QBDialogType.PRIVATE;
        if (identityId != null && qbDialogType == QBDialogType.GROUP) {
            List<DialogRoom> dialogs = DialogStore.getGroupDialogs(identityId);
            for (DialogRoom room : dialogs) {
                if (room.hasSameOccupants(occupants)) {
                    onDialogRoomCreated(room);
                    return;
                }
            }
        }

        CreateDialogRoomTask task = new CreateDialogRoomTask(qbDialogType, "<<group_chat_room_default_name>>", occupants, this);
        AsyncTaskInstrumentation.execute(task, new Void[0]);
    }

    /**
     * Returns true only when a session identity exists, chatDialog is loaded and the chat service
     * is logged in. When the service is not logged in, it starts login and returns false, so the
     * caller skips its send. For a non-private dialog that is not joined yet and has pending text,
     * it sends that text without joining, clears pendingText and returns false, so the caller does
     * not send it a second time.
     */
    private boolean ensureChatReady() {
        String identityId = SessionManager.getInstance().getIdentityId();
        if (identityId == null) return false;
        if (chatDialog == null) return false;
        QBChatService chatService = QBChatService.getInstance();
        if (!chatService.isLoggedIn()) {
            InitQuickBloxTask.getInstance().execute(identityId);
            return false;
        }
        // Binds the dialog to the logged-in service before any send; this runs on every successful
        // check.
        chatDialog.initForChat(chatService);
        if (!dialogRoom.getType().equals(QBDialogType.PRIVATE) && !chatDialog.isJoined() && !TextUtils.isEmpty(pendingText)) {
            sendTextMessage(ChatMessageManager.getInstance().createRegularMessage(chatDialog, pendingText));
            pendingText = null;
            return false;
        }
        return true;
    }


    /**
     * Refreshes the send icon after each edit; the fragment is registered as a watcher in
     * onResume.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSendButton();
    }

    /**
     * Replaces the selection in place, keeping the same list instance, then refreshes the counter
     * and the icon.
     */
    @Override
    public void setSelectedIds(List<String> list) {
        getSelectedIds().clear();
        getSelectedIds().addAll(list);
        updateAttachmentsCount();
        updateSendButton();
    }

    /**
     * Message being edited; while set, a send updates it instead of posting a new one, and the
     * send icon shows a check mark.
     */
    private QBChatMessage editingMessage;

    /**
     * Loads the body into the input with the cursor at the end, hides the attach button and opens
     * the keyboard. If the view is missing, only the field is set and the text is not shown.
     */
    public void editMessage(@NonNull QBChatMessage item) {
        editingMessage = item;

        // the view may not be created yet
        if (messageView != null) {
            messageView.setText(editingMessage.getBody());
            messageView.setSelection(messageView.getText().length());
            attachButton.setVisibility(View.GONE);
            messageView.requestFocus();
            KeyboardUtils.showKeyboard(messageView);
        }
    }


    /**
     * Sends without joining the dialog; ensureChatReady uses it for pending text in an unjoined
     * group. Does nothing once detached. A lost connection is logged and shown as a toast.
     */
    protected void sendTextMessage(QBChatMessage qbChatMessage) {
        timber.log.Timber.d("sendTextMessageWithoutJoin");
        if (getActivity() == null) {
            timber.log.Timber.d("sendTextMessageWithoutJoin<RETURNED>");
            return;
        }

        try {
            chatDialog.sendMessageWithoutJoin(qbChatMessage);
            if (media != null) {
                sendMessageToRecipients(qbChatMessage);
            }
        } catch (SmackException.NotConnectedException e) {
            timber.log.Timber.e(e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public String getDialogId() {
        return dialogId;
    }

    @Override
    public boolean isSelectable() {
        return !isCommunity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements the listener takes priority over the host context.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ChatMessageListener) {
            parentListener = (ChatMessageListener) parentFragment;
        } else if (context instanceof ChatMessageListener) {
            // A bar added straight to its screen (the stream screen) hears from the screen.
            parentListener = (ChatMessageListener) context;
        }
    }

    /**
     * Releases the user loader and drops the dialog references; messageSender stays null if
     * loadDialog never reached its added branch.
     */
    @Override
    public void onDestroy() {
        if (messageSender != null) {
            messageSender.release();
        }

        dialogRoom = null;
        chatDialog = null;

        super.onDestroy();
    }

    @Override
    public void onDialogRoomCreateError() {
        if (getActivity() == null) {
            return;
        }

        Toast.makeText(getContext(), R.string.create_dialog_exception, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles both a newly created dialog and one reused by createOrJoinDialog. It restores the
     * send button; then, with a valid dialog, it clears the user cache, opens the dialog screen
     * with the current text and selected ids, clears the bar and finishes the host activity. The
     * text and ids are read into the parameters before clearInput and the clear below empty them.
     */
    @Override
    public void onDialogRoomCreated(DialogRoom dialogRoom) {
        if (getActivity() == null) {
            return;
        }

        if (sendButton != null) {
            sendButton.setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // A null room, or a room without a chat dialog, counts as a failure and the bar keeps its
        // input.
        if (dialogRoom == null || dialogRoom.getDialog() == null) {
            Toast.makeText(getContext(), R.string.create_dialog_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        UserCache.getInstance().clear();
        DialogContainerFragment.DialogParameters dialogParameters = new DialogContainerFragment.DialogParameters(
                dialogRoom.getDialogId(), messageView.getText().toString(),
                getSelectedIds());

        Context context = getContext();
        if (context != null) {
            // Hosts that can swap fragments show the dialog in place; any other context starts a
            // separate activity.
            if (context instanceof ChatNavigator) {
                ((ChatNavigator) context).showFragment(CognitoJWTParser.newDialogHostFragment(dialogParameters), false);
            } else {
                KeyboardUtils.startDialogActivity(context, dialogParameters);
            }
        }

        clearInput();
        getSelectedIds().clear();
        updateAttachmentsCount();

        // The host activity is finished in both navigation cases, including when the dialog was
        // shown in place.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Clears the waiting flag first, even when detached, so a later success cannot start an old
     * dialog creation; then restores the send button and shows the error.
     */
    @Override
    public void onInitQBError(QBResponseException e) {
        sendPending = false;
        if (getActivity() == null) {
            return;
        }

        if (sendButton != null) {
            sendButton.setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Continues a community send that was waiting for login; the flag is reset in every case, so
     * one login success starts at most one dialog creation.
     */
    @Override
    public void onInitQBSuccess() {
        if (getActivity() != null && sendPending) {
            createOrJoinDialog();
        }

        sendPending = false;
    }

    /**
     * Hides suggestions and removes the three watchers that onResume adds, so a later resume does
     * not attach them twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        messageView.hideSuggestions();
        messageView.removeTextChangedListener(this);
        messageView.removeTextChangedListener(mentionRenderer);
        messageView.removeTextChangedListener(mentionConverter);
    }

    /**
     * Rebuilds mention support on every resume: a tokenizer that starts at '@' and ends at a
     * space, a suggestion adapter backed by a mention span, a watcher that colours pattern
     * matches, and one that turns mentions into spans.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrefixTokenizer tokenizer = new PrefixTokenizer('@', " ");
        messageView.setTokenizer(tokenizer);
        messageView.setThreshold(1); // Start looking for matches on @.
        UserMentionSpan mentionSpan = new UserMentionSpan(Color.BLUE, "@", " ",
                new UserSearchProvider(), new UserMentionAdapter());
        UserSuggestionAdapter adapter = new UserSuggestionAdapter(getContext(), mentionSpan);
        messageView.setAdapter(adapter);
        // The character class includes whitespace, '|', '_' and '.', so "@ann lee" is highlighted
        // as one run.
        mentionRenderer = new PatternHighlightWatcher("(\\@[\\w|\\s|_.]+)", Color.MAGENTA, true, true);
        mentionConverter = new MentionSpanWatcher(messageView);
        messageView.addTextChangedListener(this);
        messageView.addTextChangedListener(mentionRenderer);
        messageView.addTextChangedListener(mentionConverter);
    }

    /**
     * Captures the sheet state only while the attachments dialog is showing under the tag that
     * showAttachments uses.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Fragment fragment = getChildFragmentManager().findFragmentByTag("attachments");
        if (fragment != null) {
            bottomSheetState = ((MessageAttachmentsDialog) fragment).getSheetState();
        }
    }


    /**
     * Empties the input and the pending text and overwrites the "dialogMsg" and "attachments"
     * arguments, so a recreated fragment starts blank instead of sending them again. The
     * selected-ids list is not cleared here; callers do that themselves.
     */
    void clearInput() {
        pendingText = "";
        messageView.setText("");
        getArguments().putString("dialogMsg", "");
        getArguments().putSerializable("attachments", new ArrayList<>());
    }

    /**
     * In the subclass this runs on a background thread, so the get() wait on the fetch task stays
     * off the UI thread. It takes the first stored dialog for dialogId and falls back to fetching
     * it; an interrupted or failed fetch is logged and leaves the bar without a dialog. Community
     * mode returns early, so no dialog or loaders are created.
     */
    protected void loadDialog() {
        if (isCommunity) {
            return;
        }

        dialogRoom = DialogStore.getFirstDialogWrapper(dialogId);
        if (dialogRoom == null || dialogRoom.getDialog() == null) {
            try {
                dialogRoom = (DialogRoom) AsyncTaskInstrumentation.execute(new DialogRoomTask(dialogId, null), new Void[0]).get();
            } catch (InterruptedException | ExecutionException e) {
                timber.log.Timber.e(e);
                return;
            }
        }

        chatDialog = dialogRoom.getDialog();
        // Clearing the argument stops a recreated fragment from sending the carried text again;
        // the pendingText field still holds it.
        getArguments().putString("dialogMsg", null);
        if (attachments == null) {
            attachments = new ArrayList<>();
        }

        if (isAdded()) {
            messageSender = new UserLoader(LoaderManager.getInstance(this));
            recipientLoader = new RecipientLoadCallback();

            // Example: opened with "hi" and the dialog is private or joined, so ensureChatReady
            // returns true, "hi" is put back into the input and onSendButtonClick sends it. In an
            // unjoined group, ensureChatReady sends "hi" itself and returns false.
            if (!TextUtils.isEmpty(pendingText) || !getSelectedIds().isEmpty()) {
                if (ensureChatReady()) {
                    restoreText();
                    onSendButtonClick();
                }
            }
        }
    }

    /**
     * Shows the attachments picker as a child dialog under the tag "attachments", which
     * onSaveInstanceState looks up.
     */
    protected void showAttachments() {
        MessageAttachmentsDialog messageAttachments = MessageAttachmentsFragment.newBuilder()
                .build();
        messageAttachments.show(getChildFragmentManager(), "attachments");
    }

    /**
     * Does nothing when the trimmed text is empty and no attachments are selected. Community mode
     * only validates the cached users and creates or joins a dialog, logging in first if needed.
     * Otherwise, once ensureChatReady passes, it queues attachments with the text as a separate
     * message, or sends or updates the text. Then it collects mentions, clears the input and ends
     * any edit.
     */
    protected void onSendButtonClick() {
        timber.log.Timber.d("onSendButtonClick");

        String textMessage = messageView.getText().toString().trim();
        if (TextUtils.isEmpty(textMessage) && getSelectedIds().isEmpty()) {
            return;
        }

        if (isCommunity) {
            timber.log.Timber.d("prepareCommunity");
            UserCache userCache = UserCache.getInstance();
            // Refuses an empty selection, and a selection whose only user has the current user's
            // own chat id.
            Boolean noUsers = userCache.size() == 0;

            if (noUsers) {
                Toast.makeText(getContext(), R.string.chat_select_user_error, Toast.LENGTH_SHORT).show();
            } else if (userCache.size().equals(1) && userCache.getUserIds().get(0).equals(SessionManager.getInstance().getQbId())) {
                Toast.makeText(getContext(), R.string.chat_select_own_user_error, Toast.LENGTH_SHORT).show();
            } else {
                // The progress bar replaces the send button until onDialogRoomCreated or
                // onInitQBError restores it.
                progressBar.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                if (QBChatService.getInstance().isLoggedIn()) {
                    createOrJoinDialog();
                } else {
                    // Login runs asynchronously; onInitQBSuccess resumes the send through
                    // sendPending.
                    sendPending = true;
                    String identityId = SessionManager.getInstance().getIdentityId();
                    if (identityId != null) {
                        InitQuickBloxTask.getInstance().execute(identityId, this);
                    }
                }
            }
            return;
        }

        if (!ensureChatReady()) {
            timber.log.Timber.d(" QB NOT Configured!");
            return;
        }

        // Attachments go to the upload worker as a sharing item tagged with this dialog's id, and
        // any text is sent as its own message. The selection is cleared right after queuing, so a
        // second tap does not queue the same ids again.
        if (!getSelectedIds().isEmpty()) {
            MessageLinks messageLinks = new MessageLinks();
            messageLinks.splitLinks(getSelectedIds());
            messageLinks.setTags(new ArrayList<String>(Collections.singletonList(chatDialog.getDialogId())));
            messageLinks.setPosition(0);
            SessionManager.getInstance().addSharingItem(messageLinks);
            UploadMediaWorker.enqueue();
            getSelectedIds().clear();
            if (!TextUtils.isEmpty(textMessage)) {
                sendMessage(ChatMessageManager.getInstance().createRegularMessage(chatDialog, textMessage));
            }
            updateAttachmentsCount();
            updateSendButton();
        } else {
            // While editing, the existing message is updated instead of a new one being posted.
            if (editingMessage != null) {
                updateMessage(editingMessage, textMessage);
            } else {
                sendMessage(ChatMessageManager.getInstance().createRegularMessage(chatDialog, textMessage));
            }
        }

        // Mentions are read from the spans still in the input, so this must run before clearInput
        // empties the text.
        if (messageView != null) {
            Spannable spannable = messageView.getText();
            MentionSource.MentionSpan[] spans = spannable.getSpans(0, spannable.length(), MentionSource.MentionSpan.class);
            if (spans.length != 0) {
                Set<Integer> recipients = new HashSet<>(spans.length);
                Set<String> recipientUuids = new HashSet<>(spans.length);

                for (MentionSource.MentionSpan span : spans) {
                    Object object = span.getItem();
                    if (object instanceof User) {
                        User user = (User) object;
                        // With media, every mentioned user is a recipient; without it, only
                        // mentioned users whose chat id matches an occupant of this dialog are
                        // added.
                        if (media != null) {
                            addRecipient(recipients, recipientUuids, user);
                        } else {
                            List<String> sequences = dialogRoom.getOccupantIds();
                            for (String id : sequences) {
                                if (id.equals(user.getQbId())) {
                                    addRecipient(recipients, recipientUuids, user);
                                }
                            }
                        }
                    }
                }

                // Push events and mention notices go out only for media messages, and the push
                // body is the full input text.
                if (media != null) {
                    ChatMessageManager.getInstance()
                            .createPushEvent(recipients, dialogId, media, spannable.toString());
                    ActivityPublisher.notifyMentions(recipientUuids, dialogId, media);
                }
            }
        }

        // An active edit is reported as finished to the listener after the input is cleared.
        clearInput();
        updateSendButton();
        if (editingMessage != null && parentListener != null) {
            parentListener.onEditFinished();
        }
    }

    /**
     * Adds the user's numeric chat id and UUID together. A non-numeric id throws before the UUID
     * is added, so that user is logged and skipped.
     */
    private void addRecipient(Set<Integer> recipients, Set<String> recipientUuids, User user) {
        try {
            recipients.add(Integer.parseInt(user.getQbId()));
            recipientUuids.add(user.getUserUUID());
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Puts pendingText back into the input so that onSendButtonClick can read it from the view.
     */
    void restoreText() {
        messageView.setText(pendingText);
    }

    /**
     * Hides the counter when nothing is selected; otherwise shows the count, for example "3" for
     * three ids.
     */
    protected void updateAttachmentsCount() {
        if (getSelectedIds().isEmpty()) {
            attachmentsCountIndicator.setVisibility(View.GONE);
        } else {
            attachmentsCountIndicator.setVisibility(View.VISIBLE);
            attachmentsCountIndicator.setText(String.valueOf(getSelectedIds().size()));
        }
    }

    /**
     * With no text it shows the filled icon when attachments are selected and the empty icon
     * otherwise; with text it shows the filled icon, or the check mark while editing. Only spaces
     * are stripped, so input of just "   " with two attachments gives the filled icon.
     */
    protected void updateSendButton() {
        Boolean canSendMessage = !TextUtils.isEmpty(messageView.getText().toString().replace(" ", ""))
                && messageView.length() > 0;
        int buttonImageResource = getSelectedIds().isEmpty() ? R.drawable.ic_send_empty
                : R.drawable.ic_send_filled;
        if (canSendMessage) {
            buttonImageResource = editingMessage != null ? R.drawable.ic_check_circle_primary_24dp
                    : R.drawable.ic_send_filled;
        }
        sendButton.setImageResource(buttonImageResource);
    }

    /**
     * Sends only when a listener is attached and allows it. A group dialog that is not joined yet
     * is joined first, and this method runs again from the join callback to take the send branch.
     * After sending, media messages are buffered and forwarded to the owner, and the listener is
     * told.
     */
    protected void sendMessage(QBChatMessage qbChatMessage) {
        timber.log.Timber.d("sendMessage");
        if (parentListener == null || !parentListener.isSendEnabled()) {
            timber.log.Timber.d("sendMessage<RETURNED>");
            return;
        }

        try {
            if (!chatDialog.isPrivate() && !chatDialog.isJoined()) {
                KeyboardUtils.joinDialog(chatDialog, () -> {
                    sendMessage(qbChatMessage);
                });
            } else {
                chatDialog.sendMessage(qbChatMessage);
                if (media != null) {
                    MessageBuffer.getInstance().add(qbChatMessage);
                    sendMessageToRecipients(qbChatMessage);
                }

                parentListener.onMessageSent(qbChatMessage);
            }
        } catch (SmackException.NotConnectedException e) {
            timber.log.Timber.e(e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the edit to the message manager, which reports back to the listener; skipped when
     * detached.
     */
    protected void updateMessage(QBChatMessage editingMessage, String message) {
        timber.log.Timber.d("updateMessage");
        if (getActivity() == null) {
            timber.log.Timber.d("updateMessage<RETURNED>");
            return;
        }

        ChatMessageManager.getInstance().updateMessage(editingMessage, message, parentListener);
    }

    /**
     * Leaves edit mode only if an edit is active: clears the input, shows the attach button again
     * and hides the keyboard.
     */
    public void cancelEdit() {
        if (editingMessage != null) {
            editingMessage = null;
            clearInput();
            attachButton.setVisibility(View.VISIBLE);
            KeyboardUtils.hideKeyboard(messageView);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public int getCount() {
        return 10;
    }

    /**
     * Holds the data for a deferred push to the media's owner. The setters chain so
     * sendMessageToRecipients can fill them before handing the callback to the loader. The same
     * instance is reused, and each deferred send overwrites its fields.
     */
    private static class RecipientLoadCallback implements UserLoadedCallback {
        private User user;
        private String identityId;
        private Media media;
        private String messageText;

        public RecipientLoadCallback setMedia(Media media) {
            this.media = media;
            return this;
        }

        public RecipientLoadCallback setMessageText(String messageText) {
            this.messageText = messageText;
            return this;
        }

        @Override
        public void onErrorLoadingUser(Exception e) {
            timber.log.Timber.e(e);
        }

        /**
         * Skips users marked for deletion. For others it caches the user and pushes messageText to
         * their chat id; a null user or a non-numeric id throws inside the try and is only logged.
         */
        @Override
        public void onUserLoaded(@Nullable User user, boolean markedForDelete) {
            if (!markedForDelete) {
                try {
                    this.user = user;
                    ChatMessageManager.getInstance().createPushEvent(Collections.singleton(Integer.valueOf(user.getQbId())),
                            identityId, media, messageText);
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                }
            }
        }

        public RecipientLoadCallback setIdentityId(String identityId) {
            this.identityId = identityId;
            return this;
        }

        public User getUser() {
            return user;
        }
    }

    /**
     * Creates the list lazily so callers never get null; every selection change goes through this
     * one instance.
     */
    @Override
    public ArrayList<String> getSelectedIds() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

}
