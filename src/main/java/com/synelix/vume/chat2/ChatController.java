/*
 * Manages one QuickBlox chat dialog for a screen: it resolves the dialog room, makes sure the chat
 * service is logged in, and then either joins a group dialog or pages in private history.
 * Construction may block on loading the room and may start an InitQuickBloxTask whose success or
 * error callback re-enters initChat with the occupant list stored earlier. The dialog, the
 * listeners and the callback are shared state: addConnections registers listeners and presence,
 * and removeConnections undoes that and nulls the callback, which turns later history loads into
 * no-ops. A retry counter limits how often a missing login is retried before the callback gets an
 * error.
 */
package com.synelix.vume.chat2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.callbacks.ChatCallbacks;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.listeners.ChatParentListener;
import com.synelix.vume.listeners.DialogMessageListener;
import com.synelix.vume.listeners.DialogSentListener;
import com.synelix.vume.network.auth.InitQuickBloxTask;
import com.synelix.vume.network.ddb.tasks.DialogRoomTask;
import com.synelix.vume.network.qb.CreateDialogRoomTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.KeyboardUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.QBRoster;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

/**
 * Drives a QuickBlox chat dialog: login, occupants, joining,
 * history and listeners
 */
@Instrumented
public class ChatController implements InitQuickBloxTask.InitQuickBloxListener {



    // Connections
    private ConnectionListener connectionListener;
    /**
     * Occupant ids from the last initChat call that got past the login check; the init callbacks
     * reuse this list rather than any newer one.
     */
    List<String> occupantIds;
    // QB
    private QBChatService chatService;
    /**
     * The dialog taken from dialogRoom; it stays null when the constructor returns early because
     * the room could not be loaded.
     */
    QBChatDialog dialog;
    DialogRoom dialogRoom;
    /**
     * Created in addConnections and detached and cleared in removeConnections, so it is non-null
     * only between those two calls.
     */
    private DialogMessageListener messageListener;
    private DialogSentListener sentListener;
    // Pagination
    private int pageOffset;
    /**
     * Our listener of chat callbacks
     */
    QBEntityCallback<List<QBChatMessage>> callback;
    /**
     * Passed to each listener created in addConnections, and told about missing credentials in the
     * constructor.
     */
    private ChatCallbacks errorHandler;
    /**
     * Kept from the constructor's parentListener argument; nothing in this class reads it.
     */
    @Nullable
    final ChatParentListener roomListener;


    /**
     * Login attempts left: relogin decrements it per InitQuickBloxTask started, and
     * onInitQBSuccess restores it to 3; at 0, relogin reports an init error instead of retrying.
     */
    private int loginRetries = 3;




    /**
     * Order matters: the room and dialog are resolved first, then login is started if no QuickBlox
     * id is stored, and presence is requested only when an id already exists.
     */
    public ChatController(@NonNull String identityId, DialogRoom dialogRoom, QBEntityCallback<List<QBChatMessage>> callback,
                          ChatCallbacks errorHandler, @Nullable ChatParentListener parentListener) {
        this.callback = callback;
        this.errorHandler = errorHandler;
        roomListener = parentListener;
        chatService = QBChatService.getInstance();
        this.dialogRoom = dialogRoom;

        if (this.dialogRoom == null || this.dialogRoom.getDialog() == null) {
            try {
                // get() waits on the calling thread for the task to finish, so the constructor
                // blocks until the room is loaded.
                AsyncTask dialogRoomTask = AsyncTaskInstrumentation.execute(new DialogRoomTask(identityId, null));
                this.dialogRoom = (DialogRoom) dialogRoomTask.get();
                if (this.dialogRoom == null) {
                    Logger.debug("Error while loading dialog room - DialogRoomTask returned null");
                    // Early returns here leave dialog and connectionListener null, and every
                    // method that dereferences dialog will then throw.
                    return;
                }
            } catch (InterruptedException | ExecutionException e) {
                Logger.error(e);
                return;
            }
        }

        dialog = this.dialogRoom.getDialog();

        connectionListener = new ReconnectListener(this);

        String qbId = SessionManager.getInstance().getQbId();
        // No stored QuickBlox id means login has to happen here; if the identity id is missing
        // too, the user sees the credentials message and nothing else is set up.
        if (qbId == null) {
            String userIdentityId = SessionManager.getInstance().getIdentityId();
            if (userIdentityId == null) {
                final String credentials = AppUtils.getString(R.string.credentials_error);
                // The message is posted to the main looper so it is shown on the UI thread
                // whatever thread built the controller.
                new Handler(Looper.getMainLooper()).post(() -> KeyboardUtils.showMessage(credentials));
                errorHandler.onCredentialsError();
                return;
            } else {
                // Login runs with this class as listener, so its result arrives in onInitQBSuccess
                // or onInitQBError, which then call initChat(occupantIds), still null at this
                // point.
                InitQuickBloxTask.getInstance().execute(userIdentityId, this);
            }
        }

        QBRoster roster = chatService.getRoster();
        if (roster != null && qbId != null) {
            // Integer.valueOf throws NumberFormatException if the stored id is not numeric.
            roster.getPresence(Integer.valueOf(qbId));
        }
    }

