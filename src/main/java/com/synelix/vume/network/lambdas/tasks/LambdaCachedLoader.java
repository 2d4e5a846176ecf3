package com.synelix.vume.network.lambdas.tasks;

import androidx.annotation.NonNull;

import com.synelix.vume.network.lambdas.ErrorContainer;
import com.synelix.vume.utils.CacheManager;
import com.synelix.vume.utils.ErrorReporter;

import timber.log.Timber;

/**
 * This is main lambda search tasks class.
 * - It is responsible for loading cache (if cache exists and it is allowed) load cached data from local storage as intermediate result
 * - requesting data from server
 * - saving this data into local storage if there is no error in response
 * - return transformed to {@link LambdaResponseWrapper} server response to the caller
 */

public abstract class LambdaCachedLoader<T> extends EnhancedAsyncTaskLoader<LambdaResponseWrapper<T>> {

    /**
     * Resetting also cancels any running load through onStopLoading.
     */
    @Override
    protected final void onReset() {
        super.onReset();
        onStopLoading();
    }

    @Override
    protected final void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Read on the worker thread in loadInBackground, so set it before the load starts. It defaults
     * to false.
     */
    public LambdaCachedLoader<T> withLoadFromCacheFirst(boolean isLoadFromCacheFirst) {
        this.mLoadFromCacheFirst = isLoadFromCacheFirst;
        return this;
    }

    private boolean mLoadFromCacheFirst;

    @Override
    public final LambdaResponseWrapper<T> loadInBackground() {
        // The subclass key is normalized through the static overload before any cache access.
        String cacheKey = getCacheKey(getCacheKey());
        try {
            //load from cache as intermediate result. if it is allowed
            if (mLoadFromCacheFirst) {
                // Cached data is dispatched before the network call so consumers see it first,
                // marked as coming from local storage.
                T response = getFromCache(cacheKey);
                if (response != null) {
                    dispatchIntermediateData(new  LambdaResponseWrapper<>(response, true));
                }
            }

            //invoke lambda function and get server response;
            T response = prepareObjectBeforeCache(invokeLambdaFunction());

            //decide whether response has error or not. Check for ErrorContainer inheritance
            boolean isResponseWithError = false;
            // Only ErrorContainer responses can be recognized as errors. Any other type is treated
            // as success and cached.
            if (response instanceof ErrorContainer) {
                ErrorContainer container = (ErrorContainer) response;
                if (container.getError() != null) {
                    isResponseWithError = true;
                }
            }

            //since load from cache already executed (so do not repeat then)
            if (!mLoadFromCacheFirst && isResponseWithError) {
                // Without cache-first, the cache is read only as a fallback when the server
                // returned an error. The error response is still delivered afterwards as the final
                // result.
                T cachedResponse = getFromCache(cacheKey);
                if (cachedResponse != null) {
                    dispatchIntermediateData(new  LambdaResponseWrapper<>(cachedResponse, true));
                }
            }

            //wrap server response to final data
            LambdaResponseWrapper<T> intermediateResult = new LambdaResponseWrapper<>(response, false);
            // Error responses are never cached, so a failure does not replace earlier data.
            if (!isResponseWithError) {
                //save response to cache
                try {
                    saveToCache(cacheKey, response);
                } catch (Exception e) {
                    ErrorReporter.recordException("App", e, null, null);
                }
            }
            //return result
            return intermediateResult;

        } catch (Exception e) {
            // Any other failure delivers null as the final result.
            ErrorReporter.recordException("App", e, null, null);
        }
        return null;
    }

    //save value to cache by cacheKey
    private void saveToCache(String cacheKey, T result) {
        try {
            CacheManager.getInstance().put(cacheKey, result);
        } catch (Exception | AssertionError e) {
            Timber.e(e);
        }
    }

    //get saved cached by cacheKey
    private T getFromCache(String cacheKey) {
        try {
            if ( !CacheManager.getInstance().contains(cacheKey)) {
                return null;
            }
            return CacheManager.getInstance().get(cacheKey);
        } catch (Exception | AssertionError e) {
            Timber.e(e);
            // A failed read clears the entire cache, not just this key.
            CacheManager.getInstance().clear();
            return null;
        }
    }
    ///////////////////////////////////////
    //Interfaces
    ///////////////////////////////////////

    /**
     * Method responsible for invoking the lambda function
     * @return server response
     */
    public abstract T invokeLambdaFunction() throws Exception;

    /**
     * Method responsible for creating unique key for lambda function call
     * @return string cached key
     */
    public abstract String getCacheKey();

    protected T prepareObjectBeforeCache(T response) {
        return response;
    }

    /**
     * Format cacheId into one string
     */
    static String formatCacheKey(@NonNull Object... keyParts) {
        StringBuilder idBuilder = new StringBuilder();
        for (Object idPart : keyParts) {
            // Example: formatCacheKey(7, "public", null, 2, 20) gives "7$public$null$2$20".
            String idPartString = null == idPart ? "null" : idPart.toString();
            if (0 < idBuilder.length()) {
                idBuilder.append("$");
            }
            idBuilder.append(idPartString);
        }
        return idBuilder.toString();
    }

    /**
     * Normalize cache key
     * 1. Prefix cache key with a static string representing app version
     * 2. Make hash of the string from step 1
     * 3. Return hash from step 2
     * The goal of this implementation is to clean all cache if app version will increase since attributes with old format will be
     * restored and can crash in new version,
     * */
    @NonNull
    public static String getCacheKey(String cacheKey) {
        // Changing the prefix changes every key, so entries stored under the old prefix are no
        // longer found.
        return String.valueOf(("1.1.5243_" + cacheKey).hashCode());
    }
}
