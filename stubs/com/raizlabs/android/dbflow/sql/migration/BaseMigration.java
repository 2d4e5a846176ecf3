// Stand-in for DBFlow 4's BaseMigration (com.raizlabs.android.dbflow, not served by any registry):
// a step a DatabaseDefinition runs, under its version, when an older database is opened.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public abstract class BaseMigration {

    public void onPreMigrate() {
    }

    public abstract void migrate(DatabaseWrapper database);

    public void onPostMigrate() {
    }
}
