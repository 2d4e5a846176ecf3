// Stand-in for DBFlow 4's SQLiteType (com.raizlabs.android.dbflow, not served by any registry): column types migrations add.
package com.raizlabs.android.dbflow.sql;

/**
 * DBFlow's enum also has REAL and BLOB; this stub has only these two.
 */
public enum SQLiteType {
    INTEGER,
    TEXT
}
