/*
 * Loads one page of a user's posts from a remote function, caching the result through
 * LambdaCachedLoader. A null identity id marks the signed-in user's own gallery. In that case,
 * locally stored own media from UserStorage are appended to the server result. If the call fails,
 * that local media (or an empty list for other users) is returned instead.
 */
package com.synelix.vume.network.lambdas.tasks;

import com.synelix.vume.network.ddb.binder.LambdaGsonBinder;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.myposts.LambdaUserPostsInterface;
import com.synelix.vume.network.lambdas.requests.LambdaTimelineRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.AppConfig;

import logging.core.Logger;

import java.util.Collections;

public class LambdaUserPostsTask extends LambdaCachedLoader<LambdaMediaResponse> {
    private final static String TAG = LambdaUserPostsTask.class.getName();

    private String mIdentityId;
    private String mSessionId;
    private Integer mPage;
    private boolean isMyGallery;

    LambdaUserPostsTask(String identityId, String sessionId, Integer page) {
        // The flag is set only here, from a null identity id, and the null id itself is still sent
        // in the request.
        if (identityId == null) isMyGallery = true;
        mIdentityId = identityId;
        mSessionId = sessionId;
        mPage = page;
    }

    @Override
    public String getCacheKey() {
        // The signed-in user's id is read when the key is built, not at construction.
        return formatCacheKey(getId(), SessionManager.getInstance().getIdentityId(), mIdentityId, isMyGallery, mSessionId, mPage);
    }

    @Override
    public LambdaMediaResponse invokeLambdaFunction() {
        try {
            // The page size comes from the app config batch size on every call, so it is not part
            // of the cache key.
            int limit = AppConfig.getInstance().getBatchSize();

            LambdaTimelineRequest params = new LambdaTimelineRequest(mIdentityId, mSessionId, limit);
            LambdaUserPostsInterface lambda = VuMeLambdaInvokerFactory.build(LambdaUserPostsInterface.class, LambdaGsonBinder.getInstance());
            LambdaMediaResponse response = lambda.getUserPosts(params);
            if (isMyGallery) {
                // The local media are appended after the server items; the response's own methods
                // decide any merging or ordering.
                response.addItems(UserStorage.getOwnMedia());
            }
            return response;
        } catch (Exception e) {
            Logger.logException(e, TAG);
            // On failure the own gallery still shows locally stored media, while other galleries
            // get an empty list.
            return new LambdaMediaResponse(isMyGallery ? UserStorage.getOwnMedia() : Collections.emptyList());
        }
    }
}
