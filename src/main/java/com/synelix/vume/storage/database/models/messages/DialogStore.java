/*
 * Stores chat dialogs and their occupant ids in two local tables through DBFlow, and rebuilds
 * QBChatDialog and DialogRoom objects from them. Writes enter through saveDialogWrappers, which
 * saves each dialog row via saveDialog and then replaces that dialog's occupant rows. Reads go
 * through queryDialogs or getDialog, which load dialog rows, fetch occupants with getOccupantIds
 * and pass both to MediaMapper. Writing and reading occupants both depend on SessionManager: with
 * no cached QuickBlox id, nothing is saved and no occupant ids are returned. Dialog rows are keyed
 * by dialog id alone, and the per-user filter is applied only in getDialogsByType.
 */
package com.synelix.vume.storage.database.models.messages;

import androidx.annotation.NonNull;

import logging.core.Logger;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.prefs.SessionManager;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogStore {

    /**
     * Maps one QBChatDialog onto a fresh SQLDialog tagged with the current identity id and saves
     * it. Because dialogId is the primary key, saving an id that is already stored overwrites that
     * row instead of adding a second one.
     */
    public static void saveDialog(QBChatDialog dialog) {
        String userIdentityId = SessionManager.getInstance().getIdentityId();
        // Without an identity id the row could never match the filter in getDialogsByType, so the
        // call logs and stores nothing; a null dialog is dropped the same way.
        if (userIdentityId == null || dialog == null) {
            Logger.log("saveDialog: id was not cached, mUserIdentityId=[%s], id=[%s]", userIdentityId, dialog);
            return;
        }

        SQLDialog dialogDb = new SQLDialog();
        dialogDb.setUserIdentityId(userIdentityId);
        dialogDb.setDialogId(dialog.getDialogId());
        dialogDb.setName(dialog.getName());
        dialogDb.setType(dialog.getType().getCode());
        dialogDb.setRoomJid(dialog.getRoomJid());
        dialogDb.setUserId(dialog.getUserId());
        dialogDb.setLastMessage(dialog.getLastMessage());
        dialogDb.setLastMessageDateSent(dialog.getLastMessageDateSent());
        dialogDb.setLastMessageUserId(dialog.getLastMessageUserId());
        dialogDb.setUnreadMessageCount(dialog.getUnreadMessageCount());

        // Dates are stored as epoch milliseconds; a null date leaves the field at whatever the new
        // SQLDialog holds.
        if (dialog.getCreatedAt() != null) {
            dialogDb.setCreatedAt(dialog.getCreatedAt().getTime());
        }
        if (dialog.getUpdatedAt() != null) {
            dialogDb.setUpdatedAt(dialog.getUpdatedAt().getTime());
        }

        dialogDb.save();
    }

    /**
     * Returns null when no row has this id; otherwise the mapped dialog carries the occupants
     * stored for it.
     */
    public static QBChatDialog getDialog(@NonNull String dialogId) {
        SQLDialog dialog = SQLite.select()
                .from(SQLDialog.class)
                .where(SQLDialogAdapter.DIALOG_ID.is(dialogId))
                .querySingle();

        if (dialog == null) {
            return null;
        }

        return MediaMapper.toQBChatDialog(dialog, getOccupantIds(dialogId));
    }

    /**
     * Same lookup as getDialog, but wrapped in a DialogRoom with string occupant ids; since
     * dialogId is the primary key, the list holds at most one element.
     */
    public static DialogRoom getFirstDialogWrapper(@NonNull String dialogId) {
        List<DialogRoom> dialogRoomList = queryDialogs(SQLite.select()
                .from(SQLDialog.class)
                .where(SQLDialogAdapter.DIALOG_ID.is(dialogId)));

        if (dialogRoomList.size() == 0) {
            return null;
        }

        return dialogRoomList.get(0);
    }

    public static List<DialogRoom> getGroupDialogs(@NonNull String userIdentityId) {
        return getDialogsByType(userIdentityId, QBDialogType.GROUP);
    }

    /**
     * The table is queried first, but that result is discarded and an empty list is returned when
     * the session has no QuickBlox id, so with no signed-in user, dialogs come back without
     * occupants.
     */
    public static List<Integer> getOccupantIds(@NonNull String dialogId) {
        List<SQLDialogOccupantsIds> occupantsIdsList = SQLite.select()
                .from(SQLDialogOccupantsIds.class)
                .where(SQLDialogOccupantsIdsAdapter.DIALOG_ID.is(dialogId))
                .queryList();

        List<Integer> occupantsIds = new ArrayList<>();
        if (SessionManager.getInstance().getQbIdAsInt() == null) {
            return occupantsIds;
        }

        for (SQLDialogOccupantsIds occupantsIdsDbElement : occupantsIdsList) {
            occupantsIds.add(occupantsIdsDbElement.getOccupantId());
        }

        return occupantsIds;
    }

    public static void saveDialogWrapper(@NonNull DialogRoom dialogRoom) {
        saveDialogWrappers(Collections.singletonList(dialogRoom));
    }

    /**
     * Does nothing when the session has no QuickBlox id, because that id decides which occupant
     * rows are skipped for private dialogs.
     */
    public static void saveDialogWrappers(@NonNull List<DialogRoom> dialogRoomWrapperList) {
        Integer currentUserId = SessionManager.getInstance().getQbIdAsInt();
        if (currentUserId == null) {
            return;
        }

        for (DialogRoom dialogRoom : dialogRoomWrapperList) {
            QBChatDialog dialog = dialogRoom.getDialog();

            saveDialog(dialog);

            List<Integer> occupantsIdsList = dialog.getOccupants();
            List<SQLDialogOccupantsIds> dialogOccupantsIdsList = new ArrayList<>();
            for (Integer occupantId : occupantsIdsList) {
                // The current user is not stored as an occupant of private dialogs
                if (!(occupantId.equals(currentUserId) && dialogRoom.getType().equals(QBDialogType.PRIVATE))) {
                    SQLDialogOccupantsIds dialogOccupantsIds = new SQLDialogOccupantsIds();
                    dialogOccupantsIds.setDialogId(dialog.getDialogId());
                    dialogOccupantsIds.setOccupantId(occupantId);
                    dialogOccupantsIdsList.add(dialogOccupantsIds);
                }
            }

            // Occupant rows are replaced as a whole, so members who have left are no longer stored.
            SQLite.delete()
                    .from(SQLDialogOccupantsIds.class)
                    .where(SQLDialogOccupantsIdsAdapter.DIALOG_ID.is(dialog.getDialogId()))
                    .execute();

            // The delete must run before this save; in the reverse order it would remove the rows
            // just written. Because of the table's unique (dialogId, occupantId) constraint with
            // ON CONFLICT REPLACE, an id repeated in getOccupants ends up as a single row.
            ModelAdapter dialogOccupantsIdsDbModelAdapter = FlowManager.getModelAdapter(SQLDialogOccupantsIds.class);
            dialogOccupantsIdsDbModelAdapter.saveAll(dialogOccupantsIdsList);
        }
    }

    /**
     * Returns only this user's dialogs of the given type that have a last message, ordered newest
     * last message first, since the false argument makes the order descending.
     */
    public static List<DialogRoom> getDialogsByType(@NonNull String userIdentityId, @NonNull QBDialogType type) {
        return queryDialogs(SQLite.select()
                .from(SQLDialog.class)
                .where(SQLDialogAdapter.USER_IDENTITY_ID.is(userIdentityId))
                .and(SQLDialogAdapter.TYPE.is(type.getCode()))
                .and(SQLDialogAdapter.LAST_MESSAGE.isNotNull())
                .orderBy(SQLDialogAdapter.LAST_MESSAGE_DATE_SENT, false));
    }

    /**
     * Runs one occupant query per dialog row, so the cost grows with the number of dialogs.
     * Occupant ids are turned into strings for the DialogRoom constructor (4521 becomes "4521"),
     * while the mapper gets the integer list.
     */
    private static List<DialogRoom> queryDialogs(@NonNull Where<SQLDialog> where) {
        List<DialogRoom> dialogWrappers = new ArrayList<>();

        List<SQLDialog> dialogDbModels = where.queryList();
        for (SQLDialog dialogDbElement : dialogDbModels) {
            List<Integer> occupantsIds = getOccupantIds(dialogDbElement.getDialogId());

            List<String> friendlyOccupantsIdsList = new ArrayList<>();
            for (Integer occupantsId : occupantsIds) {
                friendlyOccupantsIdsList.add(String.valueOf(occupantsId));
            }

            QBChatDialog dialog = MediaMapper.toQBChatDialog(dialogDbElement, occupantsIds);

            DialogRoom dialogRoom = new DialogRoom(dialog, friendlyOccupantsIdsList);
            dialogWrappers.add(dialogRoom);
        }
        return dialogWrappers;
    }

    /**
     * Removes the dialog row only when it is found, so an unknown id does nothing.
     */
    public static void deleteDialog(@NonNull String dialogId) {
        SQLDialog dialogDb = new Select()
                .from(SQLDialog.class)
                .where(SQLDialogAdapter.DIALOG_ID.is(dialogId))
                .querySingle();

        if (dialogDb != null) {
            dialogDb.delete();
        }
    }
}
