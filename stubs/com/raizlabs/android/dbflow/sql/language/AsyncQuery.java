// Stand-in for DBFlow 4's AsyncQuery (com.raizlabs.android.dbflow, not served by any registry): Where.async().
// The statement runs at once on the calling thread (so statements keep the order the app issues them in);
// the result callbacks are posted to the main looper, where DBFlow delivers them.
package com.raizlabs.android.dbflow.sql.language;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.util.Collections;
import java.util.List;

public class AsyncQuery<T> {
    private final Where<T> where;
    private QueryTransaction.QueryResultCallback<T> resultCallback;
    private QueryTransaction.QueryResultListCallback<T> listCallback;

    AsyncQuery(Where<T> where) {
        this.where = where;
    }

    public AsyncQuery<T> queryResultCallback(QueryTransaction.QueryResultCallback<T> callback) {
        resultCallback = callback;
        return this;
    }

    public AsyncQuery<T> queryListResultCallback(QueryTransaction.QueryResultListCallback<T> callback) {
        listCallback = callback;
        return this;
    }

    /**
     * The statement runs inside this call, so an exception from it reaches the caller of execute;
     * DBFlow queues the statement on its transaction thread, where that cannot happen.
     */
    public void execute() {
        final List<T> models;
        if (where.isDelete()) {
            where.execute();
            models = Collections.emptyList();
        } else {
            models = where.queryList();
        }
        final QueryTransaction.QueryResultCallback<T> result = resultCallback;
        final QueryTransaction.QueryResultListCallback<T> list = listCallback;
        if (result == null && list == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            QueryTransaction<T> transaction = new QueryTransaction<>();
            if (result != null) {
                result.onQueryResult(transaction, new CursorResult<>(models));
            }
            if (list != null) {
                list.onListQueryResult(transaction, models);
            }
        });
    }
}
