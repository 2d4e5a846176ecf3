// Stand-in for DBFlow 4's Operator (com.raizlabs.android.dbflow, not served by any registry):
// one column condition (=, IN, IS NOT NULL) whose values are bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Operator<T> implements SQLOperator {
    private final String column;
    private final String operation;
    private final List<Object> values;

    Operator(String column, String operation, List<Object> values) {
        this.column = column;
        this.operation = operation;
        this.values = values;
    }

    /** column = value; a null value is written as NULL, which no row equals. */
    public static <T> Operator<T> eq(String column, T value) {
        return value == null ? new Operator<T>(column, "=NULL", Collections.emptyList())
                : new Operator<T>(column, "=?", Collections.<Object>singletonList(value));
    }

    public static <T> Operator<T> in(String column, Collection<T> values) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return new Operator<T>(column, " IN (" + marks + ")", new ArrayList<Object>(values));
    }

    public static <T> Operator<T> isNotNull(String column) {
        return new Operator<T>(column, " IS NOT NULL", Collections.emptyList());
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column).append(operation);
        // DBFlow writes each value into the SQL text as an escaped literal; this stub binds the
        // values as ? parameters instead.
        args.addAll(values);
    }
}
