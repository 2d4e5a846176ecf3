/*
 * Connection listener that, once the XMPP connection comes back, logs the event through
 * ConnectionLogger and re-runs ChatController.initChat with the occupant ids still pending, so the
 * dialog is rejoined or its history reloaded.
 */
package com.synelix.vume.chat2;

import com.synelix.vume.listeners.ConnectionLogger;

class ReconnectListener extends ConnectionLogger {
    final ChatController chatController;

    ReconnectListener(ChatController chatController) {
        this.chatController = chatController;
    }

    @Override
    public void reconnectionSuccessful() {
        super.reconnectionSuccessful();
        // Re-init the chat with the current occupants once reconnected
        chatController.initChat(chatController.occupantIds);
    }
}
