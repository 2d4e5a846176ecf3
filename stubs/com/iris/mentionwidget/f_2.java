// Stand-in for the mention widget library (com.iris.mentionwidget): a mention source that searches through a
// b_2.b_3 and writes a chosen item as prefix + text + suffix, the text carrying an f_2.a_2 span with the item.
package com.iris.mentionwidget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Collection;
import java.util.Collections;

public class f_2<T> implements MentionCallback<T> {
    private final int color;
    private final String prefix;
    private final String suffix;
    private final b_2.b_3<T> search;
    private final e_2<T> names;

    public f_2(int color, String prefix, String suffix, b_2.b_3<T> search, e_2<T> names) {
        this.color = color;
        this.prefix = prefix;
        this.suffix = suffix;
        this.search = search;
        this.names = names;
    }

    @Override
    public Collection<T> a(String token) {
        String tag = token.startsWith(prefix) ? token.substring(prefix.length()) : token;
        Collection<T> found = search.a(tag);
        return found == null ? Collections.emptyList() : found;
    }

    /** The text of an item, as the e_2 given to the constructor writes it; subclasses may name items otherwise. */
    protected CharSequence name(T item) {
        return names.a(item);
    }

    @Override
    public CharSequence b(T item) {
        String mention = prefix + name(item);
        SpannableString text = new SpannableString(mention + suffix);
        text.setSpan(new a_2(color, item, mention), 0, mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The span over a mention; a() is the mentioned item. */
    public static class a_2 extends ForegroundColorSpan {
        private final Object item;
        final String text;

        public a_2(int color, Object item, String text) {
            super(color);
            this.item = item;
            this.text = text;
        }

        public Object a() {
            return item;
        }
    }
}
