package com.synelix.vume.network.lambdas.requests;

public class LambdaMediaSearchRequest {
    private String callerId;
    private SearchFilter request;
    private String stage;

    /**
     * @param stage      lambda stage name
     * @param callerId   user identity id
     * @param actionType action name, like "username", "description" or "identityId"
     */
    public LambdaMediaSearchRequest(String stage, String callerId, String actionType) {
        this(stage, callerId, actionType, null);
    }

    /**
     * @param stage      lambda stage name
     * @param callerId   user identity id
     * @param actionType action name, like "username", "description" or "identityId"
     * @param userId     value for the field selected by the action
     */
    public LambdaMediaSearchRequest(String stage, String callerId, String actionType, String userId) {
        this.stage = stage;
        this.callerId = callerId;
        request = new SearchFilter(actionType);
        // With a null userId only the action is sent; the matching field stays unset.
        if (userId != null) {
            // An action other than these three leaves every field unset, and a null actionType
            // makes this switch throw NullPointerException.
            switch (actionType) {
                case "identityId":
                    request.setIdentityId(userId);
                    break;
                case "description":
                    request.setDescription(userId);
                    break;
                case "username":
                    request.setUsername(userId);
                    break;
            }
        }
    }

    /**
     * Inner, non-static class, so each filter holds a reference to its enclosing request; the
     * serializer is expected to skip that outer reference.
     */
    private class SearchFilter {

        private String action;
        private String description;
        private String identityId;
        private Integer limit;
        private String username;

        public String getAction() {
            return action;
        }

        public String getDescription() {
            return description;
        }

        public String getIdentityId() {
            return identityId;
        }

        /**
         * Unboxes limit, which no constructor sets, so calling this before setLimit throws
         * NullPointerException.
         */
        public int getLimit() {
            return limit;
        }

        public String getUsername() {
            return username;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIdentityId(String identityId) {
            this.identityId = identityId;
        }

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        private SearchFilter(String action) {
            this.action = action;
        }
    }
}
