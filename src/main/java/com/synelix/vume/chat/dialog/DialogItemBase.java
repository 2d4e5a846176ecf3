/*
 * Binds a DialogRoom into a FlexibleAdapter row. The base fills the shared text views of
 * list_item_dialog, and subclasses choose the view holder and add avatars after calling
 * super.bindViewHolder. Each view is null-checked, so a holder without a given view simply skips
 * it. equals compares the dialog fields a row shows plus the occupant ids, while hashCode uses
 * only the dialog id, so items equal by content always share a hash.
 */
package com.synelix.vume.chat.dialog;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.DialogViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.quickblox.chat.model.QBChatDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One swipeable row of a dialog list: the dialog's name, last message, its date and the unread
 * count. Subclasses add the avatars. Two items are equal only when they show the same content,
 * so a changed dialog replaces its old row.
 */
public abstract class DialogItemBase<VH extends DialogViewHolder> extends AbstractFlexibleItem<VH> {

    /**
     * Shared with the caller, not copied, and read on every bind, so changes to the room show the
     * next time the row binds.
     */
    protected final DialogRoom dialogRoom;
    /**
     * Held weakly and handed to the view holders that subclasses create.
     */
    protected final WeakReference<ViewClickCallback> clickListener;

    protected DialogItemBase(@NonNull DialogRoom dialogRoom, WeakReference<ViewClickCallback> clickListener) {
        this.dialogRoom = dialogRoom;
        this.clickListener = clickListener;
        // Every dialog row can be swiped; bindViewHolder resets the swipe offset.
        setSwipeable(true);
    }

    public DialogRoom getDialogRoom() {
        return dialogRoom;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_dialog;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
        QBChatDialog dialog = dialogRoom.getDialog();
        if (holder.getNameText() != null) {
            holder.getNameText().setText(dialogRoom.getRoomName());
        }
        if (holder.getLastMessageText() != null) {
            holder.getLastMessageText().setText(dialog.getLastMessage() != null ? dialog.getLastMessage() : "");
        }
        if (holder.getDateText() != null) {
            // Values below 100000000000 are read as seconds and scaled, so 1000 becomes 1000000
            // ms. Zero or a negative value leaves the date blank.
            long sent = dialog.getLastMessageDateSent();
            holder.getDateText().setText(sent <= 0 ? "" : DateUtils.getRelativeTimeSpanString(
                    sent < 100000000000L ? sent * 1000L : sent, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        }
        if (holder.getUnreadText() != null) {
            // A null or zero count hides the badge and clears its text, so a recycled holder never
            // shows a stale count.
            Integer unread = dialog.getUnreadMessageCount();
            boolean hasUnread = unread != null && unread > 0;
            holder.getUnreadText().setVisibility(hasUnread ? View.VISIBLE : View.GONE);
            holder.getUnreadText().setText(hasUnread ? String.valueOf(unread) : "");
        }
        if (holder.getFrontView() != null) {
            // A swiped row comes back in place when it is bound again.
            holder.getFrontView().setTranslationX(0);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match keeps a private row from equalling a group row of the same dialog.
        if (o == null || o.getClass() != getClass()) return false;
        QBChatDialog mine = dialogRoom.getDialog();
        QBChatDialog theirs = ((DialogItemBase<?>) o).dialogRoom.getDialog();
        // Names are compared through the QBChatDialog, not getRoomName, so a changed username
        // alone does not make two items differ.
        return TextUtils.equals(mine.getDialogId(), theirs.getDialogId())
                && TextUtils.equals(mine.getName(), theirs.getName())
                && TextUtils.equals(mine.getLastMessage(), theirs.getLastMessage())
                && mine.getLastMessageDateSent() == theirs.getLastMessageDateSent()
                && equal(mine.getUnreadMessageCount(), theirs.getUnreadMessageCount())
                && dialogRoom.getOccupantIds().equals(((DialogItemBase<?>) o).dialogRoom.getOccupantIds());
    }

    /**
     * Null-safe Integer comparison in which two nulls are equal.
     */
    private static boolean equal(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals checks first, so equal items land in one bucket.
        return dialogRoom.getDialogId() != null ? dialogRoom.getDialogId().hashCode() : 0;
    }
}
