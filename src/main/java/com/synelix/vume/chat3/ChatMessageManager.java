/*
 * Builds, fetches, sends, edits and deletes QuickBlox dialog messages, and raises push events for
 * the other occupants of a dialog. Every network method chooses its path from
 * KeyboardUtils.isOnline(). When that returns true, the request runs with performAsync and the
 * result arrives in a callback. Otherwise it runs with a blocking perform on the calling thread,
 * and the result or error is handled before the method returns. Sending flows through
 * sendMessageToExistingDialog, then createRegularMessage, then addMessageToRoom, then
 * createPushEvent, so each message that goes out is followed by one push event. The only instance
 * state is the dispatcher that getHelper creates lazily.
 */
package com.synelix.vume.chat3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.listeners.ChatMessageListener;
import com.synelix.vume.chat2.IncomingMessageDispatcher;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.KeyboardUtils;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.request.QBMessageUpdateBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.json.JSONObject;

@SuppressLint("ThrowableNotAtBeginning") 
public class ChatMessageManager {

    /**
     * Null until the first getHelper call, which creates the instance and keeps it for the
     * singleton's lifetime.
     */
    private IncomingMessageDispatcher dialogStore;

    /**
     * The nested holder class is initialised on the first call, so the single instance is built
     * then, and class initialisation guarantees it is built only once.
     */
    public static ChatMessageManager getInstance() {
        return MessageManagerHolder.INSTANCE;
    }

    private static final class MessageManagerHolder {
        private static final ChatMessageManager INSTANCE = new ChatMessageManager();
    }

    /**
     * Builds the message without sending it; callers send it through the dialog. Both ids are read
     * from SessionManager on every call, so a message built before a session change carries the
     * old sender.
     */
    @NonNull
    public QBChatMessage createRegularMessage(QBChatDialog chatDialog, String messageText) {
        Logger.debug("createRegularMessage: id=[%s], message=[%s]", chatDialog, messageText);
        // Integer.parseInt throws NumberFormatException if the stored QuickBlox id is null or not
        // numeric, so nothing is built without a session.
        int senderId = Integer.parseInt(SessionManager.getInstance().getQbId());
        String identityId = SessionManager.getInstance().getIdentityId();
        String senderName = UserStorage.getCurrentUsername();
        QBChatMessage chatMessage = new QBChatMessage();
        chatMessage.setBody(messageText);
        chatMessage.setMarkable(true);
        chatMessage.setSenderId(senderId);
        // Integer division drops the remainder, for example 12,345 becomes 12.
        chatMessage.setDateSent(KeyboardUtils.getCurrentTimestamp() / 1000);
        chatMessage.setDialogId(chatDialog.getDialogId());
        // These custom properties travel with the message, so receivers get the sender's identity
        // id, display name and the dialog type as text without looking them up.
        chatMessage.setProperty("senderIdentityId", identityId);
        chatMessage.setProperty("senderIdentityId", identityId);
        chatMessage.setProperty("displayName", senderName);
        chatMessage.setProperty("displayName", senderName);
        chatMessage.setProperty("dialogType", chatDialog.getType().toString());
        // QuickBlox stores a chat message in server history only when this property is "1", which
        // makes it visible to getDialogMessages later.
        chatMessage.setProperty("save_to_history", "1");

        return chatMessage;
    }

