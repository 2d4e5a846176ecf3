/*
 * Fills the group version of the dialog row. The base class binds the texts, then this class fills
 * a fixed stack of avatar views from the room's occupant ids and sets a "+n" overflow count and a
 * creator line. User records come from UserStorage and are turned into User objects for the
 * avatars.
 */
package com.synelix.vume.chat.dialog;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.AvatarStackViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.models.user.User;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.SQLUser;
import com.synelix.vume.storage.session.cleanup.UserStorage;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Row of a group dialog: up to five occupant avatars (four and a "+n" count when there are more),
 * the dialog texts and who created the group.
 */
public class GroupDialogItem extends DialogItemBase<AvatarStackViewHolder> {

    /**
     * The number of avatar views the holder is built with; bindViewHolder touches exactly this
     * many, indices 0 to 4.
     */
    private static final int AVATAR_SLOTS = 5;

    public GroupDialogItem(@NonNull DialogRoom dialogRoom, WeakReference<ViewClickCallback> clickListener) {
        super(dialogRoom, clickListener);
    }

    @Override
    public AvatarStackViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        // The shared layout also has the single avatar used by private rows, so it is hidden here
        // in favour of the stack.
        View single = view.findViewById(R.id.user_profile_picture);
        if (single != null) {
            single.setVisibility(View.GONE);
        }
        return new AvatarStackViewHolder(view, adapter, clickListener, AVATAR_SLOTS);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, AvatarStackViewHolder holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        List<String> occupants = dialogRoom.getOccupantIds();
        // Up to five occupants all fit. With six or more, only four show, leaving room for the
        // count. So 5 occupants show 5 avatars and no count, while 8 show 4 avatars and a count of
        // 4.
        int shown = occupants.size() > AVATAR_SLOTS ? AVATAR_SLOTS - 1 : occupants.size();
        for (int i = 0; i < AVATAR_SLOTS; i++) {
            if (i < shown) {
                User user = CognitoJWTParser.toUser(UserStorage.getSqlUser(occupants.get(i)), false);
                holder.getAvatar(i).setUser(user);
                holder.getAvatar(i).setVisibility(View.VISIBLE);
            } else {
                // Slots past shown are hidden on every bind, so a recycled holder keeps no avatars
                // from a larger group.
                holder.getAvatar(i).setVisibility(View.GONE);
            }
        }
        if (occupants.size() > shown) {
            holder.getOverflowView().setText(holder.itemView.getContext().getString(R.string.users_unshown_string_formater, occupants.size() - shown));
            holder.getOverflowView().setVisibility(View.VISIBLE);
        } else {
            holder.getOverflowView().setVisibility(View.GONE);
        }
        if (holder.getCreatorText() != null) {
            Integer creatorId = dialogRoom.getUserId();
            String creator = null;
            // The creator id is compared as a string with the signed-in QuickBlox id; on a match
            // the "you" string is used and no lookup happens.
            if (creatorId != null && TextUtils.equals(String.valueOf(creatorId), SessionManager.getInstance().getQbId())) {
                creator = holder.itemView.getContext().getString(R.string.you);
            } else if (creatorId != null) {
                SQLUser user = UserStorage.getSqlUser(String.valueOf(creatorId));
                // A creator missing from local storage, or a null creator id, leaves creator null,
                // which hides the line.
                creator = user != null ? user.getUsername() : null;
            }
            holder.getCreatorText().setVisibility(creator != null ? View.VISIBLE : View.GONE);
            holder.getCreatorText().setText(creator != null
                    ? holder.itemView.getContext().getString(R.string.chat_participant_group_creator, creator) : "");
        }
    }
}
