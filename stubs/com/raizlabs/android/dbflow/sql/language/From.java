// Stand-in for DBFlow 4's From (com.raizlabs.android.dbflow, not served by any registry): a statement's table.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class From<T> {
    static final String DELETE = "DELETE";
    final String verb;
    final Class<T> table;

    From(String verb, Class<T> table) {
        this.verb = verb;
        this.table = table;
    }

    public Where<T> where(SQLOperator... conditions) {
        Where<T> where = new Where<>(this);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public void execute() {
        where().execute();
    }
}
