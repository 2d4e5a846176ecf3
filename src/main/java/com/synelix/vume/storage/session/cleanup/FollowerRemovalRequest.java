/*
 * Carries the user id and requested follower ids from removeStaleFollowers to
 * DeleteFollowersCallback.
 */
package com.synelix.vume.storage.session.cleanup;

import java.util.List;

final class FollowerRemovalRequest implements UserStorage.CompletionListener {
    final String userId;
    final List ids;

    FollowerRemovalRequest(List ids, String userId) {
        this.ids = ids;
        this.userId = userId;
    }
}