    private void relogin() {
        Logger.debug("relogin");
        ErrorReporter.logEvent("Quickblox", "Relogin...");
        // Without a network the attempt is dropped silently: loginRetries is unchanged and the
        // callback is not told.
        if (!CognitoJWTParser.isNetworkConnected()) {
            Logger.error("relogin: there no internet connection");
            ErrorReporter.logEvent("Quickblox", "No internet connection");
            return;
        }
        String userIdentityId = SessionManager.getInstance().getIdentityId();
        // Example: starting at 3, a failing login goes relogin → onInitQBError → initChat →
        // relogin three times, taking the counter to 0, and the fourth pass reports
        // chat_qb_init_error to the callback.
        if (loginRetries > 0 && userIdentityId != null) {
            InitQuickBloxTask.getInstance().execute(userIdentityId, this);
            loginRetries--;
        } else {
            if (callback != null) {
                callback.onError(new QBResponseException(AppUtils.getString(R.string.chat_qb_init_error)));
            }
        }
    }


    @Override
    public void onInitQBError(QBResponseException exception) {
        Logger.error("onInitQBError");
        ErrorReporter.logEvent("Quickblox", "Init error: " + exception.getMessage());
        // A failed init still re-enters initChat; if the service remains logged out, that path
        // calls relogin again, which is what spends the retry counter.
        initChat(occupantIds);
    }

    @Override
    public void onInitQBSuccess() {
        Logger.debug("onInitQBSuccess");
        ErrorReporter.logEvent("Quickblox", "Init success");
        loginRetries = 3;
        initChat(occupantIds);
    }

    public DialogRoom getDialogRoom() {
        return dialogRoom;
    }

    public void resetChat() {
        // A null list skips the occupant-adding branch, so this only joins the group or reloads
        // private history.
        initChat((List) null);
    }

    public void loadHistory() {
        ErrorReporter.logEvent("Quickblox", "Loading chat history...");
        if (dialog == null) {
            ErrorReporter.logEvent("Quickblox", "Dialog id is null!");
            return;
        }
        if (callback == null) {
            ErrorReporter.logEvent("Quickblox", "mQBEntityCallback is null");
            return;
        }
        // Pages are 50 messages: the first call skips 0, the second 50, the third 100, because
        // pageOffset moves forward right after each request.
        int skipPagination = pageOffset;
        // The unread count before the fetch is passed to MessageHistoryCallback along with the
        // page.
        Integer unreadCountBefore = dialog.getUnreadMessageCount();
        ChatMessageManager.getInstance().getDialogMessages(dialog, skipPagination, new MessageHistoryCallback(this, unreadCountBefore));
        pageOffset += 50;
    }

