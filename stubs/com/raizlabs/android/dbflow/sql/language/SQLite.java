// Stand-in for DBFlow 4's SQLite (com.raizlabs.android.dbflow, not served by any registry): where query chains start.
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {

    public static Select select() {
        return new Select();
    }

    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*)");
    }

    public static Delete delete() {
        return new Delete();
    }
}
