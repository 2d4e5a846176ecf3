/*
 * Carries the ids of media to delete; the list is stored as passed, so later changes to it show in
 * the request.
 */
package com.synelix.vume.network.lambdas.requests;

import java.util.List;

public class LambdaDeleteMediasRequest {
    private List<String> media_ids;

    public LambdaDeleteMediasRequest(List<String> media_ids) {
        this.media_ids = media_ids;
    }

    public List<String> getMedia_ids() {
        return media_ids;
    }
}
