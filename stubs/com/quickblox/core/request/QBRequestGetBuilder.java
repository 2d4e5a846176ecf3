// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

public class QBRequestGetBuilder {
    private int limit = 100;
    private int skip;
    private String sortDesc;

    public QBRequestGetBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public QBRequestGetBuilder setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public QBRequestGetBuilder sortDesc(String field) {
        this.sortDesc = field;
        return this;
    }

    /** Sorts (newest stored first among equal keys), skips and limits items the way the REST API pages them. */
    public <T> ArrayList<T> apply(List<T> items, Function<String, Comparator<T>> comparatorForField) {
        List<T> sorted = new ArrayList<>(items);
        if (sortDesc != null) {
            Collections.reverse(sorted);
            sorted.sort(comparatorForField.apply(sortDesc).reversed());
        }
        int from = Math.min(skip, sorted.size());
        int to = limit > 0 ? Math.min(sorted.size(), from + limit) : sorted.size();
        return new ArrayList<>(sorted.subList(from, to));
    }
}
