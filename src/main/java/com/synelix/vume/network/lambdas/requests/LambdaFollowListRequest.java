/*
 * Builds a follow-list payload that pairs the caller id with a nested request whose type string
 * picks which list is wanted.
 */
package com.synelix.vume.network.lambdas.requests;

import androidx.annotation.NonNull;

public class LambdaFollowListRequest {
    private String callerId;
    private static final String FOLLOWING = "following";
    private static final String FOLLOWERS = "followers";
    private Request request;


    public LambdaFollowListRequest(@NonNull String callerId, int followersSearchType) {
        this.callerId = callerId;
        // Maps the numeric search type to a type string: 1 gives "followers" and 2 gives
        // "following". Any other value throws, so a constructed instance never has a null request.
        switch (followersSearchType) {
            case 2:
                request = new Request(FOLLOWING);
                break;
            case 1:
                request = new Request(FOLLOWERS);
                break;
            default:
                throw new IllegalArgumentException("Wrong followersSearchType");

        }
    }

    public String getCallerId() {
        return callerId;
    }

    public Request getRequest() {
        return request;
    }

    private static class Request {
        String type;

        public Request(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }


}
