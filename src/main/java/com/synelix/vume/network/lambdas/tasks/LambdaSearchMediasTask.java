/*
 * Runs a paged media search through a lambda function for a user, input text and media type,
 * sorted in a fixed order, and returns the result list.
 */
package com.synelix.vume.network.lambdas.tasks;

import androidx.annotation.NonNull;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.binder.LambdaGsonBinder;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.LambdaSearchMediasInterface;
import com.synelix.vume.network.lambdas.requests.LambdaSearchMediasRequest;

import timber.log.Timber;

import java.util.Collections;
import java.util.List;

public class LambdaSearchMediasTask extends EnhancedAsyncTaskLoaderWithPage<List<Media>> {
    private String mUserId;
    private String mInputText;
    private int mSearchMediaType;
    private String mSort;

    public LambdaSearchMediasTask(@NonNull String userId, @NonNull String inputText, int searchMediaType, int startPosition, int pageSize) {
        super(inputText, startPosition, pageSize);
        mUserId = userId;
        mInputText = inputText;
        mSearchMediaType = searchMediaType;
        // The sort order is fixed here; no setter changes it.
        mSort = "pro_and_popular desc";
    }

    @Override
    public List<Media> loadInBackground() {
        try {
            // Start position and page size come from the paged base class.
            LambdaSearchMediasRequest request = new LambdaSearchMediasRequest(mUserId,mInputText, mSearchMediaType, mSort, getStartPosition(), getPageSize());
            return VuMeLambdaInvokerFactory.build(LambdaSearchMediasInterface.class, LambdaGsonBinder.getInstance()).getMedias(request).getResult();
        } catch (Exception e) {
            Timber.e(e);
            return Collections.emptyList();
        }
    }
}
