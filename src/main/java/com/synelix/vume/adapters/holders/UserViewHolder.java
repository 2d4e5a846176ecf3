/*
 * User row with avatar, name and bio. Taps on the name go to the ViewClickCallback with the
 * adapter position; taps on the bio are turned into a click on the avatar view, so they get
 * whatever click handling the avatar has. The constructor is package-private, so only this package
 * creates these rows.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.views.avatar.AvatarView;

import java.lang.ref.WeakReference;

public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * May be null; onClick checks it before use.
     */
    private WeakReference<ViewClickCallback> listener;
    private AvatarView avatar;
    private TextView nameView;
    private TextView bioView;

    UserViewHolder(View itemView, WeakReference<ViewClickCallback> listener) {
        super(itemView);
        avatar = itemView.findViewById(R.id.user_avatar);
        nameView = itemView.findViewById(R.id.user_name);
        bioView = itemView.findViewById(R.id.user_bio);
        this.listener = listener;
        nameView.setOnClickListener(this);
        bioView.setOnClickListener(new AvatarClickListener(avatar));
    }

    public AvatarView getAvatar() {
        return avatar;
    }

    public TextView getBioView() {
        return bioView;
    }

    public TextView getNameView() {
        return nameView;
    }

    @Override
    public void onClick(View v) {
        // The call goes through only when the reference, its callback and a valid adapter position
        // are all present; a row being removed reports NO_POSITION and is skipped.
        if (listener != null) {
            ViewClickCallback callback = listener.get();
            if (callback != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    callback.onViewClick(position, v);
                }
            }
        }
    }

    // Forwards clicks on the bio to the avatar.
    private static class AvatarClickListener implements View.OnClickListener {

        /**
         * Weak so this listener does not keep the avatar view in memory.
         */
        private WeakReference<AvatarView> avatar;

        AvatarClickListener(AvatarView avatar) {
            this.avatar = new WeakReference<>(avatar);
        }

        @Override
        public void onClick(View v) {
            if (avatar.get() != null) {
                // performClick runs the avatar's own click listener, if one is set.
                avatar.get().performClick();
            }
        }
    }
}
