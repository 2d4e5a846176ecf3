/*
 * Fetches the next timeline page for a session from a lambda function, using the public identity
 * shared with LambdaPointOfVuTask and a limit on item count. Results are flagged as load-more and
 * never marked as local data; failures come back as error responses instead of exceptions.
 */
package com.synelix.vume.network.lambdas.tasks;

import com.synelix.vume.network.ddb.binder.LambdaGsonBinder;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.timeline.LambdaTimelineInterface;
import com.synelix.vume.network.lambdas.requests.LambdaTimelineRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;

import timber.log.Timber;

public class LambdaPointOfVuLoadMoreTask extends BaseAsyncTaskLoader<LambdaResponseWrapper<LambdaMediaResponse>> {
    private String mSessionId;

    private Integer mLimit;

    LambdaPointOfVuLoadMoreTask(String sessionId, Integer limit) {
        this.mSessionId = sessionId;
        this.mLimit = limit;
    }

    @Override
    public LambdaResponseWrapper<LambdaMediaResponse> loadInBackground() {
        LambdaTimelineRequest request;
        try {
            request = new LambdaTimelineRequest(
                    LambdaPointOfVuTask.POV_IDENTITY_ID, mSessionId, mLimit);
            LambdaMediaResponse response = VuMeLambdaInvokerFactory
                    .build(LambdaTimelineInterface.class, LambdaGsonBinder.getInstance())
                    .getTimeline(request);
            // Only the successful response is flagged as load-more; the error response built below
            // is not.
            response.setLoadMore(true);
            return new LambdaResponseWrapper<>(response, false);
        } catch (Exception e) {
            Timber.e(e);
            LambdaMediaResponse errorContainer = new LambdaMediaResponse(e);
            return new LambdaResponseWrapper<>(errorContainer, false);
        }
    }
}
