// Stand-in for DBFlow 4's SQLOperator (com.raizlabs.android.dbflow, not served by any registry):
// a WHERE condition; it writes its SQL with ? for each value and adds the values to args.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
