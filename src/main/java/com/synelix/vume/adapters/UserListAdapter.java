/*
 * Lists users in UnblockUserViewHolder rows and acts as the callback those rows report to. Each
 * row gets a weak reference to this adapter. When a row reports a user, onValue removes the
 * matching entries and passes the user on to the outer listener.
 */
package com.synelix.vume.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.adapters.holders.UnblockUserViewHolder;
import com.synelix.vume.listeners.ValueCallback;
import com.synelix.vume.models.user.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter implements ValueCallback<User> {
    private final List<User> users = new ArrayList<>();
    private final WeakReference<ValueCallback<User>> listener;

    public UserListAdapter(WeakReference<ValueCallback<User>> listener) {
        this.listener = listener;
    }

    /**
     * Copies the collection into the adapter's own list, so later changes to the caller's
     * collection don't affect it, then refreshes every row.
     */
    public void setUsers(Collection<? extends User> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((UnblockUserViewHolder) holder).bind(users.get(position), new WeakReference<>(this));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return UnblockUserViewHolder.create(parent);
    }

    @Override
    public void onValue(User user) {
        for (int i = 0; i < users.size(); i++) {
            // Matches on identity id rather than object identity, so a reported copy of a user
            // still removes its row; the outer listener is called once for each removal.
            if (users.get(i).getIdentityId().equals(user.getIdentityId())) {
                users.remove(i);
                notifyItemRemoved(i);
                if (listener != null && listener.get() != null) {
                    listener.get().onValue(user);
                }
            }
        }
    }
}
