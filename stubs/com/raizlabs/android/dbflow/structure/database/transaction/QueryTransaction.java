// Stand-in for DBFlow 4's QueryTransaction (com.raizlabs.android.dbflow, not served by any registry):
// the transaction an async query runs in, and the callbacks that receive its results.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.sql.language.CursorResult;

import java.util.List;

/**
 * Holds only the callback interfaces here, where DBFlow's class also runs the query.
 */
public class QueryTransaction<T> {

    public interface QueryResultCallback<T> {
        void onQueryResult(QueryTransaction<T> transaction, CursorResult<T> tResult);
    }

    public interface QueryResultListCallback<T> {
        void onListQueryResult(QueryTransaction transaction, List<T> tResult);
    }
}
