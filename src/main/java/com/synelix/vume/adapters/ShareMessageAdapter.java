/*
 * Lists share targets as one flat list of three consecutive sections: group chats, then recent
 * users, then other users. getSectionForPosition maps a flat position to a section, and the index
 * inside a section is the position minus the sizes of the sections before it. Clicks come back
 * through onViewClick, since the adapter is each holder's ViewClickCallback, and toggle the
 * selection. Callers read selected users as qbIds from getSelectedQbIds and chosen rooms from
 * getSelectedGroups.
 */
package com.synelix.vume.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.FollowSeparatorViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.models.user.User;
import com.synelix.vume.storage.session.cleanup.UserStorage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareMessageAdapter extends RecyclerView.Adapter implements ViewClickCallback {
    private ShareSection groupSection = new ShareSection();
    private ShareSection recentUsersSection = new ShareSection();
    private ShareSection otherUsersSection = new ShareSection();
    /**
     * Holds the qbIds of selected users and, for each selected group, that group's first occupant
     * ID; onBindViewHolder checks it to draw the checkbox.
     */
    private List<String> selectedQbIds = new ArrayList<>();
    private List<DialogRoom> selectedGroups = new ArrayList<>();

    public ShareMessageAdapter() {
    }

    public void setRecentUsers(List<User> users) {
        this.recentUsersSection.setUsers(users);
        notifyDataSetChanged();
    }

    public void setOtherUsers(List<User> users) {
        this.otherUsersSection.setUsers(users);
        notifyDataSetChanged();
    }

    public void setGroups(List<DialogRoom> groups) {
        this.groupSection.setGroups(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The sum of all three sections; e.g. 2 groups, 3 recent and 4 other users give 9 rows.
        return groupSection.getGroups().size() + recentUsersSection.getUsers().size() + otherUsersSection.getUsers().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FollowSeparatorViewHolder userViewHolder = (FollowSeparatorViewHolder) holder;
        User user = null;
        DialogRoom group = null;
        int section = getSectionForPosition(position);
        switch (section) {

            case 0: {
                // Groups come first, so the position is the group index directly; the row shows
                // the stored user for the group's opponent ID.
                group = groupSection.getGroups().get(position);
                user = CognitoJWTParser.toUser(UserStorage.getSqlUser(group.getOpponentId()), false);
                break;
            }
            case 1: {
                int index = position - groupSection.getGroups().size();
                user = recentUsersSection.getUsers().get(index);

                break;
            }
            case 2: {
                // E.g. with 2 groups and 3 recent users, position 6 maps to index 6-2-3=1 among
                // the other users.
                int index = position - groupSection.getGroups().size() - recentUsersSection.getUsers().size();
                user = otherUsersSection.getUsers().get(index);
                break;
            }

        }
        userViewHolder.getAvatar().setUser(user);
        userViewHolder.getNameView().setText(user.getUsername());
        // The checkbox depends only on whether the shown user's qbId is in selectedQbIds.
        userViewHolder.getFollowButton().setBackgroundResource(selectedQbIds.contains(user.getQbId()) ? R.drawable.checkbox_checked_blue : R.drawable.checkbox_empty_grey);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_message, parent, false);
        FollowSeparatorViewHolder followSeparatorViewHolder = new FollowSeparatorViewHolder(view, new WeakReference<>(this));
        // The holder is the row's click listener and receives this adapter, weakly held, as its
        // callback.
        followSeparatorViewHolder.itemView.setOnClickListener(followSeparatorViewHolder);
        return followSeparatorViewHolder;
    }

    /**
     * With 2 groups and 3 recent users, positions 0-1 map to section 0, 2-4 to section 1 and 5
     * onward to section 2.
     */
    private int getSectionForPosition(int position) {
        int groupsSize = this.groupSection.getGroups().size();
        int recentUsersSize = this.recentUsersSection.getUsers().size();
        if (groupsSize == 0 || position >= groupsSize) {
            int usersPositionWithoutGroups = position - groupsSize;
            if (usersPositionWithoutGroups >= recentUsersSize) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    public List<String> getSelectedQbIds() {
        return selectedQbIds;
    }

    @Override
    public void onViewClick(int position, View view) {
        int section = getSectionForPosition(position);
        switch (section) {

            case 0: {
                DialogRoom group = groupSection.getGroups().get(position);
                if (!selectedGroups.contains(group)) {
                    selectedGroups.add(group);
                    // get(0) needs at least one occupant; the group and its first occupant ID are
                    // added or removed together.
                    selectedQbIds.add(group.getOccupantIds().get(0));
                } else {
                    selectedGroups.remove(group);
                    // remove(Object) removes only the first equal string, so one occupant ID
                    // shared with a selected user clears just one entry.
                    selectedQbIds.remove(group.getOccupantIds().get(0));
                }
                break;
            }
            case 1: {
                int index = position - groupSection.getGroups().size();
                String qbId = recentUsersSection.getUsers().get(index).getQbId();
                if (!selectedQbIds.contains(qbId)) {
                    selectedQbIds.add(qbId);
                } else {
                    selectedQbIds.remove(qbId);
                }
                break;
            }
            case 2: {
                int index = position - groupSection.getGroups().size() - recentUsersSection.getUsers().size();
                String qbId = otherUsersSection.getUsers().get(index).getQbId();
                if (!selectedQbIds.contains(qbId)) {
                    selectedQbIds.add(qbId);
                } else {
                    selectedQbIds.remove(qbId);
                }
                break;
            }

        }
        // Rebinds only the clicked row to redraw its checkbox.
        notifyItemChanged(position);
    }

    public List<DialogRoom> getSelectedGroups() {
        return selectedGroups;
    }

    private class ShareSection {
        List<DialogRoom> getGroups() {
            // A null list is replaced by a new empty list on each call, so callers never get null
            // but additions to that list are lost.
            return groups == null ? new ArrayList<>() : groups;
        }

        public List<User> getUsers() {
            return users == null ? new ArrayList<>() : users;
        }

        void setGroups(List<DialogRoom> groups) {
            this.groups = groups;
        }

        public void setUsers(List<User> users) {
            this.users = users;
        }

        private List<User> users = new ArrayList<>();
        private List<DialogRoom> groups = new ArrayList<>();


    }
}
