// Stand-in for the mention widget library (com.iris.mentionwidget): the suggestion list of a MentionView, filled
// from its MentionCallback on the filter's worker thread.
package com.iris.mentionwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MentionAdapter<T> extends BaseAdapter implements Filterable {
    private final Context context;
    private final MentionCallback<T> callback;
    private List<T> items = new ArrayList<>();

    public MentionAdapter(Context context, MentionCallback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                Collection<T> found = constraint == null ? null : callback.findSuggestions(constraint.toString());
                List<T> list = found == null ? new ArrayList<>() : new ArrayList<>(found);
                results.values = list;
                results.count = list.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = results.values == null ? new ArrayList<>() : (List<T>) results.values;
                notifyDataSetChanged();
            }

            @SuppressWarnings("unchecked")
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return callback.replacementText((T) resultValue);
            }
        };
    }
}
