/*
 * Searches users through the inherited user search and then sets each result's follow-list flag by
 * checking whether its identity id appears in a list of followed user ids. That list comes from
 * the constructor, or is fetched with FollowersIdsTask when none was given.
 */
package com.synelix.vume.network.lambdas.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.follower.FollowersIdsTask;

import java.util.List;

public class LambdaSearchUsersWithFollowersTask extends LambdaSearchUsersTask {
    @Nullable
    private List<String> mFollowedUsersIds;

    public LambdaSearchUsersWithFollowersTask(@NonNull String query, @Nullable List<String> followedUsersIds, int page,
                                              int limit) {
        super(query, page, limit);

        mFollowedUsersIds = followedUsersIds;
    }

    @Override
    public List<User> loadInBackground() {
        List<User> result = super.loadInBackground();

        // The fetched list is stored in the field, so a later load on this same task reuses it
        // instead of fetching again.
        if (mFollowedUsersIds == null) {
            mFollowedUsersIds = new FollowersIdsTask().loadInBackground();
        }

        // If no id list could be had, the users are returned without their follow flags being set.
        if (mFollowedUsersIds == null) return result;

        for (User user : result) {
            // contains is a linear scan of the list, so each user costs up to one pass over the
            // followed ids.
            user.setIsInFollowList(mFollowedUsersIds.contains(user.getIdentityId()));
        }

        return result;
    }
}
