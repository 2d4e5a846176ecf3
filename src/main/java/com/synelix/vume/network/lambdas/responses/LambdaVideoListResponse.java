/*
 * Carries a page of videos with a has-more flag, or an error set through the constructor. getItems
 * and hasMore read result directly, so both need a result. hasMore also needs its flag to be
 * present, since unboxing a null Boolean throws NullPointerException.
 */
package com.synelix.vume.network.lambdas.responses;

import com.synelix.vume.models.media.Media;

import java.util.ArrayList;

public class LambdaVideoListResponse {

    private TimelineResult result;
    private Throwable error;

    public LambdaVideoListResponse(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }

    public ArrayList<Media> getItems() {
        return result.videos;
    }

    public boolean hasMore() {
        return result.hasMore;
    }

    public boolean isSuccess() {
        return error == null;
    }

    private class TimelineResult {

        Boolean hasMore;
        ArrayList<Media> videos;
    }
}
