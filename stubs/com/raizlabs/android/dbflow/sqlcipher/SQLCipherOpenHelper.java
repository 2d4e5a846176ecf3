// Stand-in for DBFlow 4's SQLCipher module (com.raizlabs.android.dbflow.sqlcipher, not served by any registry).
// SQLCipher's native library can't run here, so this helper opens a PLAIN SQLite database through the
// platform's android.database.sqlite (FlowSQLiteOpenHelper): the subclass's cipher secret is accepted
// (getCipherSecret) but not applied, and the database file is not encrypted.
package com.raizlabs.android.dbflow.sqlcipher;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;

public abstract class SQLCipherOpenHelper extends FlowSQLiteOpenHelper {

    public SQLCipherOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        super(databaseDefinition, listener);
    }

    /** The key SQLCipher would encrypt the database with; not applied here (see the top of this file). */
    protected abstract String getCipherSecret();
}
