/*
 * Receives the single DialogRoom produced when a dialog room task finishes.
 */
package com.synelix.vume.network.ddb.tasks.callbacks;

import com.synelix.vume.chat.dialog.DialogRoom;

public interface DialogRoomTaskCallback {
    void onDialogsRoomsTaskFinished(DialogRoom dialogRoom);
}
