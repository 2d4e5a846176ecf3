package com.synelix.vume.network.lambdas.tasks;

/**
 * Simple wrapper to indicate whether Lambda results
 * are from local storage
 *
 * @param <Response> represents a concrete response class
 * @see {@link LambdaCachedLoader}
 */

public class LambdaResponseWrapper<Response> {

    /**
     * isFromLocalStorage is true only for cached results dispatched as intermediate data. Every
     * final result here uses false.
     */
    public LambdaResponseWrapper(Response response, boolean isFromLocalStorage) {
        mResponse = response;
        mIsFromLocalStorage = isFromLocalStorage;
    }

    private Response mResponse;
    private boolean mIsFromLocalStorage;

    public Response getResponse() {
        return mResponse;
    }

    /**
     * @return boolean flag telling whether result is from local storage.
     */
    public boolean isFromLocalStorage() {
        return mIsFromLocalStorage;
    }
}
