/*
 * Plain data holder for one chat dialog, extending DBFlow's BaseModel so it can be stored and
 * loaded as a row. It carries the dialog's identifiers, a summary of its latest message, an unread
 * count and creation and update times. Each field is reached only through a getter and setter pair
 * that does no checks or conversion.
 */
package com.synelix.vume.storage.database.models.messages;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SQLDialog extends BaseModel {

    private String dialogId;

    private String name;

    private String roomJid;

    private String lastMessage;

    /**
     * Boxed Integer, so it is null until set; unboxing a null value throws NullPointerException.
     */
    private Integer type;

    /**
     * Primitive long, so it defaults to 0 and can never be null, unlike the Integer fields beside
     * it.
     */
    private long lastMessageDateSent;

    private String userIdentityId;

    /**
     * Boxed Integer, null until set, kept apart from the string userIdentityId.
     */
    private Integer userId;

    /**
     * Boxed, so it reads as null rather than 0 until a count is set.
     */
    private Integer unreadMessageCount;

    /**
     * Primitive long that reads 0 until set, as createdAt does.
     */
    private long updatedAt;

    private long createdAt;

    /**
     * Boxed Integer, null until set, held alongside lastMessage and lastMessageDateSent.
     */
    private Integer lastMessageUserId;

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }

    public String getName() {
        return name;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public Integer getType() {
        return type;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserIdentityId() {
        return userIdentityId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserIdentityId(String userIdentityId) {
        this.userIdentityId = userIdentityId;
    }
}
