/*
 * Delivers the loaded list of string ids to a listener once the followers load finishes.
 */
package com.synelix.vume.network.ddb.tasks.callbacks.follow;

import java.util.List;

public interface FollowersCallback {
    void onFollowersLoaded(List<String> followed);
}
