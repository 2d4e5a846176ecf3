/*
 * Builds a media search payload from a fixed "search" action, the caller id and a map of search
 * parameters keyed by the FIELD_ constants. @SerializedName fixes the JSON keys Gson writes for
 * the three public fields.
 */
package com.synelix.vume.network.lambdas.requests;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class LambdaSearchMediasRequest {

    private static final String ACTION = "search";
    private static final String FIELD_QUERY = "query";
    private static final String FIELD_SORT = "sort";
    private static final String FIELD_START = "start";
    private static final String FIELD_SIZE = "size";
    private static final String FIELD_QUERY_OPTIONS = "queryOptions";
    private static final String FIELD_FILTER_QUERY = "filterQuery";
    /**
     * Applied to the search text to form its prefix variant, e.g. "cat" becomes "cat*".
     */
    private static final String SEARCH_QUERY_PATTERN = "%s*";

    @SerializedName("action")
    public String action;

    @SerializedName("caller_id")
    public String caller_id;

    @SerializedName("request")
    public Map<String, Object> request;

    public LambdaSearchMediasRequest(String caller_id, String searchText, int type, String sort, int start, int size) {

        this.action = ACTION;
        this.caller_id = caller_id;

        //Logical OR of the plain text and its prefix match
        String query = new StringBuilder(searchText)
                .append(" | ")
                .append(String.format(SEARCH_QUERY_PATTERN, searchText))
                .toString();

        // For searchText "cat" the query stored here is "cat | cat*"; sort, start and size are
        // passed through unchanged.
        request = new HashMap<>();
        request.put(FIELD_QUERY, query);
        request.put(FIELD_SORT, sort);
        request.put(FIELD_START, start);
        request.put(FIELD_SIZE, size);
        // Type 1 limits results to videos and type 2 to photos, each searching its own description
        // field. Type 3 adds no filter but searches more fields, and any other type adds neither
        // entry.
        switch (type) {
            case 1:
                request.put(FIELD_FILTER_QUERY, "media_type:'video'");
                // The options are a JSON string held as a map value, so Gson sends them as text,
                // not as a nested object.
                request.put(FIELD_QUERY_OPTIONS, "{\"fields\": [\"title\", \"videodescription\", \"username\"]}");
                break;
            case 2:
                request.put(FIELD_FILTER_QUERY, "media_type:'photo'");
                request.put(FIELD_QUERY_OPTIONS, "{\"fields\": [\"title\", \"depiction\", \"username\"]}");
                break;
            case 3:
                request.put(FIELD_QUERY_OPTIONS, "{\"fields\": [\"title\", \"mediadescription\", \"username\", \"category\", \"subcategory\"]}");
        }
    }

    /**
     * Leaves every field null, including action.
     */
    public LambdaSearchMediasRequest() {
    }
}
