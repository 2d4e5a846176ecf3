/*
 * Builds a QBChatDialog from the type, name and occupant ids given to one of three constructors.
 * It creates the dialog through QuickBlox's REST service on a background thread and saves the
 * result through DialogStore as a DialogRoom. On the main thread, the optional listener gets
 * onDialogRoomCreated with the room, or onDialogRoomCreateError when any step threw.
 */
package com.synelix.vume.network.qb;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a QuickBlox dialog of the given type with the given occupants (QuickBlox ids, as
 * numbers or strings), stores it locally and returns it as a DialogRoom; null when it fails.
 */
public class CreateDialogRoomTask extends AsyncTask<Void, Void, DialogRoom> {

    public interface CreateDialogListener {
        void onDialogRoomCreated(DialogRoom dialogRoom);

        void onDialogRoomCreateError();
    }

    private final QBDialogType type;
    private final String name;
    private final List<Integer> occupantIds = new ArrayList<>();
    @Nullable
    private final CreateDialogListener listener;

    /**
     * Each id goes through String.valueOf and then Integer.valueOf, so 42 and "42" both become 42.
     * A value that is not a decimal integer, such as "abc" or null, throws NumberFormatException
     * here in the constructor, not in the background.
     */
    public CreateDialogRoomTask(QBDialogType type, String name, List<?> occupantIds, @Nullable CreateDialogListener listener) {
        this.type = type;
        this.name = name;
        this.listener = listener;
        for (Object id : occupantIds) {
            this.occupantIds.add(Integer.valueOf(String.valueOf(id)));
        }
    }

    /**
     * Same as the first constructor, with the list given first.
     */
    public CreateDialogRoomTask(List<?> occupantIds, QBDialogType type, String name, @Nullable CreateDialogListener listener) {
        this(type, name, occupantIds, listener);
    }

    public CreateDialogRoomTask(QBDialogType type, List<?> occupantIds, @Nullable CreateDialogListener listener) {
        // Passes a null name.
        this(type, null, occupantIds, listener);
    }

    @Override
    protected DialogRoom doInBackground(Void... voids) {
        try {
            QBChatDialog dialog = new QBChatDialog();
            dialog.setType(type);
            // Private dialogs get no name; other types take the given one, which is null when the
            // constructor without a name was used.
            if (type != QBDialogType.PRIVATE) {
                dialog.setName(name);
            }
            // A fresh copy goes to the dialog, so the request does not share this task's list.
            dialog.setOccupantsIds(new ArrayList<>(occupantIds));
            QBChatDialog created = QBRestChatService.createChatDialog(dialog).perform();

            // The dialog returned by the server is stored, not the one built above, so the stored
            // room carries what the server created.
            DialogRoom room = DialogRoom.fromDialog(created);
            DialogStore.saveDialogWrapper(room);
            return room;
        } catch (Exception e) {
            timber.log.Timber.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(DialogRoom dialogRoom) {
        if (listener == null) {
            return;
        }
        if (dialogRoom == null) {
            listener.onDialogRoomCreateError();
        } else {
            listener.onDialogRoomCreated(dialogRoom);
        }
    }
}
