/*
 * Holds a dialog row with a name, a checkmark and an avatar strip built in code: a fixed number of
 * hidden avatars followed by one square count view, all at the dialog avatar size. Unlike
 * AvatarStackViewHolder it sets no click listener; it only exposes its views through getters for
 * binding code to fill and show.
 */
package com.synelix.vume.adapters.holders;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.views.avatar.AvatarView;

public class DialogViewHolder2 extends RecyclerView.ViewHolder {
    private AvatarView[] avatars;
    private TextView nameView;
    private ImageView checkmark;
    private TextView overflowCount;

    public DialogViewHolder2(View itemView, int userAvatarsCount) {
        super(itemView);

        nameView = itemView.findViewById(R.id.dialog_name);
        checkmark = itemView.findViewById(R.id.checkmark);
        LinearLayout avatarsContainer = itemView.findViewById(R.id.avatars_container);
        // userAvatarsCount fixes the array size, so getAvatar with an index outside 0 to
        // userAvatarsCount - 1 throws.
        avatars = new AvatarView[userAvatarsCount];
        final int size = AppUtils.getDimensionPixelSize(R.dimen.dialog_avatar_size);
        for (int i = 0; i < userAvatarsCount; i++) {
            AvatarView avatar = AppUtils.createAvatarView(itemView.getContext(), size);
            // Hidden until binding decides how many avatars to show.
            avatar.setVisibility(View.GONE);

            avatars[i] = avatar;
            // Index i places the avatars in array order at the front of the container.
            avatarsContainer.addView(avatar, i);

        }
        overflowCount = new TextView(itemView.getContext());
        overflowCount.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        overflowCount.setBackgroundResource(R.drawable.bg_unshow_users_avatars_count);
        overflowCount.setGravity(Gravity.CENTER);
        overflowCount.setTextColor(AppUtils.getColor(R.color.white));
        // Appended with no index, so the count view sits after the last avatar.
        avatarsContainer.addView(overflowCount);
    }

    public AvatarView getAvatar(final int i) {
        return avatars[i];
    }

    public ImageView getCheckmark() {
        return checkmark;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getOverflowCount() {
        return overflowCount;
    }
}
