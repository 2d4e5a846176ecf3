/*
 * Builds the timeline payload from the caller id taken from the session, plus a nested request
 * holding the target identity, the session id and an item limit.
 */
package com.synelix.vume.network.lambdas.requests;

import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppConfig;

public class LambdaTimelineRequest {

    /**
     * This initializer runs under every constructor, so the three-argument form also carries the
     * session's identity until setCallerId replaces it.
     */
    private String callerId = SessionManager.getInstance().getIdentityId();
    private Request request;

    public LambdaTimelineRequest() {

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

    /**
     * Needs an instance from the three-argument constructor, because the no-argument one leaves
     * request null.
     */
    public void setSessionId(String sessionId) {
        request.setSessionId(sessionId);
    }

    public LambdaTimelineRequest(String identityId, String sessionId, Integer limit) {
        request = new Request(identityId, sessionId, limit);
    }

    private class Request {

        private String identityId;
        private String sessionId;
        private Integer limit;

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

        private Request(String identityId, String sessionId, Integer maxLimit) {
            this.identityId = identityId;
            this.sessionId = sessionId;
            // A null limit falls back to the configured maximum, so limit is never null and
            // getLimit can unbox it.
            this.limit = maxLimit != null ? maxLimit : AppConfig.getInstance().getMaxItems();
        }
    }
}
