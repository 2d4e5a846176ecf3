/*
 * Shows the currently selected users by username, passing the weak ViewClickCallback to each
 * SelectedUserViewHolder for clicks. Users can be added, removed by identity ID or replaced in
 * bulk, and each change triggers a full refresh.
 */
package com.synelix.vume.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.SelectedUserViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.models.user.User;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter used for showing list of all the selected users.
 */


public class SelectedUserAdapter extends RecyclerView.Adapter {
    /**
     * Final, so setUsers refills this same list, which is the list passed to the constructor.
     */
    private final List<User> users;
    private WeakReference<ViewClickCallback> listener;

    public SelectedUserAdapter(List<User> users, WeakReference<ViewClickCallback> listener) {
        this.users = users;
        this.listener = listener;
    }

    public User getUser(int position) {
        return users.get(position);
    }

    public void removeUser(User user) {
        for (int i = 0; i < users.size(); i++) {
            // Compared by identity ID, so a different User object for the same identity matches;
            // the adapter is refreshed after each removal.
            if (users.get(i).getIdentityId().equals(user.getIdentityId())) {
                users.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectedUserViewHolder userViewHolder = (SelectedUserViewHolder) holder;
        User user = users.get(position);
        userViewHolder.getNameView().setText(user.getUsername());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_selected_user, parent, false);
        return new SelectedUserViewHolder(v, listener);
    }

    public void addUser(User user) {
        users.add(user);
        notifyDataSetChanged();
    }

    public void setUsers(List<User> users) {
        // Clears and refills the existing list instead of swapping the reference, because the
        // field is final.
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }
}