    /**
     * Reverses addConnections and must run after it: it dereferences dialog, and group dialogs are
     * also left before listeners are removed.
     */
    public void removeConnections() {
        Logger.debug("removeConnections");

        // Only for group chats
        if (!dialog.getType().equals(QBDialogType.PRIVATE)) {
            CognitoJWTParser.exitFromDialog(dialog);
        }

        // Remove listeners
        dialog.removeMessageListrener(messageListener);
        dialog.removeMessageSentListener(sentListener);

        // Remove connection listener
        chatService.removeConnectionListener(connectionListener);

        chatService.stopAutoSendPresence();

        // With the callback cleared, loadHistory returns early and relogin no longer reports
        // errors.
        callback = null;


        if (messageListener != null) {
            messageListener.detach();
            messageListener = null;
        }

        if (sentListener != null) {
            sentListener.detach();
            sentListener = null;
        }

    }

    /**
     * Synchronized so that concurrent calls apply their unread-count decrements and saves one at a
     * time.
     */
    public synchronized void markRead(QBChatMessage chatMessage) {
        try {
            QBChatDialog currentDialog = dialog;
            currentDialog.readMessage(chatMessage);
            // Update the unread message count in local db
            Integer unreadCount = currentDialog.getUnreadMessageCount();
            // The local count only goes down from a positive value: 3 becomes 2, while 0 or null
            // is left as it is before the dialog is saved.
            if (unreadCount != null && unreadCount > 0) {
                currentDialog.setUnreadMessageCount(unreadCount - 1);
            }
            DialogStore.saveDialog(currentDialog);
        } catch (NullPointerException | SmackException.NotConnectedException | XMPPException error) {
            ErrorReporter.logEvent("Quickblox", "Read message error: " + error.getMessage());
            Logger.error("read onError: e=[%s]", error);
        }
    }

    public void updateLastMessage(QBChatMessage chatMessage) {
        // Receiving a message counts as reading everything, so unread goes to 0 while the
        // last-message fields are copied from this message before the save.
        dialog.setUnreadMessageCount(0);
        dialog.setLastMessageUserId(chatMessage.getSenderId());
        dialog.setLastMessage(chatMessage.getBody());
        dialog.setLastMessageDateSent(chatMessage.getDateSent());
        DialogStore.saveDialog(dialog);
    }

