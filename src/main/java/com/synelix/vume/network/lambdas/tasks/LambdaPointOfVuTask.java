/*
 * Loads the public timeline for a session through the cached loader base, which serves it from
 * cache and stores fresh results under the key built here.
 */
package com.synelix.vume.network.lambdas.tasks;

import com.synelix.vume.network.ddb.binder.LambdaGsonBinder;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.timeline.LambdaTimelineInterface;
import com.synelix.vume.network.lambdas.requests.LambdaTimelineRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;

import timber.log.Timber;

/**
 * This is main Point of Vu task
 */
public class LambdaPointOfVuTask extends LambdaCachedLoader<LambdaMediaResponse> {
    static final String POV_IDENTITY_ID = "public";

    private Integer mPage;
    private Integer mLimit;
    private String mSessionId;

    public LambdaPointOfVuTask(String sessionId, Integer page, Integer limit) {
        this.mSessionId = sessionId;
        this.mPage = page;
        this.mLimit = limit;
    }

    @Override
    public String getCacheKey() {
        // Joins the parts with $ and writes null parts as null, e.g. id 3, session s1, page 2,
        // limit 20 gives 3$public$s1$2$20; the page is used only in this key, not in the request.
        return formatCacheKey(getId(), POV_IDENTITY_ID, mSessionId, mPage, mLimit);
    }

    @Override
    public LambdaMediaResponse invokeLambdaFunction() {
        try {
            LambdaTimelineRequest request = new LambdaTimelineRequest(POV_IDENTITY_ID, mSessionId, mLimit);
            return VuMeLambdaInvokerFactory.build(LambdaTimelineInterface.class, LambdaGsonBinder.getInstance())
                    .getTimeline(request);
        } catch (Exception e) {
            Timber.e(e);
            return new LambdaMediaResponse(e);
        }
    }
}
