/*
 * Reports the start, the success or the failure of a follow change, and the boolean follow tells
 * which direction was requested.
 */
package com.synelix.vume.network.ddb.tasks.callbacks.follow;

public interface FollowChangeCallback {
    void onFollowChangeFailed(String userIdentityId, boolean follow);

    void onFollowChangeSuccessful(String userIdentityId, boolean follow);

    void onFollowChangeStarted(boolean follow);
}
