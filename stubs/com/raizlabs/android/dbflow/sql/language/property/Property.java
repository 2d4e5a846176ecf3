// Stand-in for DBFlow 4's Property (com.raizlabs.android.dbflow, not served by any registry):
// a typed column of a table, which makes the WHERE conditions the app uses.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.Collection;

public class Property<T> implements IProperty {
    private final String columnName;

    public Property(Class<?> table, String columnName) {
        // The table argument is ignored here; DBFlow's Property keeps it, so the property can
        // report its table.
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return columnName;
    }

    public Operator<T> eq(T value) {
        return Operator.eq(columnName, value);
    }

    public Operator<T> is(T value) {
        return Operator.eq(columnName, value);
    }

    public Operator<T> in(Collection<T> values) {
        return Operator.in(columnName, values);
    }

    public Operator<T> isNotNull() {
        return Operator.isNotNull(columnName);
    }
}
