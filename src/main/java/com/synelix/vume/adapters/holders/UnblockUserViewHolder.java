/*
 * Shows a blocked user with an unblock button. bind stores the user and a weakly held callback; a
 * click queues an unblock action for the user's identity id and then passes the user to that
 * callback.
 */
package com.synelix.vume.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.synelix.vume.R;
import com.synelix.vume.listeners.ValueCallback;
import com.synelix.vume.models.user.User;
import com.synelix.vume.workers.BlockedUsersWorker;

import java.lang.ref.WeakReference;

public class UnblockUserViewHolder extends UserViewHolder {
    private User user;
    private WeakReference<ValueCallback<User>> listenerRef;

    private UnblockUserViewHolder(View view) {
        // No click callback is given to the parent holder; this class handles the unblock button
        // itself.
        super(view, null);
        ((Button) view.findViewById(R.id.unblock_button)).setOnClickListener(this);
    }

    public static UnblockUserViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_blackilst, parent, false);
        return new UnblockUserViewHolder(view);
    }

    public void bind(User user, WeakReference<ValueCallback<User>> listenerRef) {
        this.listenerRef = listenerRef;
        this.user = user;
        getNameView().setText(this.user.getUsername());
        getAvatar().setUser(this.user);
        getBioView().setText(this.user.getBio());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unblock_button:
                // If the callback has been collected, the click is ignored and no unblock is
                // queued.
                if (listenerRef.get() != null) {
                    BlockedUsersWorker.enqueueAction(user.getIdentityId(), "ACTION_UNBLOCK");
                    listenerRef.get().onValue(user);
                }
                break;
        }
    }
}
