/*
 * Wraps a follow-list result and returns its follower or following ids, giving an empty immutable
 * list when the whole result is absent.
 */
package com.synelix.vume.network.lambdas.responses;

import java.util.Collections;
import java.util.List;

public class FollowListResponse {

    private Result result;

    public List<String> getFollowers() {
        // Only a missing result is replaced; a result that is present but lacks this list still
        // returns null.
        return result != null ? result.getFollowers() : Collections.emptyList();
    }

    public List<String> getFollowing() {
        return result != null ? result.getFollowing() : Collections.emptyList();
    }

    private static class Result {

        private List<String> following;
        private List<String> followers;

        public List<String> getFollowers() {
            return followers;
        }

        public List<String> getFollowing() {
            return following;
        }
    }
}