    /**
     * Returns nothing; a non-null count is passed with the dialog id to
     * CognitoJWTParser.sendMediaMessagesCountBroadcast. A null count is dropped, and errors are
     * only logged and reported, never thrown.
     */
    public void getMessagesCount(String dialogId) {
        Logger.debug("getMessagesCount: user=[%s]", dialogId);
        if (KeyboardUtils.isOnline()) {
            QBRestChatService.getDialogMessagesCount(dialogId).performAsync(new QBEntityCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer, Bundle bundle) {
                            Logger.debug("getMessagesCount onSuccessUpdate = %s", integer);
                            if (integer != null) {
                                CognitoJWTParser.sendMediaMessagesCountBroadcast(dialogId, (int) integer);
                            }
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            Logger.error("getMessagesCount onError");
                            ErrorReporter.logEvent("Quickblox", String.format("Get Messages Count error: %s", e.getMessage()));
                        }
                    }
            );
        } else {
            // Blocks the calling thread until the server answers, so this branch must not run on
            // the main thread.
            try {
                Integer integer = QBRestChatService.getDialogMessagesCount(dialogId).perform();
                if (integer != null) {
                    CognitoJWTParser.sendMediaMessagesCountBroadcast(dialogId, (int) integer);
                }
            } catch (QBResponseException e) {
                ErrorReporter.logEvent("Quickblox", String.format("Get Messages Count error: %s", e.getMessage()));
                Logger.error("getMessagesCount onError");
            }
        }
    }

    /**
     * messagesPagination is a skip offset, not a page number: with an offset of 100 the request
     * returns up to 50 messages, the 101st to the 150th counted from the newest.
     */
    public void getDialogMessages(
        @NonNull QBChatDialog chatDialog, @NonNull Integer messagesPagination,
        @NonNull QBEntityCallback<ArrayList<QBChatMessage>> messageCallback){
        Logger.debug("getDialogMessages: diloag=[%s], messagesPagination=[%s], callback=[%s]", 
            chatDialog, messagesPagination, messageCallback);
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.setSkip(messagesPagination);
        requestBuilder.setLimit(50);
        // Newest first, so a larger skip walks further back in time.
        requestBuilder.sortDesc("date_sent");
        if (KeyboardUtils.isOnline()) {
            QBRestChatService.getDialogMessages(chatDialog, requestBuilder).performAsync(messageCallback);
        } else {
            try {
                ArrayList<QBChatMessage> messages = QBRestChatService.getDialogMessages(chatDialog, requestBuilder).perform();
                // The offline branch calls the callback synchronously with a null Bundle, so
                // callbacks must not depend on the bundle.
                messageCallback.onSuccess(messages, null);
            } catch (QBResponseException e) {
                messageCallback.onError(e);
            }
        }

    }

    /**
     * The room comes from DialogStore, and a missing room, dialog or occupant list throws a
     * RuntimeException before any network work. Private dialogs send at once; group dialogs join
     * first and send in the join callback. NotConnectedException is logged and reported here, not
     * passed to the caller.
     */
    public void sendMessageToExistingDialog(String chatId, Media media, String messageText) {
        Logger.debug("sendMessageToExistingDialog: id=[%s], messageText=[%s]", chatId, messageText);
        final DialogRoom vumeChatRoom = DialogStore.getFirstDialogWrapper(chatId);
        if (vumeChatRoom == null || vumeChatRoom.getDialog() == null || vumeChatRoom.getOccupantIds() == null) {
            throw new RuntimeException("VuMeDialogRoom is not initialized");
        }
        final QBChatDialog RoomChat = vumeChatRoom.getDialog();
        // Binds the dialog to the chat service instance; sendMessage and join are called on this
        // dialog afterwards.
        RoomChat.initForChat(QBChatService.getInstance());
        final QBChatMessage chatMessage = createRegularMessage(RoomChat, messageText);

        // private dialogs send directly, group dialogs are joined without history first
        DiscussionHistory history = new DiscussionHistory();
        // Only the join in the group branch reads this object.
        history.setMaxStanzas(0);
        if (RoomChat.isPrivate()) {
            try {
                addMessageToRoom(vumeChatRoom, media, chatMessage);
            } catch (SmackException.NotConnectedException e) {
                Logger.debug("sendMessageToExistingDialog:addItem: = [%s]", e);
                ErrorReporter.logEvent("Quickblox", String.format("Send message error: %s", e.getMessage()));
            }
        } else {
            // The message was built before the join, so its date_sent is the time of this call,
            // not of the join.
            RoomChat.join(history, new QBEntityCallback() {
                        @Override
                        public void onSuccess(Object o, Bundle b) {
                            try {
                                ErrorReporter.logEvent("Quickblox", "Join id: success");
                                addMessageToRoom(vumeChatRoom, media, chatMessage);
                                // Reached only when sending and the push event returned normally;
                                // a NotConnectedException skips the exit.
                                CognitoJWTParser.exitFromDialog(RoomChat);
                            } catch (SmackException.NotConnectedException e) {
                                ErrorReporter.logEvent("Quickblox", String.format("Send message error: %s", e.getMessage()));
                                Logger.debug("sendMessageToExistingDialog:addItem: onSuccessUpdate = [%s]", e);
                            }
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            // On join failure the message is neither sent nor pushed.
                            Logger.debug("sendMessageToExistingDialog: onError = [%s]", e);
                            ErrorReporter.logEvent("Quickblox", String.format("Join id error: %s", e.getMessage()));
                        }
                    }
            );
        }
    }

    /**
     * Sends first, then pushes. If sendMessage throws, no push event is made. The receivers are
     * every occupant except the current user; for example, occupants "11", "42", "57" with own id
     * "42" give receivers {11, 57}. A non-numeric occupant id throws NumberFormatException after
     * the message has already gone out.
     */
    private void addMessageToRoom(
            DialogRoom vumeChatRoom, Media media, QBChatMessage mMessage)
            throws SmackException.NotConnectedException {
        Logger.debug("addItem: mVuMeDialogRoom=[%s], message=[%s]", vumeChatRoom, mMessage);
        vumeChatRoom.getDialog().sendMessage(mMessage);
        List<String> allUsersIds = vumeChatRoom.getOccupantIds();
        // A set, so an occupant id listed twice is pushed to once.
        Set<Integer> receivers =
                new HashSet<>(allUsersIds.size());
        String myId = SessionManager.getInstance().getQbId();
        for (String id : allUsersIds) {
            // Ids are compared as text, so "042" and "42" count as different users.
            if (!TextUtils.equals(myId, id)) {
                receivers.add(Integer.parseInt(id));
            }
        }
        createPushEvent(receivers, vumeChatRoom.getDialogId(), media, mMessage.getBody());
    }

    /**
     * The event is always a PRODUCTION push sent to the given user ids. Its message is a JSON text
     * holding the body, the dialog id and, when present, the media id and type. A failure while
     * building the JSON is logged, and the event is still sent with whatever keys were set before
     * it.
     */
    public void createPushEvent(@NonNull Set<Integer> userIds, @Nullable String Id,
                                @Nullable Media media, @NonNull String mMessage){
        Logger.debug("addItem: userIds=[%s], id=[%s], message=[%s]",
                userIds, Id, mMessage);
        Logger.debug("createPushEvent: userIdsList=[%s], id=[%s], message=[%s], media=[%s]",
                userIds, Id, mMessage, media);

        // QBEvent.setUserIds takes a StringifyArrayList, so the set is copied into one; iteration
        // order of the set decides the list order.
        StringifyArrayList<Integer> userIdsList = new StringifyArrayList<>();
        userIdsList.addAll(userIds);

        QBEvent qbEvent = new QBEvent();
        qbEvent.setUserIds(userIdsList);
        qbEvent.setEnvironment(QBEnvironment.PRODUCTION);
        qbEvent.setNotificationType(QBNotificationType.PUSH);

        Logger.debug("getJSONForPushEvenFromDialog: id=[%s], message=[%s]", Id, mMessage);
        JSONObject json = new JSONObject();
        try {
            // With the body "hi" and the dialog "d1", the payload is
            // {"message":"hi","dialog_id":"d1"}.
            json.put("message", mMessage);
            // org.json's put with a null value removes the key, so a null Id leaves dialog_id out
            // of the payload.
            json.put("dialog_id", Id);

            if(media != null) {
                String mediaId = media.getId();
                int mediaType = media.getMediaType();

                // media_type is written only together with media_id; a media object with an empty
                // or null id adds neither key.
                if(!TextUtils.isEmpty(mediaId)){
                    json.put("media_id", mediaId);
                    // media type 0 is a video, anything else a photo
                    String type = mediaType == 0 ? "video" : "photo";
                    json.put("media_type", type);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        qbEvent.setMessage(json.toString());

        // Both branches only log the outcome; callers get no result or error back.
        if (KeyboardUtils.isOnline()) {
            QBPushNotifications.createEvent(qbEvent).performAsync(new QBEntityCallback<QBEvent>() {
                        @Override
                        public void onSuccess(QBEvent qbEvent, Bundle bundle) {
                            Logger.debug("createEvent: onSuccessUpdate = [%s]",
                                    qbEvent.toString());
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            Logger.error(e);
                        }
                    }
            );
        } else {
            try {
                QBPushNotifications.createEvent(qbEvent).perform();
            } catch (QBResponseException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Sends the new text together with delivered and read marks in one request. The local message
     * body changes, and the listener is called, only after the server accepts the update; on
     * failure the local message stays unchanged. In the offline branch the listener runs on the
     * calling thread before this method returns.
     */
    public void updateMessage(@NonNull QBChatMessage message, String body, @Nullable ChatMessageListener listener) {
        Logger.debug("updateMessage: message=[%s]", message.getId());

        QBMessageUpdateBuilder messageUpdate = new QBMessageUpdateBuilder().updateText(body).markDelivered().markRead();
        if (KeyboardUtils.isOnline()) {
            QBRestChatService.updateMessage(message.getId(), message.getDialogId(), messageUpdate).performAsync(new QBEntityCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid, Bundle bundle) {
                            // Updating the local copy after success keeps it matching the server.
                            message.setBody(body);
                            if (listener != null) {
                                listener.onMessageUpdated(message);
                            }
                            Logger.debug("updateMessage: onSuccessUpdate");
                            ErrorReporter.logEvent("Quickblox", "Message updated");
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            Logger.error(e);
                            ErrorReporter.logEvent("Quickblox", String.format("Update message error: %s", e.getMessage()));
                        }
                    }
            );
        } else {
            try {
                QBRestChatService.updateMessage(message.getId(), message.getDialogId(), messageUpdate).perform();
                message.setBody(body);
                if (listener != null) {
                    listener.onMessageUpdated(message);
                }
            } catch (QBResponseException e) {
                Logger.error(e);
                ErrorReporter.logEvent("Quickblox", String.format("Update message error: %s", e.getMessage()));
            }
        }
    }

    public void deleteMessage(@NonNull QBChatMessage message){
        Logger.debug("deleteMessage: message=[%s]", message.getId());
        Logger.debug("my identity id: %s", SessionManager.getInstance().getIdentityId());
        // True only when the current user sent the message; this flag is passed to deleteMessages.
        // A message with a null sender id throws here before any request.
        Boolean delete_for_all = message.getSenderId().equals(Integer.parseInt(SessionManager.getInstance().getQbId()));
        if (KeyboardUtils.isOnline()) {
            QBRestChatService.deleteMessages(Collections.singleton(message.getId()), delete_for_all).performAsync(new QBEntityCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid, Bundle bundle) {
                            Logger.debug("updateMessage: onSuccessUpdate");
                            ErrorReporter.logEvent("Quickblox", "Message deleted");
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            Logger.error(e);
                            ErrorReporter.logEvent("Quickblox", String.format("Error deleting message: %s", e.getMessage()));
                        }
                    }
            );
        } else {
            try {
                QBRestChatService.deleteMessages(Collections.singleton(message.getId()), delete_for_all).perform();
            } catch (QBResponseException e) {
                Logger.error(e);
                ErrorReporter.logEvent("Quickblox", String.format("Error deleting message: %s", e.getMessage()));
            }
        }
    }

    /**
     * Passes false to deleteDialog. Only the server is touched here; the outcome is logged and
     * reported, not returned.
     */
    public void deleteChat(@NonNull String dialogId){
        Logger.debug("deleteChat: id=[%s]", dialogId);
        if (KeyboardUtils.isOnline()) {
            QBRestChatService.deleteDialog(dialogId, false).performAsync(new QBEntityCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid, Bundle bundle) {
                            Logger.debug("deleteChat: onSuccessDelete");
                            ErrorReporter.logEvent("Quickblox", "Dialog deleted");
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            Logger.error(e);
                            ErrorReporter.logEvent("Quickblox", String.format("Error deleting id: %s", e.getMessage()));
                        }
                    }
            );
        } else {
            try {
                QBRestChatService.deleteDialog(dialogId, false).perform();
            } catch (QBResponseException e) {
                Logger.error(e);
                ErrorReporter.logEvent("Quickblox", String.format("Error deleting id: %s", e.getMessage()));
            }
        }
    }

    /**
     * Creates the dispatcher on the first call and returns that same instance afterwards.
     */
    public IncomingMessageDispatcher getHelper(){
        if (this.dialogStore == null) {
            this.dialogStore = new IncomingMessageDispatcher();
        }
        return this.dialogStore;
    }

}
