// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.model.QBEntity;

public class QBEvent extends QBEntity {
    private String message;
    private StringifyArrayList<Integer> userIds;
    private QBEnvironment environment;
    private QBNotificationType notificationType;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StringifyArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public void setNotificationType(QBNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    @Override
    public String toString() {
        return "QBEvent{id=" + id + ", userIds=" + userIds + ", environment=" + environment
                + ", notificationType=" + notificationType + ", message=" + message + "}";
    }
}
