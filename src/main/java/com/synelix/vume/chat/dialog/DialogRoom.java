/*
 * Wraps a QBChatDialog with a mutable list of occupant id strings and derives what list rows need
 * from both: the opponent, a display name and occupant comparisons. Several methods read the
 * signed-in QuickBlox id from SessionManager on each call and look users up through UserStorage,
 * so their results follow changes to either. Identity is the dialog id alone. setDialog can swap
 * the wrapped dialog while the occupant list stays as it is.
 */
package com.synelix.vume.chat.dialog;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.SQLUser;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A QuickBlox chat dialog together with the QuickBlox ids (as strings) of the occupants the app
 * shows for it. For a private dialog that is the other person only.
 */
public class DialogRoom {

    /**
     * The placeholder a group is named with until it is renamed; getRoomName replaces it with the
     * occupants' usernames.
     */
    private static final String DEFAULT_GROUP_NAME = "<<group_chat_room_default_name>>";

    /**
     * Not final so that setDialog can replace it, which also changes the id that equals and
     * hashCode use.
     */
    private QBChatDialog dialog;
    private final List<String> occupantIds;

    public DialogRoom(@NonNull QBChatDialog dialog, @Nullable List<String> occupantIds) {
        this.dialog = dialog;
        // Copied, so later changes to the caller's list do not reach the room; null gives an empty
        // list.
        this.occupantIds = occupantIds != null ? new ArrayList<>(occupantIds) : new ArrayList<>();
    }

    /** Wraps a dialog from QuickBlox: a private room lists the other person only, a group every occupant. */
    public static DialogRoom fromDialog(@NonNull QBChatDialog dialog) {
        String myId = SessionManager.getInstance().getQbId();
        List<String> occupants = new ArrayList<>();
        // The dialog holds Integer ids, which are stored as strings to match
        // SessionManager.getQbId. For example, a private dialog with occupants 7 and 9 and own id
        // "7" yields ["9"], while a group keeps both.
        for (Integer id : dialog.getOccupants()) {
            if (dialog.getType() != QBDialogType.PRIVATE || !String.valueOf(id).equals(myId)) {
                occupants.add(String.valueOf(id));
            }
        }
        return new DialogRoom(dialog, occupants);
    }

    public QBChatDialog getDialog() {
        return dialog;
    }

    public void setDialog(QBChatDialog dialog) {
        this.dialog = dialog;
    }

    public String getDialogId() {
        return dialog.getDialogId();
    }

    public String getName() {
        return dialog.getName();
    }

    public QBDialogType getType() {
        return dialog.getType();
    }

    /** The QuickBlox id of the user who created the dialog. */
    public Integer getUserId() {
        return dialog.getUserId();
    }

    public long getLastMessageDateSent() {
        return dialog.getLastMessageDateSent();
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the room.
     */
    public List<String> getOccupantIds() {
        return occupantIds;
    }

    /** Adds the ids not held yet; a null list adds nothing. */
    public void addOccupants(@Nullable List<String> ids) {
        if (ids != null) {
            for (String id : ids) {
                // contains is a linear scan, so adding n ids to m held ones costs about n*m
                // checks. Repeats inside ids are also skipped, because each id is checked after
                // the earlier ones were added.
                if (!occupantIds.contains(id)) {
                    occupantIds.add(id);
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public String getOccupantId(int index) {
        return occupantIds.get(index);
    }

    /** The first occupant other than the signed-in user, else the first occupant, else null. */
    @Nullable
    public String getOpponentId() {
        String myId = SessionManager.getInstance().getQbId();
        for (String id : occupantIds) {
            if (!TextUtils.equals(id, myId)) {
                return id;
            }
        }
        // Reached when every occupant is the signed-in user, in which case that id is returned; an
        // empty list gives null.
        return occupantIds.isEmpty() ? null : occupantIds.get(0);
    }

    /** True when both hold the same set of occupants, the signed-in user left aside. */
    public boolean hasSameOccupants(@NonNull List<String> userIds) {
        String myId = SessionManager.getInstance().getQbId();
        HashSet<String> mine = new HashSet<>(occupantIds);
        HashSet<String> theirs = new HashSet<>(userIds);
        // For example, occupants ["7","9"] and userIds ["9"] with own id "7" both reduce to {"9"}
        // and match. Order and duplicates do not count.
        mine.remove(myId);
        theirs.remove(myId);
        return mine.equals(theirs);
    }

    /**
     * The name to show: the other person's username for a private dialog, the occupants'
     * usernames for a group still named with the default placeholder, else the dialog name.
     */
    public String getRoomName() {
        if (getType() == QBDialogType.PRIVATE) {
            // Falls through to the dialog name when the user is not stored locally or has no
            // username.
            SQLUser user = UserStorage.getSqlUser(getOpponentId());
            if (user != null && !TextUtils.isEmpty(user.getUsername())) {
                return user.getUsername();
            }
        } else if (TextUtils.isEmpty(getName()) || DEFAULT_GROUP_NAME.equals(getName())) {
            String myId = SessionManager.getInstance().getQbId();
            List<String> names = new ArrayList<>();
            // Occupants missing from local storage or without a username are left out, so the
            // result can be an empty string.
            for (SQLUser user : UserStorage.getUsersByIds(occupantIds)) {
                if (!TextUtils.equals(user.getQbId(), myId) && !TextUtils.isEmpty(user.getUsername())) {
                    names.add(user.getUsername());
                }
            }
            // Usernames "ann" and "bob" give "ann, bob", in the order UserStorage returns them.
            return TextUtils.join(", ", names);
        }
        return getName() != null ? getName() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DialogRoom)) return false;
        // Only the dialog id counts, so two rooms for the same dialog with different occupants are
        // equal.
        return TextUtils.equals(getDialogId(), ((DialogRoom) o).getDialogId());
    }

    @Override
    public int hashCode() {
        return getDialogId() != null ? getDialogId().hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "DialogRoom{" + dialog + ", occupants=" + occupantIds + "}";
    }
}
