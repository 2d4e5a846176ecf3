// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat.listeners;

import com.quickblox.chat.model.QBChatMessage;

public interface QBChatDialogMessageSentListener {
    void processMessageSent(String dialogId, QBChatMessage message);

    void processMessageFailed(String dialogId, QBChatMessage message);
}
