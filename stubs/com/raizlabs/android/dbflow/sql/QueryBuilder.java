// Stand-in for DBFlow 4's QueryBuilder (com.raizlabs.android.dbflow, not served by any registry): only its quoting helper.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /** Puts a column or table name in backquotes unless it already is. */
    public static String quoteIfNeeded(String name) {
        if (name != null && !(name.length() > 1 && name.startsWith("`") && name.endsWith("`"))) {
            return "`" + name + "`";
        }
        return name;
    }
}
