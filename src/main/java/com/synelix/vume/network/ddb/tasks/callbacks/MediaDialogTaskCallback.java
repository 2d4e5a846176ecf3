/*
 * Hands the QuickBlox QBChatDialog to a listener when a media dialog task finishes.
 */
package com.synelix.vume.network.ddb.tasks.callbacks;

import com.quickblox.chat.model.QBChatDialog;

public interface MediaDialogTaskCallback {
    void onMediaDialogTaskFinished(QBChatDialog chatDialog);
}
