/*
 * Adapts a DBFlow video list query result to a UserStorage.ResultCallback for loadOwnMedia,
 * pairing with PhotoListCallback.
 */
package com.synelix.vume.storage.session.cleanup;

import androidx.annotation.Nullable;

import com.synelix.vume.storage.database.models.SQLVideo;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.util.List;

final class VideoListCallback implements QueryTransaction.QueryResultListCallback<SQLVideo> {

    final UserStorage.ResultCallback callback;

    VideoListCallback(UserStorage.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onListQueryResult(QueryTransaction transaction, @Nullable List<SQLVideo> tResult) {
        // Forwards the list, including null, without copying or mapping.
        callback.onResult(tResult);
    }
}
