// Stand-in for DBFlow 4's Delete (com.raizlabs.android.dbflow, not served by any registry): DELETE statements.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    public <T> From<T> from(Class<T> table) {
        return new From<>(From.DELETE, table);
    }

    /** Deletes the rows of the table that match the conditions (all rows without any). */
    public static <T> void table(Class<T> table, SQLOperator... conditions) {
        new Delete().from(table).where(conditions).execute();
    }

    public static void tables(Class<?>... tables) {
        for (Class<?> table : tables) {
            table(table);
        }
    }
}
