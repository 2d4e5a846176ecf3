/*
 * Receives the result of turning a private chat into a new group room. Success hands the new
 * room's dialog id to the controller's roomListener, cast to DialogContainerFragment. Failure
 * reports a fixed "Users can not be added" error to the controller's history callback when one is
 * still set.
 */
package com.synelix.vume.chat2;

import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.network.qb.CreateDialogRoomTask;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.utils.ErrorReporter;
import com.quickblox.core.exception.QBResponseException;

class CreateDialogRoomCallback implements CreateDialogRoomTask.CreateDialogListener {

    final ChatController chatController;

    CreateDialogRoomCallback(ChatController chatController) {
        this.chatController = chatController;
    }

    @Override
    public void onDialogRoomCreated(DialogRoom dialogRoom) {
        ErrorReporter.logEvent("Quickblox", "Dialog room created");
        // Without a roomListener, the new room is only logged.
        if (chatController.roomListener != null) {
            ((DialogContainerFragment)chatController.roomListener).setDialogId(dialogRoom.getDialogId());
        }
    }

    @Override
    public void onDialogRoomCreateError() {
        ErrorReporter.logEvent("Quickblox", "Dialog room create error");
        if (chatController.callback != null) {
            chatController.callback.onError(new QBResponseException("Users can not be added"));
        }
    }
}
