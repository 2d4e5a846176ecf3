/*
 * Turns a user search response into User models. getResult walks the hits in order and copies each
 * hit's CloudSearchUser fields into a new User. A hit without fields yields null, and that null is
 * still added. So the list length always equals the number of hits, and callers must skip the
 * nulls.
 */
package com.synelix.vume.network.lambdas.responses;

import com.synelix.vume.models.user.User;

import java.util.ArrayList;
import java.util.List;

public class LambdaSearchUsersResponse {

    private Hits hits;

    public List<User> getResult() {
        // Needs hits and its hit list to be non-null.
        return hits.getUsers();
    }

    private static class Hits {

        List<Hit> hit;

        public List<User> getUsers() {
            List<User> users = new ArrayList<>();
            for (Hit hit : this.hit) {
                users.add(hit.getUser());
            }
            return users;
        }

        private static class Hit {

            CloudSearchUser fields;

            public User getUser() {
                User user = null;

                if (fields != null) {
                    user = new User();
                    user.setIdentityId(fields.getIdentityId());
                    user.setUsername(fields.getUsername());
                    user.setCreatedAt(fields.getCreatedAt());
                    // Passed through as the boxed value, so an absent time stays null.
                    user.setLastInsertedAt(fields.getLastInsertedAt());
                    user.setQbValidUser(fields.getQbValidUser());
                    user.setQbId(fields.getQbId());
                    user.setBio(fields.getBio());
                    user.setCity(fields.getCity());
                    user.setCountry(fields.getCountry());
                    user.setVideosCount(fields.getVideosCount());
                    user.setPublicVideosCount(fields.getPublicVideosCount());
                    user.setPublicLikesCount(fields.getPublicLikesCount());
                    user.setFavoritesCount(fields.getFavoritesCount());
                    user.setFollowedCount(fields.getFollowedCount());
                    user.setFollowersCount(fields.getFollowersCount());
                    user.setLikesCount(fields.getLikesCount());
                    user.setAvatarName(fields.getAvatarName());
                    user.setAvatarType(fields.getAvatarType());
                    user.setBackgroundName(fields.getBackgroundName());
                    user.setBackgroundType(fields.getBackgroundType());
                    user.setUserUUID(fields.getUserUUID());
                    // The blocked-user set is copied into a new list, so the User never shares the
                    // set. A null set becomes an empty list, and the list order follows the set's
                    // iteration order.
                    user.setBlockedUsers(fields.getBlockedUsers() == null ? new ArrayList<String>() :
                            new ArrayList<>(fields.getBlockedUsers()));
                    user.setPro(fields.isPro());
                }

                return user;
            }

        }
    }

}
