// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat.request;

public class QBMessageUpdateBuilder {
    private String text;
    private boolean delivered;
    private boolean read;

    public QBMessageUpdateBuilder updateText(String text) {
        this.text = text;
        return this;
    }

    public QBMessageUpdateBuilder markDelivered() {
        delivered = true;
        return this;
    }

    public QBMessageUpdateBuilder markRead() {
        read = true;
        return this;
    }

    public String getText() {
        return text;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public boolean isRead() {
        return read;
    }
}
