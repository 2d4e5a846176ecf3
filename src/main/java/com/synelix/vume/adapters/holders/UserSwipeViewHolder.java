/*
 * Holds a swipeable user row for FlexibleAdapter, with avatar, name, bio, a follow button with its
 * loading indicator, and front and rear views for the swipe. Taps on the name, bio or front view
 * are forwarded to the avatar's own click. Follow-button taps reach the callback together with the
 * row's adapter position.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.views.avatar.AvatarView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.lang.ref.WeakReference;

public class UserSwipeViewHolder extends FlexibleViewHolder {
    private AvatarView avatarView;
    private TextView nameText, bioText;
    private ProgressBar loadingProgress;
    private ImageView followButton;
    private WeakReference<ViewClickCallback> listenerRef;
    private View rearRightView, frontView;

    public UserSwipeViewHolder(View view, FlexibleAdapter adapter, final WeakReference<ViewClickCallback> listenerRef) {
        super(view, adapter, false);

        avatarView = view.findViewById(R.id.user_avatar);
        nameText = view.findViewById(R.id.user_name);
        bioText = view.findViewById(R.id.user_bio);
        loadingProgress = view.findViewById(R.id.follow_button_loading);
        followButton = view.findViewById(R.id.follow_button);
        rearRightView = view.findViewById(R.id.rear_right_view);
        frontView = view.findViewById(R.id.front_view);

        // listenerRef may be null; FollowClickHandler checks for that before using it.
        this.listenerRef = listenerRef;

        avatarView.setMode(0);

        // Each handler keeps the avatar weakly and calls performClick on it, so these views act
        // exactly like a tap on the avatar.
        nameText.setOnClickListener(new AvatarClickHandler(avatarView));
        frontView.setOnClickListener(new AvatarClickHandler(avatarView));

        bioText.setOnClickListener(new AvatarClickHandler(avatarView));

        followButton.setOnClickListener(new FollowClickHandler(this));
    }

    public AvatarView getAvatarView() {
        return avatarView;
    }

    public ImageView getFollowButton() {
        return followButton;
    }

    public ProgressBar getLoadingProgress() {
        return loadingProgress;
    }

    /**
     * The front and rear right views are supplied to FlexibleAdapter's swipe handling.
     */
    @Override
    public View getFrontView() {
        return frontView;
    }

    @Override
    public View getRearRightView() {
        return rearRightView;
    }

    public TextView getBioText() {
        return bioText;
    }

    public TextView getNameText() {
        return nameText;
    }

    /**
     * Keeps the holder weakly so this listener does not hold it beyond its life.
     */
    private static class FollowClickHandler implements View.OnClickListener {

        WeakReference<UserSwipeViewHolder> holderRef;

        FollowClickHandler(UserSwipeViewHolder holder) {
            this.holderRef = new WeakReference<>(holder);
        }

        @Override
        public void onClick(View v) {
            if (holderRef.get() != null) {
                UserSwipeViewHolder holder = holderRef.get();

                // The position is read at click time, and the click is dropped if it is
                // NO_POSITION or if the callback is null or collected, for example while the row
                // is being removed.
                int position = holder.getAdapterPosition();

                if (position != RecyclerView.NO_POSITION && holder.listenerRef != null && holder.listenerRef.get() != null) {
                    holder.listenerRef.get().onViewClick(position, v);
                }
            }
        }

    }

    private static class AvatarClickHandler implements View.OnClickListener {

        WeakReference<AvatarView> avatarRef;

        AvatarClickHandler(AvatarView avatar) {
            this.avatarRef = new WeakReference<>(avatar);
        }

        @Override
        public void onClick(View v) {
            if (avatarRef.get() != null) {
                avatarRef.get().performClick();
            }
        }

    }

}
