/*
 * Holds the search text, start position and page size given at construction, so paged subclasses
 * can read them through getters when building a request; none of the three changes afterward.
 */
package com.synelix.vume.network.lambdas.tasks;

public abstract class EnhancedAsyncTaskLoaderWithPage<D> extends EnhancedAsyncTaskLoader<D> {
    private int mPageSize;
    private int mStartPosition;
    private final String mInputText;

    public EnhancedAsyncTaskLoaderWithPage(String inputText, int startPosition, int pageSize) {
        mInputText = inputText;
        mStartPosition = startPosition;
        mPageSize = pageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public String getInputText() {
        return mInputText;
    }
}
