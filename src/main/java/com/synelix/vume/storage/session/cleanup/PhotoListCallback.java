/*
 * Adapts a DBFlow photo list query result to a UserStorage.ResultCallback, as loadOwnMedia uses
 * it.
 */
package com.synelix.vume.storage.session.cleanup;

import androidx.annotation.Nullable;

import com.synelix.vume.storage.database.models.SQLPhoto;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.util.List;

final class PhotoListCallback implements QueryTransaction.QueryResultListCallback<SQLPhoto> {

    final UserStorage.ResultCallback callback;

    PhotoListCallback(UserStorage.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onListQueryResult(QueryTransaction transaction, @Nullable List<SQLPhoto> tResult) {
        // The list, including null, is passed on unchanged with no mapping.
        callback.onResult(tResult);
    }

}
