/*
 * Process-wide singleton that collects QuickBlox chat messages in arrival order. Callers can only
 * add, clear and count them, and getInstance creates the instance lazily under a lock.
 */
package com.synelix.vume.chat;

import com.quickblox.chat.model.QBChatMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageBuffer {

    private static MessageBuffer instance;
    private List<QBChatMessage> messages;

    private MessageBuffer() {
        messages = new ArrayList<>();
    }

    public static synchronized MessageBuffer getInstance() {
        if (instance == null) {
            instance = new MessageBuffer();
        }
        return instance;
    }

    public void clear() {
        messages.clear();
    }

    public Integer size() {
        return messages.size();
    }

    public void add(QBChatMessage message) {
        messages.add(message);
    }
}
