/*
 * Handles the server reply to adding users to a group dialog on behalf of ChatController. On
 * success it adopts the returned dialog, records the pending occupants in the room and saves the
 * room locally, then clears the pending ids and restarts initChat. On failure it passes the error
 * to the controller's history callback.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.ErrorReporter;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

class AddUsersCallback implements QBEntityCallback {

    final ChatController chatController;

    AddUsersCallback(ChatController chatController) {
        this.chatController = chatController;
    }

    @Override
    public void onSuccess(Object o, Bundle bundle) {
        QBChatDialog qbDialog = (QBChatDialog) o;
        ErrorReporter.logEvent("Quickblox", "Users added to dialogId");
        // The controller's dialog and its room both take the server's copy, so the next join uses
        // the updated occupant list.
        chatController.dialog = qbDialog;
        chatController.dialogRoom.setDialog(chatController.dialog);
        // Add new occupants to existing dialog room
        chatController.dialogRoom.addOccupants(chatController.occupantIds);
        // Save new dialog room into local DB
        DialogStore.saveDialogWrapper(chatController.dialogRoom);
        // Now Lets initChat again
        chatController.occupantIds = null;
        // Because occupantIds is now null, this pass of initChat adds no users and goes straight
        // to joining the group.
        chatController.resetChat();

    }

    @Override
    public void onError(QBResponseException e) {
        ErrorReporter.logEvent("Quickblox", "Add users to dialogId error: " + e.getMessage());
        if (chatController.callback != null) {
            chatController.callback.onError(e);
        }
    }
}
