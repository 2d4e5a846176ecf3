// Stand-in for DBFlow 4's Select (com.raizlabs.android.dbflow, not served by any registry): SELECT * (or COUNT(*)).
package com.raizlabs.android.dbflow.sql.language;

public class Select {
    private final String verb;

    public Select() {
        this("SELECT *");
    }

    Select(String verb) {
        this.verb = verb;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(verb, table);
    }
}
