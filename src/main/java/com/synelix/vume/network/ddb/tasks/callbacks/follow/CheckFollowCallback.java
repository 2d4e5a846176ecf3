/*
 * Reports the start of a check on whether an identity is followed, its failure, or its result.
 */
package com.synelix.vume.network.ddb.tasks.callbacks.follow;

public interface CheckFollowCallback {
    void onCheckFollowSuccess(boolean isFollowing, String followedIdentityId);
    void onCheckFollowRequestFailed();
    void onCheckFollowRequestStart();
}
