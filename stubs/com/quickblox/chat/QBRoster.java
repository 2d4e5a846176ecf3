// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat;

import com.quickblox.chat.model.QBPresence;
import com.quickblox.core.server.QBStore;

public class QBRoster {
    public QBPresence getPresence(Integer userId) {
        // Online here only for the chat user logged in within this process, unlike the SDK, which
        // reports the presence the chat server sends.
        return new QBPresence(userId, QBStore.get().isOnline(userId) ? QBPresence.Type.online : QBPresence.Type.offline);
    }
}
