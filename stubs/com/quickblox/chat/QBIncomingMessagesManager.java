// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.server.QBStore;

/** Receives every message delivered to the logged-in user, whatever the dialog. */
public class QBIncomingMessagesManager {
    public void addDialogMessageListener(QBChatDialogMessageListener listener) {
        QBStore.get().addListener(null, listener);
    }
}
