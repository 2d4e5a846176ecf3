/*
 * Carries a status string and a map from string key to boolean flag for a delete-medias call, both
 * returned as stored.
 */
package com.synelix.vume.network.lambdas.responses;

import java.util.Map;

public class LambdaDeleteMediasResponse {

    private String status;
    private Map<String, Boolean> result;

    public Map<String, Boolean> getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }
}
