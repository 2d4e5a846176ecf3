// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat.model;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogMessageSentListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBStore;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class QBChatDialog implements Serializable {
    private String dialogId;
    private String name;
    private QBDialogType type;
    private ArrayList<Integer> occupantsIds = new ArrayList<>();
    private String roomJid;
    private String lastMessage;
    private long lastMessageDateSent;
    private Integer lastMessageUserId;
    private Integer unreadMessageCount;
    private Integer userId;
    private Date createdAt;
    private Date updatedAt;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public List<Integer> getOccupants() {
        return occupantsIds;
    }

    public void setOccupantsIds(List<Integer> occupantsIds) {
        this.occupantsIds = occupantsIds == null ? new ArrayList<>() : new ArrayList<>(occupantsIds);
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isPrivate() {
        return type == QBDialogType.PRIVATE;
    }

    public void initForChat(QBChatService chatService) {
        // The chatService argument is ignored and chat calls work without this call; the SDK needs
        // it before a dialog can join or send.
        if (dialogId == null || type == null) {
            throw new IllegalArgumentException("A dialog needs an id and a type to chat");
        }
    }

    /** Whether the logged-in chat user is in this group's room. */
    public boolean isJoined() {
        return QBStore.get().isJoined(dialogId);
    }

    public void join(DiscussionHistory history, QBEntityCallback<Void> callback) {
        // The room is entered before join returns and only the callback is posted; the SDK's
        // callback form of join returns at once and joins in the background.
        try {
            QBStore.get().join(dialogId, history == null ? 0 : history.getMaxStanzas());
            QBStore.post(() -> callback.onSuccess(null, new android.os.Bundle()));
        } catch (QBResponseException e) {
            QBStore.post(() -> callback.onError(e));
        }
    }

    public void leave() throws XMPPException, SmackException.NotConnectedException {
        QBStore.get().leave(dialogId);
    }

    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        QBStore.get().send(dialogId, message, true);
    }

    public void sendMessageWithoutJoin(QBChatMessage message) throws SmackException.NotConnectedException {
        QBStore.get().send(dialogId, message, false);
    }

    public void readMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        // Only the stored read ids change and the sender gets no read status, which the SDK sends
        // to the sender over chat.
        QBStore.get().read(message);
    }

    public Collection<Integer> requestOnlineUsers()
            throws XMPPException, SmackException.NoResponseException, SmackException.NotConnectedException {
        return QBStore.get().onlineUsers(dialogId);
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        if (dialogId != null) {
            QBStore.get().addListener(dialogId, listener);
        }
    }

    public void removeMessageListrener(QBChatDialogMessageListener listener) {
        QBStore.get().removeListener(dialogId, listener);
    }

    public void addMessageSentListener(QBChatDialogMessageSentListener listener) {
        if (dialogId != null) {
            QBStore.get().addListener(dialogId, listener);
        }
    }

    public void removeMessageSentListener(QBChatDialogMessageSentListener listener) {
        QBStore.get().removeListener(dialogId, listener);
    }

    @Override
    public String toString() {
        return "QBChatDialog{id=" + dialogId + ", type=" + type + ", name=" + name + ", occupants=" + occupantsIds + "}";
    }
}
