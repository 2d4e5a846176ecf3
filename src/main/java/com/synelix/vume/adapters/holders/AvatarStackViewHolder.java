/*
 * Builds a dialog row whose avatar container gets a fixed number of avatar views followed by one
 * count view, all square at the dialog avatar size. The constructor creates every avatar hidden,
 * so binding code fetches each one by index with getAvatar, shows the ones it needs and fills the
 * count text through getOverflowView. Taps on the container go to the clickListener inherited from
 * DialogViewHolder.
 */
package com.synelix.vume.adapters.holders;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.views.avatar.AvatarView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.lang.ref.WeakReference;

public class AvatarStackViewHolder extends DialogViewHolder {
    private AvatarView[] avatars;
    private TextView overflowView;
    private View rearLeftView;

    public AvatarStackViewHolder(View itemView, FlexibleAdapter adapter, WeakReference<ViewClickCallback> viewClickCallback,
                                 int userAvatarsCount) {
        super(itemView, adapter, viewClickCallback);
        LinearLayout avatarsContainer = itemView.findViewById(R.id.avatars_container);
        rearLeftView = itemView.findViewById(R.id.rear_left_view);
        // The array length fixes how many avatars the row can hold, so getAvatar with an index at
        // or above userAvatarsCount throws.
        avatars = new AvatarView[userAvatarsCount];
        final int size = AppUtils.getDimensionPixelSize(R.dimen.dialog_avatar_size);
        for (int i = 0; i < userAvatarsCount; i++) {
            AvatarView avatar = AppUtils.createAvatarView(itemView.getContext(), size);
            // Avatars start GONE so a freshly built row shows none until binding makes some
            // visible.
            avatar.setVisibility(View.GONE);

            avatars[i] = avatar;
            // Inserting at index i keeps the avatars in array order at the front of the container.
            avatarsContainer.addView(avatar, i);

        }
        overflowView = new TextView(itemView.getContext());
        overflowView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        overflowView.setBackgroundResource(R.drawable.bg_unshow_users_avatars_count);
        overflowView.setGravity(Gravity.CENTER);
        overflowView.setTextColor(AppUtils.getColor(R.color.white));
        // Added without an index, so the count view goes after the avatars; with 3 avatars in an
        // empty container it becomes child 3.
        avatarsContainer.addView(overflowView);

        // Uses the clickListener inherited from DialogViewHolder for the whole container.
        avatarsContainer.setOnClickListener(clickListener);
    }

    public AvatarView getAvatar(final int i) {
        return avatars[i];
    }

    @Override
    public View getRearLeftView() {
        return rearLeftView;
    }

    public TextView getOverflowView() {
        return overflowView;
    }
}
