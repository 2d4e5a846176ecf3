/*
 * Shows each listed user with a follow or unfollow button, chosen by whether the user's identity
 * ID is in a list of followed IDs that may arrive after the adapter is built. Until setFollowedIds
 * supplies that list, rows show a loading indicator instead of the button. The row for the
 * signed-in user shows neither.
 */
package com.synelix.vume.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.FollowSeparatorViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.chat2.FollowLoader;
import com.synelix.vume.models.user.User;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class FollowUserAdapter extends WatchableFindPeopleAdapter {
    /**
     * Null means the followed IDs are not known yet; bindWatchState then shows loading in place of
     * the button.
     */
    private List<String> followedIds;

    public FollowUserAdapter(@NonNull List<User> users, List<String> followedIds, WeakReference<ViewClickCallback> listener, @Nullable FollowLoader followLoader) {
        super(users, listener, followLoader);
        this.followedIds = followedIds;
    }

    @Override
    public void onBindViewHolder(FollowSeparatorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void bindWatchState(FollowSeparatorViewHolder userViewHolder, int position) {
        View followButton = userViewHolder.getFollowButton();
        User user = users.get(position);
        // saveDisabled is inherited and only picks the bio text color here.
        userViewHolder.getBioView().setTextColor(AppUtils.getColor(saveDisabled ? R.color.watch_save_disable : R.color.watch_save_enable));

        // The row of the signed-in session user hides both the progress and the button and returns
        // early, since it can't follow itself.
        if (user.getIdentityId().equals(SessionManager.getInstance().getIdentityId())) {
            userViewHolder.getLoadingProgress().setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            return;
        }
        int loadingVisibility, buttonVisibility;
        if (followedIds != null) {
            followButton.setBackgroundResource(followedIds.contains(user.getIdentityId()) ? R.drawable.ic_unfollow_enabled : R.drawable.ic_follow_enabled);
            loadingVisibility = View.GONE;
            buttonVisibility = View.VISIBLE;
        } else {
            //Followed ids not known yet, show loading instead of the button
            buttonVisibility = View.GONE;
            loadingVisibility = View.VISIBLE;
        }
        followButton.setVisibility(buttonVisibility);
        userViewHolder.getLoadingProgress().setVisibility(loadingVisibility);
    }

    /**
     * Only stores the list and does not notify, so rows keep their old state until the adapter is
     * refreshed.
     */
    public void setFollowedIds(List<String> followedIds) {
        this.followedIds = followedIds;
    }

}
