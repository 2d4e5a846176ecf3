package com.synelix.vume.network.ddb.tasks;

import androidx.loader.content.AsyncTaskLoader;

import com.synelix.vume.VuMeApplication;

/**
 * Loader base that caches the last delivered result and hands it back on restart instead of
 * loading again.
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
    private T mCacheDate;

    public BaseAsyncTaskLoader() {
        super(VuMeApplication.Companion.getInstance());
    }

    @Override
    public void deliverResult(T data) {
        mCacheDate = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A cached result is redelivered as is; only when nothing is cached, or the content
        // changed while stopped, does onContentChanged force a fresh load.
        if (mCacheDate != null) {
            deliverResult(mCacheDate);
        }
        if (mCacheDate == null || takeContentChanged()) {
            onContentChanged();
        }
    }
}
