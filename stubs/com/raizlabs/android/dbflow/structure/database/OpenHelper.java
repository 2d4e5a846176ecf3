// Stand-in for DBFlow 4's OpenHelper (com.raizlabs.android.dbflow, not served by any registry):
// what opens a DatabaseDefinition's database file.
package com.raizlabs.android.dbflow.structure.database;

/**
 * Declares only getDatabase and closeDB, where DBFlow's interface also covers backup and integrity
 * checks.
 */
public interface OpenHelper {

    DatabaseWrapper getDatabase();

    void closeDB();
}
