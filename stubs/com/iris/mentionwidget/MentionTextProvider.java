// Stand-in for the mention widget library (com.iris.mentionwidget): turns a mentioned item into its text.
package com.iris.mentionwidget;

public interface MentionTextProvider<T> {
    default CharSequence textOf(T item) {
        return String.valueOf(item);
    }
}
