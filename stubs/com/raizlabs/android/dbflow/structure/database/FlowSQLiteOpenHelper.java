// Stand-in for DBFlow 4's FlowSQLiteOpenHelper (com.raizlabs.android.dbflow, not served by any registry):
// opens a DatabaseDefinition's file with the platform's SQLiteOpenHelper, creates every table from its
// adapter's creation query, and on an upgrade runs the definition's migrations of each newer version in order.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;
import java.util.Map;

public class FlowSQLiteOpenHelper extends SQLiteOpenHelper implements OpenHelper {
    private final DatabaseDefinition databaseDefinition;
    private DatabaseWrapper wrapper;

    /**
     * The listener is ignored here, where DBFlow's helper passes open, create and upgrade events
     * on to it.
     */
    public FlowSQLiteOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        super(FlowManager.getContext(), databaseDefinition.getDatabaseFileName(), null,
                databaseDefinition.getDatabaseVersion());
        this.databaseDefinition = databaseDefinition;
    }

    @Override
    public synchronized DatabaseWrapper getDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        if (wrapper == null) {
            wrapper = new DatabaseWrapper(db);
        }
        return wrapper;
    }

    @Override
    public synchronized void closeDB() {
        close();
        wrapper = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(new DatabaseWrapper(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseWrapper database = new DatabaseWrapper(db);
        createTables(database);
        for (Map.Entry<Integer, List<BaseMigration>> entry : databaseDefinition.getMigrations().entrySet()) {
            if (entry.getKey() > oldVersion && entry.getKey() <= newVersion) {
                for (BaseMigration migration : entry.getValue()) {
                    migration.onPreMigrate();
                    migration.migrate(database);
                    migration.onPostMigrate();
                }
            }
        }
    }

    private void createTables(DatabaseWrapper database) {
        for (ModelAdapter<?> adapter : databaseDefinition.getModelAdapters()) {
            database.execSQL(adapter.getCreationQuery());
        }
    }
}
