/*
 * Lists camera filter names from a FilterList and colors the entry at the selected index blue and
 * all others black. Every row holder is given the same CompletionCallback and FilterList instance.
 */
package com.synelix.vume.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.CompletionCallback;
import com.synelix.vume.chat.SelectableItemHolder;
import com.synelix.vume.utils.AppUtils;

import app.camera.FilterList;

public class FilterAdapter extends RecyclerView.Adapter {
    private final CompletionCallback listener;
    private final FilterList helper;

    private final String[] labels;

    private int selectedIndex = -1;

    public FilterAdapter(Resources resources, CompletionCallback listener) {
        this.listener = listener;
        this.helper = new FilterList(resources);
        this.labels = helper.getFilterNames();

        // Read once here, and nothing in this class changes it afterwards.
        this.selectedIndex = helper.getSelectedFilterIndex();
    }

    @Override
    public int getItemCount() {
        return labels != null ? labels.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView label = ((SelectableItemHolder) holder).getLabel();
        label.setText(labels[position]);
        int color = (selectedIndex == position) ? R.color.highlight_blue : R.color.black;
        label.setTextColor(AppUtils.getColor(color));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context must be an Activity; any other context throws ClassCastException
        // here.
        LayoutInflater inflater = ((Activity) parent.getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.row_filter_item, parent, false);

        SelectableItemHolder selectableHolder = new SelectableItemHolder(layout, listener, helper);
        return selectableHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
