// Stand-in for DBFlow 4's DatabaseWrapper (com.raizlabs.android.dbflow, not served by any registry):
// the open database the adapters, migrations and queries run on, over the platform's android.database.sqlite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * A class here, where DBFlow's DatabaseWrapper is an interface, and rawQuery takes Object[] args
 * bound by their own types, where DBFlow's takes String[] selection args.
 */
public class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String query) {
        database.execSQL(query);
    }

    public DatabaseStatement compileStatement(String query) {
        return new DatabaseStatement(database.compileStatement(query));
    }

    /** Runs a query whose ? placeholders take args, bound with their own types. */
    public FlowCursor rawQuery(String query, final Object[] args) {
        return new FlowCursor(database.rawQueryWithFactory((db, driver, editTable, sqLiteQuery) -> {
            for (int i = 0; i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(sqLiteQuery, i + 1, args[i]);
            }
            return new SQLiteCursor(driver, editTable, sqLiteQuery);
        }, query, null, null));
    }

    /** Runs an INSERT/UPDATE/DELETE whose ? placeholders take args; returns the rows changed. */
    public int executeUpdateDelete(String query, Object[] args) {
        SQLiteStatement statement = database.compileStatement(query);
        try {
            for (int i = 0; i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
