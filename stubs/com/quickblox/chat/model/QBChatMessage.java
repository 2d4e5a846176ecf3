// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat.model;

import com.quickblox.core.server.QBStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QBChatMessage implements Serializable {
    private final String id = QBStore.newId();
    private String dialogId;
    private String body;
    private Integer senderId;
    private long dateSent;
    private boolean markable;
    private final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
    private final ArrayList<Integer> readIds = new ArrayList<>();
    private final ArrayList<Integer> deliveredIds = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    /** Seconds since the epoch. */
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public void setMarkable(boolean markable) {
        // Stored but never read here, so no delivered or read status is sent back; in the SDK a
        // markable message asks the recipient for those statuses.
        this.markable = markable;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public List<Integer> getReadIds() {
        return readIds;
    }

    public List<Integer> getDeliveredIds() {
        return deliveredIds;
    }

    @Override
    public String toString() {
        return "QBChatMessage{id=" + id + ", dialogId=" + dialogId + ", senderId=" + senderId + ", body=" + body + "}";
    }
}
