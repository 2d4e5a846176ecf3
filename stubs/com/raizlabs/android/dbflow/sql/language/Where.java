// Stand-in for DBFlow 4's Where (com.raizlabs.android.dbflow, not served by any registry): builds the statement
// with ? for every value, runs it on the table's database and loads rows through the table's ModelAdapter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final StringBuilder orderBy = new StringBuilder();

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ",")
                .append(property.getQuery()).append(ascending ? " ASC" : " DESC");
        return this;
    }

    boolean isDelete() {
        return From.DELETE.equals(from.verb);
    }

    private String sql(List<Object> args, String limit) {
        StringBuilder query = new StringBuilder(from.verb).append(" FROM ")
                .append(FlowManager.getModelAdapter(from.table).getTableName());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            // Each condition writes ? for its values and adds them to args, which are then bound
            // by rawQuery or executeUpdateDelete; DBFlow 4 itself writes the escaped values
            // straight into the SQL text.
            conditions.appendConditionToQuery(query, args);
        }
        return query.append(orderBy).append(limit).toString();
    }

    private DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(from.table).getWritableDatabase();
    }

    private FlowCursor query(DatabaseWrapper database, String limit) {
        List<Object> args = new ArrayList<>();
        String query = sql(args, limit);
        return database.rawQuery(query, args.toArray());
    }

    private List<T> load(String limit) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> models = new ArrayList<>();
        FlowCursor cursor = query(database(), limit);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public List<T> queryList() {
        return load("");
    }

    /** The first matching row, or null. */
    public T querySingle() {
        List<T> models = load(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    /** For a count: whether it is above zero; else whether any row matches. */
    public boolean hasData(DatabaseWrapper database) {
        FlowCursor cursor = query(database, "");
        try {
            return cursor.moveToFirst() && (!from.verb.contains("COUNT") || cursor.getLong(0) > 0);
        } finally {
            cursor.close();
        }
    }

    /** Runs an INSERT/UPDATE/DELETE statement; returns the rows changed. */
    public long executeUpdateDelete(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        String query = sql(args, "");
        return database.executeUpdateDelete(query, args.toArray());
    }

    public void execute() {
        if (isDelete()) {
            executeUpdateDelete(database());
        } else {
            query(database(), "").close();
        }
    }

    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this);
    }
}
