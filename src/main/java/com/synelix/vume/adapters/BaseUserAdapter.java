/*
 * Base for RecyclerView adapters that show a list of User objects in UserViewHolder subclasses;
 * subclasses create and bind holders, while this class holds the shared user list, the weakly held
 * click callback and the item count.
 */
package com.synelix.vume.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.adapters.holders.UserViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.models.user.User;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseUserAdapter<T extends UserViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Kept by reference from the constructor, so addUsers and clear also change the list the
     * caller passed in.
     */
    List<User> users;
    WeakReference<ViewClickCallback> listener;

    BaseUserAdapter(List<User> users, WeakReference<ViewClickCallback> listener) {
        this.users = users;
        this.listener = listener;
    }

    public void addUsers(List<User> usersToAdd) {
        Timber.d("add: users size=[%s]", usersToAdd.size());
        users.addAll(usersToAdd);
        // Every change triggers a full refresh rather than a ranged insert notification.
        notifyDataSetChanged();
    }

    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
