// Stand-in for the mention widget library (com.iris.mentionwidget): a mention source that searches through a
// MentionSearch.Source and writes a chosen item as prefix + text + suffix, the text carrying a MentionSpan with
// the item.
package com.iris.mentionwidget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Collection;
import java.util.Collections;

public class MentionSource<T> implements MentionCallback<T> {
    private final int color;
    private final String prefix;
    private final String suffix;
    private final MentionSearch.Source<T> search;
    private final MentionTextProvider<T> names;

    public MentionSource(int color, String prefix, String suffix, MentionSearch.Source<T> search,
            MentionTextProvider<T> names) {
        this.color = color;
        this.prefix = prefix;
        this.suffix = suffix;
        this.search = search;
        this.names = names;
    }

    @Override
    public Collection<T> findSuggestions(String token) {
        String tag = token.startsWith(prefix) ? token.substring(prefix.length()) : token;
        Collection<T> found = search.find(tag);
        return found == null ? Collections.emptyList() : found;
    }

    /**
     * The text of an item, as the MentionTextProvider given to the constructor writes it; subclasses may name items
     * otherwise.
     */
    protected CharSequence name(T item) {
        return names.textOf(item);
    }

    @Override
    public CharSequence replacementText(T item) {
        String mention = prefix + name(item);
        SpannableString text = new SpannableString(mention + suffix);
        text.setSpan(new MentionSpan(color, item, mention), 0, mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The span over a mention; getItem() is the mentioned item. */
    public static class MentionSpan extends ForegroundColorSpan {
        private final Object item;
        final String text;

        public MentionSpan(int color, Object item, String text) {
            super(color);
            this.item = item;
            this.text = text;
        }

        public Object getItem() {
            return item;
        }
    }
}
