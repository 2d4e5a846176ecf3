/*
 * Fixes the follow flag of FollowUserAsyncTask to false, so the shared start, background and
 * finish steps run UnFollowTask.unfollowUser and report it with follow set to false.
 */
package com.synelix.vume.network.ddb.tasks.follower;

import androidx.annotation.Nullable;

import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;

/**
 * Unfollows one user outside a loader (the activity feed's follow button), through the same
 * delete as UnFollowTask, and reports start, success or failure to the callback.
 */
public class UnFollowUserAsyncTask extends FollowUserAsyncTask {

    public UnFollowUserAsyncTask(String followedUserId, @Nullable FollowChangeCallback callback) {
        super(followedUserId, callback, false);
    }
}
