/*
 * Callback pair that signals when a search begins and when its results arrive.
 */
package com.synelix.vume.network.lambdas.callback;

import androidx.annotation.NonNull;

public interface LambdaSearchCallback<T> {

    void onSearchStarted();
    void onSearchFinished(@NonNull T data, @NonNull String query, int requestCode);
}
