/*
 * Continues ChatController's group flow once joining a dialog completes. Success loads the first
 * history page; failure is logged and passed to the controller's callback if one is still set.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import com.synelix.vume.utils.ErrorReporter;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

class JoinDialogCallback implements QBEntityCallback {
    final ChatController chatController;

    JoinDialogCallback(ChatController chatController) {
        this.chatController = chatController;
    }

    @Override
    public void onSuccess(Object o, Bundle bundle) {
        chatController.loadHistory();
    }

    @Override
    public void onError(QBResponseException e) {
        ErrorReporter.logEvent("Quickblox", "Join dialogId error: " + e.getMessage());
        if (chatController.callback != null) {
            chatController.callback.onError(e);
        }
    }
}
