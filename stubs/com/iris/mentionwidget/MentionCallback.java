// Stand-in for the mention widget library (com.iris.mentionwidget): what the suggestion list asks of a mention source.
package com.iris.mentionwidget;

import java.util.Collection;

public interface MentionCallback<T> {
    /** The suggestions for a typed token (the prefix included). */
    Collection<T> findSuggestions(String token);

    /** The text that replaces the token when an item is chosen. */
    CharSequence replacementText(T item);
}
