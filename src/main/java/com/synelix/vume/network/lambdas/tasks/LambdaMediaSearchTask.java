/*
 * Loads one media search page from a lambda function: the request combines the lambda environment,
 * the session identity id, the action and the query, and the media type picks the video or photo
 * interface. Any exception becomes an error response, so a wrapper marked as not from local
 * storage is returned instead of a thrown error.
 */
package com.synelix.vume.network.lambdas.tasks;

import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.ddb.binder.LambdaGsonBinder;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.LambdaPhotoSearchInterface;
import com.synelix.vume.network.lambdas.interfaces.LambdaVideoSearchInterface;
import com.synelix.vume.network.lambdas.requests.LambdaMediaSearchRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;

import timber.log.Timber;

public class LambdaMediaSearchTask extends BaseAsyncTaskLoader<LambdaResponseWrapper<LambdaMediaResponse>> {
    public static final String TAG = "com.synelix.vume.network.lambdas.tasks.LambdaMediaSearchTask";
    private int mMediaType;
    private LambdaMediaResponse mResponse;
    private final String mActionType;
    private final String mSearchQuery;

    LambdaMediaSearchTask(int mediaType, String action, String searchQuery) {
        mMediaType = mediaType;
        mActionType = action;
        mSearchQuery = searchQuery;
    }

    /**
     * Cancels the running load after the base reset, through the same path used when loading
     * stops.
     */
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public LambdaResponseWrapper<LambdaMediaResponse> loadInBackground() {
        LambdaMediaSearchRequest request;
        try {
            request = new LambdaMediaSearchRequest(NetworkConfig.getLambdaEnvironment(),
                    SessionManager.getInstance().getIdentityId(), mActionType, mSearchQuery);
            // Type 0 goes to the video interface and 1 to the photo interface; both take the same
            // request.
            if (mMediaType == 0) {
                // video search
                LambdaVideoSearchInterface vuMeVideoSearchInterface = VuMeLambdaInvokerFactory.build(LambdaVideoSearchInterface.class, LambdaGsonBinder.getInstance());
                mResponse = vuMeVideoSearchInterface.getVideos(request);
            } else if (mMediaType == 1) {
                // photo search
                LambdaPhotoSearchInterface vuMePhotoSearchInterface = VuMeLambdaInvokerFactory.build(LambdaPhotoSearchInterface.class, LambdaGsonBinder.getInstance());
                mResponse = vuMePhotoSearchInterface.getPhotos(request);
            }
        } catch (Exception ex) {
            Timber.e(ex, TAG);
            mResponse = new LambdaMediaResponse(ex);
        }
        return new LambdaResponseWrapper<>(mResponse, false);
    }
}
