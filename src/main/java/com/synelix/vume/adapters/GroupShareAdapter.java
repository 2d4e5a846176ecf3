/*
 * Shows group chat rooms as selectable rows, each with up to five avatar slots, an overflow count
 * and a checkbox. Binding fills the avatars from stored user records. Tapping a row toggles that
 * room in selectedItems and rebinds only that row, and callers read the result through
 * getSelectedItems. The selection is kept apart from items, so setItems does not clear it.
 */
package com.synelix.vume.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.adapters.holders.DialogViewHolder2;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.models.user.User;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.views.avatar.AvatarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupShareAdapter extends RecyclerView.Adapter {

    private List<DialogRoom> items;
    /**
     * contains and remove rely on DialogRoom equality, so a room counts as selected across
     * setItems only if an equal object is present.
     */
    private List<DialogRoom> selectedItems;

    public GroupShareAdapter(List<DialogRoom> items) {
        this.items = items;
        this.selectedItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DialogViewHolder2 viewHolder = (DialogViewHolder2) holder;
        DialogRoom item = items.get(position);

        viewHolder.getNameView().setText(item.getRoomName());
        int occupantCount = item.getOccupantIds().size();
        // With five slots, more than five occupants shows four avatars plus an overflow count;
        // e.g. 7 occupants gives totalCount 4, hideCount 1 and overflow text for 7-4=3, while
        // exactly 5 shows all five and no overflow.
        int totalCount = occupantCount > 5 ? 4 : occupantCount;
        // The slots after the shown avatars, up to five, are hidden, so a recycled row keeps no
        // avatars from a room it showed before.
        int hideCount = 5 - totalCount;
        for (int i = 0; i < totalCount; i++) {
            AvatarView avatarView = viewHolder.getAvatar(i);
            // Each occupant ID is looked up in stored users and converted to a User on every bind.
            User user = CognitoJWTParser.toUser(UserStorage.getSqlUser(item.getOccupantId(i)), false);
            avatarView.setUser(user);
            avatarView.setVisibility(View.VISIBLE);
        }
        for (int i = totalCount; i < totalCount + hideCount; i++) {
            View avatarView = viewHolder.getAvatar(i);
            if (avatarView != null) {
                avatarView.setVisibility(View.GONE);
            }
        }
        // True only with more than five occupants, since otherwise every occupant gets a slot.
        if (occupantCount > totalCount) {
            TextView unShownCountView = viewHolder.getOverflowCount();
            unShownCountView.setText(String.format(Locale.getDefault(), VuMeApplication.Companion.getContext().getString(R.string.users_unshown_string_formater), item.getOccupantIds().size() - totalCount));
            View overflowCount = viewHolder.getOverflowCount();
            if (overflowCount != null) {
                overflowCount.setVisibility(View.VISIBLE);
            }
        } else {
            View overflowCount = viewHolder.getOverflowCount();
            if (overflowCount != null) {
                overflowCount.setVisibility(View.GONE);
            }
        }

        viewHolder.getCheckmark().setImageResource(selectedItems.contains(item) ? R.drawable.checkbox_checked_blue : R.drawable.checkbox_empty_grey);

        // The position is stored as the tag so the click listener can find the room; a fresh
        // listener holding the adapter weakly is set on each bind.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(new GroupItemClickListener(this));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_group_share_dialog_item, parent, false);
        return new DialogViewHolder2(view, 5);
    }

    public void setItems(List<DialogRoom> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<DialogRoom> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Holds the adapter through a WeakReference so row views do not keep it alive, and does
     * nothing once it is gone.
     */
    static class GroupItemClickListener implements View.OnClickListener {
        WeakReference<GroupShareAdapter> owner;

        GroupItemClickListener(GroupShareAdapter adapter) {
            this.owner = new WeakReference<>(adapter);
        }


        @Override
        public void onClick(View view) {
            if (owner.get() == null) {
                return;
            }
            GroupShareAdapter adapter = owner.get();
            // This is the position from the last bind, read back from the tag.
            int position = (int) view.getTag();
            DialogRoom selectedItem = adapter.items.get(position);
            if (adapter.selectedItems.contains(selectedItem)) {
                adapter.selectedItems.remove(selectedItem);
            } else {
                adapter.selectedItems.add(selectedItem);
            }
            // Rebinds only the tapped row to redraw its checkbox.
            adapter.notifyItemChanged(position);
        }
    }
}
