// Stand-in for DBFlow 4's CursorResult (com.raizlabs.android.dbflow, not served by any registry):
// the rows an async query found, handed to QueryTransaction.QueryResultCallback (none for a DELETE).
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * DBFlow's CursorResult wraps an open cursor that must be closed; this one only holds an already
 * loaded list and has nothing to close.
 */
public class CursorResult<T> {
    private final List<T> models;

    CursorResult(List<T> models) {
        this.models = models;
    }

    public List<T> toList() {
        return models;
    }
}
