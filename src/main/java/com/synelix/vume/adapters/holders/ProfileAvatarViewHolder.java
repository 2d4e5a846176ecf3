/*
 * Dialog row holding one profile avatar taken from the layout; the constructor sets its mode to 0
 * and getAvatar hands it to binding code.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.views.avatar.AvatarView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.lang.ref.WeakReference;

public class ProfileAvatarViewHolder extends DialogViewHolder {
    private final AvatarView avatar;

    public ProfileAvatarViewHolder(View itemView, FlexibleAdapter adapter, WeakReference<ViewClickCallback> viewClickCallback) {
        super(itemView, adapter, viewClickCallback);
        this.avatar = itemView.findViewById(R.id.user_profile_picture);
        avatar.setMode(0);
    }

    public AvatarView getAvatar() {
        return avatar;
    }
}
