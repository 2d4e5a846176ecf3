/*
 * Builds a favorites-list payload from the session's identity and, only for another user's id, a
 * nested request naming that user.
 */
package com.synelix.vume.network.lambdas.requests;

import com.synelix.vume.prefs.SessionManager;

public class LambdaFavoriteListRequest {
    /**
     * Field initializers run before the constructor body, so callerId is already set when it is
     * compared below.
     */
    private String callerId = SessionManager.getInstance().getIdentityId();
    private Request request;


    public LambdaFavoriteListRequest(String identityId) {
        // When identityId equals the caller's own id, request stays null and the payload holds
        // callerId alone.
        if (!callerId.equals(identityId)) {
            request = new Request(identityId);
        }

    }

    public String getCallerId() {
        return callerId;
    }

    public Request getRequest() {
        return request;
    }

    private static class Request {
        String identityId;

        public Request(String identityId) {
            this.identityId = identityId;
        }

        public String getIdentityId() {
            return identityId;
        }
    }


}
