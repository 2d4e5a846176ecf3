/*
 * Fills the private version of the dialog row. The base class binds the texts, then the opponent
 * chosen by DialogRoom.getOpponentId is looked up in UserStorage and set on the single avatar. The
 * creator line is always hidden for private rows.
 */
package com.synelix.vume.chat.dialog;

import android.view.View;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.ProfileAvatarViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.models.user.User;
import com.synelix.vume.storage.session.cleanup.UserStorage;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Row of a private dialog: the other person's avatar next to the dialog texts.
 */
public class PrivateDialogItem extends DialogItemBase<ProfileAvatarViewHolder> {

    public PrivateDialogItem(@NonNull DialogRoom dialogRoom, WeakReference<ViewClickCallback> clickListener) {
        super(dialogRoom, clickListener);
    }

    @Override
    public ProfileAvatarViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        // The shared layout also holds the group avatar stack, hidden here because a private row
        // uses one avatar.
        View avatars = view.findViewById(R.id.avatars_container);
        if (avatars != null) {
            avatars.setVisibility(View.GONE);
        }
        return new ProfileAvatarViewHolder(view, adapter, clickListener);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ProfileAvatarViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        // Looked up on every bind, so an updated local record of the opponent shows the next time
        // the row binds.
        User opponent = CognitoJWTParser.toUser(UserStorage.getSqlUser(dialogRoom.getOpponentId()), false);
        holder.getAvatar().setUser(opponent);
        if (holder.getCreatorText() != null) {
            // Hidden on every bind, so a recycled holder never shows a creator line on a private
            // row.
            holder.getCreatorText().setVisibility(View.GONE);
        }
    }
}