    /**
     * Logs in if needed, adds any new occupants, then joins the dialog or loads its history
     */
    public void initChat(@Nullable List<String> ids) {
        ErrorReporter.logEvent("Quickblox", "Init chat...");
        // When the service is logged out, ids are not stored; the retry started by relogin
        // continues with whatever occupantIds held before.
        if (!chatService.isLoggedIn()) {
            ErrorReporter.logEvent("Quickblox", "Logged in to chat service: false");
            relogin();
            return;
        }
        occupantIds = ids;


        // Do we need to add any occupants to group?
        List<Integer> occupantsList = null;
        if (occupantIds != null) {
            occupantsList = new ArrayList<>();
            for (String occupantId : occupantIds) {
                // Integer.parseInt throws NumberFormatException on a non-numeric id, and the
                // exception leaves initChat.
                occupantsList.add(Integer.parseInt(occupantId));
            }
            // Are there any occupants on the UI that aren't in the dialog yet?
            if (occupantsList.isEmpty() || dialog.getOccupants().containsAll(occupantsList)) {
                occupantsList = null;
            }
        }


        // Are there occupants that need to be added? Are we in private chat? If so we need to
        // create new dialog group
        if (ids != null && occupantsList != null && !dialog.getOccupants().containsAll(occupantsList)) {
            // The new ids are added to the local dialog object first, so the private branch passes
            // the enlarged occupant list to CreateDialogRoomTask.
            dialog.getOccupants().addAll(occupantsList);
            // Group dialogs get the users added, private ones become a new group room
            if (!dialog.isPrivate()) {
                QBChatDialog groupDialog = dialog;
                QBEntityCallback<QBChatDialog> addUsersCallback = new AddUsersCallback(this);
                Logger.debug("addUsersToDialog =[%s], usersIds=[%s]", groupDialog, occupantsList);
                QBDialogRequestBuilder builder = new QBDialogRequestBuilder();
                for (Integer userId : occupantsList) {
                    builder.addUsers(userId);
                }
                // When KeyboardUtils.isMainThread() is true the update runs through performAsync;
                // otherwise perform() blocks here and the result or exception is passed to the
                // same callback.
                if (KeyboardUtils.isMainThread()) {
                    QBRestChatService.updateGroupChatDialog(groupDialog, builder).performAsync(addUsersCallback);
                } else {
                    try {
                        addUsersCallback.onSuccess((QBChatDialog) QBRestChatService.updateGroupChatDialog(groupDialog, builder).perform(),
                                null);
                    } catch (QBResponseException e) {
                        addUsersCallback.onError(e);
                    }
                }
            } else {
                AsyncTaskInstrumentation.execute(new CreateDialogRoomTask(dialog.getOccupants(), QBDialogType.GROUP,
                        "<<group_chat_room_default_name>>", new CreateDialogRoomCallback(this)));
            }
            // Returning here skips joining and history loading for this call.
            return;
        }

        // If there is a dialog, join it (groups) or load its history (private)
        if (dialog != null) {
            // Group types join the room; PRIVATE loads history; any other type does nothing.
            switch (dialog.getType()) {
                case PUBLIC_GROUP:
                case GROUP: {
                    Logger.debug("joinGroup");
                    ErrorReporter.logEvent("Quickblox", "Joining group...");
                    if (!QBChatService.getInstance().isLoggedIn()) {
                        ErrorReporter.logEvent("Quickblox", "Logged in to chat service: false");
                        relogin();
                    } else {
                        // Joining group
                        // We don't need history messages
                        // We just want to join
                        DiscussionHistory history = new DiscussionHistory();
                        // Zero stanzas asks the server to send no past messages on join, since
                        // history is paged through loadHistory instead.
                        history.setMaxStanzas(0);

                        // Join the group
                        Logger.debug("joinGroup mDialog=[%s]", dialog);
                        dialog.initForChat(QBChatService.getInstance());
                        dialog.join(history, new JoinDialogCallback(this));
                    }
                    break;
                }
                case PRIVATE:
                    loadHistory();
            }
        }
    }

    /**
     * Registers the message listeners and keeps presence going while logged in
     */
    public void addConnections() {
        Logger.debug("addConnections");
        // Offline, nothing is registered and the callback, if still set, gets the no-connection
        // error.
        if (!CognitoJWTParser.isNetworkConnected()) {
            if (callback != null) {
                callback.onError(new QBResponseException(AppUtils.getString(R.string.error_no_connection_message)));
            }
            return;
        }
        // Setup listeners
        messageListener = new DialogMessageListener(errorHandler);
        sentListener = new DialogSentListener(errorHandler);

        // Register listener for incoming messages
        dialog.addMessageListener(messageListener);

        // Register listener for sent messages
        dialog.addMessageSentListener(sentListener);

        if (QBChatService.getInstance().isLoggedIn()) {
            dialog.initForChat(chatService);
            chatService.addConnectionListener(connectionListener);
            // Send presence every 30 seconds
            chatService.startAutoSendPresence(30L);
        } else {
            // This anonymous listener replaces the controller as receiver, so its success does not
            // reset loginRetries or call initChat, and its error is only logged.
            InitQuickBloxTask.getInstance().execute(SessionManager.getInstance().getIdentityId(), new InitQuickBloxTask.InitQuickBloxListener() {
                @Override
                public void onInitQBSuccess() {
                    dialog.initForChat(chatService);
                    chatService.addConnectionListener(connectionListener);
                    // Send presence every 30 seconds
                    chatService.startAutoSendPresence(30L);
                }

                @Override
                public void onInitQBError(QBResponseException exception) {
                    Logger.debug(exception);
                }
            });
        }
    }

    public void deleteMessage(QBChatMessage message) {
        // Deletion goes through ChatMessageManager directly; the dialog's stored fields are not
        // changed here.
        ChatMessageManager.getInstance().deleteMessage(message);
    }


}
