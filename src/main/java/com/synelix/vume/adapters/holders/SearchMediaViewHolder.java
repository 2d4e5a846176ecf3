/*
 * Turns the gallery cell into a search result row with author avatar, name, title, like and view
 * counts, and live or creation time. onMediaUpdated first rebinds the base cell with flags 0, then
 * fills these extra views, and hides views, likes and time when listOrderChanged is true.
 * Broadcast updates reach it through the base receiver with false; onMediaAdded and onMediaRemoved
 * still go straight to the base bindMedia with flags 1 and leave the extra views as they were.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.avatar.AvatarView;

public class SearchMediaViewHolder extends MediaCellViewHolder {

    private TextView usernameView;
    private TextView titleView;
    private TextView likesView;
    private TextView viewsView;
    /**
     * This row's own live indicator from the search layout, separate from the base cell's gallery
     * live view.
     */
    private View liveIndicator;
    private TextView createTimeView;
    private AvatarView avatar;
    private View userProIndicator;

    public SearchMediaViewHolder(ViewGroup parent, MediaCellListener listener) {
        // The base constructor looks up the gallery cell ids, so this layout has to provide them
        // for bindMedia to work.
        super(parent, R.layout.list_item_search_media, listener);

        usernameView = itemView.findViewById(R.id.list_item_search_media_username);
        titleView = itemView.findViewById(R.id.list_item_search_media_title);
        likesView = itemView.findViewById(R.id.list_item_search_media_likes);
        viewsView = itemView.findViewById(R.id.list_item_search_media_views);
        liveIndicator = itemView.findViewById(R.id.list_item_search_media_live_indicator);
        createTimeView = itemView.findViewById(R.id.list_item_search_media_create_time);
        avatar = itemView.findViewById(R.id.list_item_search_media_avatar);
        userProIndicator = itemView.findViewById(R.id.list_item_search_media_user_pro_indicator);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    public void onMediaUpdated(Media media, boolean listOrderChanged) {
        // Flags 0 has bit 2 clear, so the check views stay hidden in search results.
        super.bindMedia(media, 0);
        avatar.loadAvatar(media.getIdentityId(), media.getAvatarName());
        usernameView.setText(media.getUsername());
        titleView.setText(media.getTitle());

        // The count is both the plural quantity and the format argument: 1 picks the singular
        // string, 5 the plural one showing 5.
        likesView.setText(AppUtils.getPluralString(R.plurals.media_search_item_like_count,
                media.getTotalLikesCount(), new Object[]{media.getTotalLikesCount()}));
        viewsView.setText(AppUtils.getPluralString(R.plurals.media_search_item_view_count,
                media.getTotalViewsCount(), new Object[]{media.getTotalViewsCount()}));
        userProIndicator.setVisibility(View.GONE);

        // Live items show the live indicator in place of the creation time.
        if (media.isLive()) {
            liveIndicator.setVisibility(View.VISIBLE);
            createTimeView.setVisibility(View.GONE);
        } else {
            liveIndicator.setVisibility(View.GONE);
            createTimeView.setVisibility(View.VISIBLE);
            createTimeView.setText(KeyboardUtils.formatTime(media.getDateCreatedMilliseconds()));
        }

        // Runs after the branch above, so these hides override the visibility just set.
        if (listOrderChanged) {
            if (viewsView != null) {
                viewsView.setVisibility(View.GONE);
            }
            if (createTimeView != null) {
                createTimeView.setVisibility(View.GONE);
            }
            if (likesView != null) {
                likesView.setVisibility(View.GONE);
            }
        }
    }
}
