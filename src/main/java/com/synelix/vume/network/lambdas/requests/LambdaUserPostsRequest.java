/*
 * Builds a user-posts payload with the session's caller id and, only when another user's id is
 * given, a nested request naming that user with a default page size.
 */
package com.synelix.vume.network.lambdas.requests;

import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppConfig;

public class LambdaUserPostsRequest {

    /**
     * This is initialized before any constructor body runs, so the comparison in the one-argument
     * constructor sees it.
     */
    private String callerId = SessionManager.getInstance().getIdentityId();
    private Request request;


    public LambdaUserPostsRequest() {

    }
    public String getCallerId() {
        return callerId;
    }

    public Request getRequest() {
        return request;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }


    public LambdaUserPostsRequest(String identityId) {
        // identityId must be non-null, since equals is called on it; for the caller's own id,
        // request stays null.
        if (!identityId.equals(callerId)) {
            request = new Request(identityId);
        }

    }

    private class Request {

        private String identityId;
        private String sessionId;
        /**
         * Read from AppConfig each time a Request is created; the two-argument constructor then
         * overwrites it.
         */
        private int limit = AppConfig.getInstance().getBatchSize();
        private int page;

        public String getIdentityId() {
            return identityId;
        }

        public int getLimit() {
            return limit;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setIdentityId(String identityId) {
            this.identityId = identityId;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        private Request(String identityId) {
            this.identityId = identityId;
        }

        private Request(String identityId, int limit) {
            this.identityId = identityId;
            this.limit = limit;
        }
    }
}
