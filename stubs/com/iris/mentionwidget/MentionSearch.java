// Stand-in for the mention widget library (com.iris.mentionwidget): holds the search source type.
package com.iris.mentionwidget;

import java.util.Collection;

public class MentionSearch {
    /** Finds the items that match a tag (the text typed after the prefix). */
    public interface Source<T> {
        Collection<T> find(String tag);
    }
}
