// Stand-in for the mention widget library (com.iris.mentionwidget): turns a mentioned item into its text.
package com.iris.mentionwidget;

public interface e_2<T> {
    default CharSequence a(T item) {
        return String.valueOf(item);
    }
}
