/*
 * Stores one key/value property of a chat message as a DBFlow model. A message can have several
 * such rows, all pointing at it through messageId, and BaseModel supplies the saving and loading.
 */
package com.synelix.vume.storage.database.models.messages;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One key/value property of a chat message (messageId); id is the row's own autoincrement key.
 */
public class SQLMessageProperties extends BaseModel {
    /**
     * Boxed, so it stays null on a row that has not been saved yet.
     */
    private Integer id;

    /**
     * Holds the chat message id, the same value as the id of the matching SQLMessage.
     */
    private String messageId;

    private String propertyKey;

    private String propertyValue;

    public Integer getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPropertyKey() {
        return propertyKey;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}
