/*
 * Runs on an AsyncTask background thread. The stored copy wins, and only a miss goes to
 * QuickBlox's REST service; that answer is saved through DialogStore, so the next lookup for the
 * same id stays local. Any exception is logged and ends as null, and onPostExecute hands the room
 * or null to the optional callback on the main thread.
 */
package com.synelix.vume.network.ddb.tasks;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.network.ddb.tasks.callbacks.DialogRoomTaskCallback;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;

/**
 * Finds a chat dialog by id: the stored one, else the one QuickBlox has (then stored too). The
 * result is null when neither knows the id.
 */
public class DialogRoomTask extends AsyncTask<Void, Void, DialogRoom> {

    private final String dialogId;
    @Nullable
    private final DialogRoomTaskCallback callback;

    public DialogRoomTask(String dialogId, @Nullable DialogRoomTaskCallback callback) {
        this.dialogId = dialogId;
        this.callback = callback;
    }

    @Override
    protected DialogRoom doInBackground(Void... voids) {
        // A null id returns null without touching the store or the network.
        if (dialogId == null) {
            return null;
        }
        DialogRoom room = DialogStore.getFirstDialogWrapper(dialogId);
        if (room != null) {
            return room;
        }
        try {
            QBChatDialog dialog = QBRestChatService.getChatDialogById(dialogId).perform();
            if (dialog == null) {
                return null;
            }
            room = DialogRoom.fromDialog(dialog);
            DialogStore.saveDialogWrapper(room);
            return room;
        } catch (Exception e) {
            // Errors are not passed on, so the callback cannot tell a failure from an unknown id.
            timber.log.Timber.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(DialogRoom dialogRoom) {
        if (callback != null) {
            callback.onDialogsRoomsTaskFinished(dialogRoom);
        }
    }
}
