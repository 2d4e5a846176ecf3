/*
 * Holds one stored chat message as a DBFlow model. BaseModel supplies saving, loading and
 * deleting, while this class only carries the column values through plain getters and setters. The
 * id is the chat message id, and dialogId ties the row to its conversation.
 */
package com.synelix.vume.storage.database.models.messages;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One chat message of a dialog, keyed by its chat message id.
 */
public class SQLMessage extends BaseModel {
    private String id;

    private String dialogId;

    /**
     * A primitive, so a message that was never given a date reads 0 rather than null.
     */
    private long dateSent;

    private String body;

    /**
     * Boxed, so the value is null when no recipient was set. Unboxing it to an int then throws
     * NullPointerException, and the same holds for senderId.
     */
    private Integer recipientId;

    private Integer senderId;

    public String getBody() {
        return body;
    }

    public long getDateSent() {
        return dateSent;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getId() {
        return id;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }
}
