/*
 * Builds a user search payload with a "search" action and a structured query that matches the
 * input as a prefix of any of six profile fields, sorted by pro_and_popular descending.
 */
package com.synelix.vume.network.lambdas.requests;

public class LambdaSearchUsersRequest {
    private static final String ACTION = "search";
    private String action = ACTION;
    private RequestQuery request;


    public LambdaSearchUsersRequest(String query, int start, int size) {
        request = new RequestQuery(query, start, size);
    }

    private class RequestQuery {
        private static final String PARSER = "structured";
        private static final String QUERY="(or (prefix field='username' '%s') " +
                "(prefix field='bio' '%s') " +
                "(prefix field='category' '%s') " +
                "(prefix field='subcategory' '%s') " +
                "(prefix field='city' '%s') " +
                "(prefix field='country' '%s'))";

        private String query;
        private String queryParser;
        private String sort;
        private int start;
        private int size;

        /**
         * Backslashes are escaped before quotes; in the other order, the backslash added before
         * each quote would itself be doubled. For example, o'neil becomes o\'neil inside each
         * term, and a null query is formatted as the text null.
         */
        public RequestQuery(String query, int start, int size) {
            // Escape backslashes and quotes so the input stays inside the quoted terms
            String escaped = query == null ? null : query.replace("\\", "\\\\").replace("'", "\\'");
            this.query = String.format(QUERY, escaped, escaped, escaped, escaped, escaped, escaped);
            queryParser = PARSER;
            sort = "pro_and_popular desc";
            this.start = start;
            this.size = size;
        }
    }
}
