// Stand-in for the mention widget library (com.iris.mentionwidget): holds the search source type.
package com.iris.mentionwidget;

import java.util.Collection;

public class b_2 {
    /** Finds the items that match a tag (the text typed after the prefix). */
    public interface b_3<T> {
        Collection<T> a(String tag);
    }
}
