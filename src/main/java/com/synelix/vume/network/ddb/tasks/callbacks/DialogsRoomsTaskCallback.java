/*
 * Receives the list of DialogRoom objects once a dialog rooms task finishes.
 */
package com.synelix.vume.network.ddb.tasks.callbacks;

import com.synelix.vume.chat.dialog.DialogRoom;

import java.util.List;

public interface DialogsRoomsTaskCallback{
    void onDialogsRoomsTaskFinished(List<DialogRoom> dialogRoom);
}
