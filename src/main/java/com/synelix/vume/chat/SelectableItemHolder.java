/*
 * Row in a filter list. A tap takes the filter key at the row's adapter position from the
 * FilterList, stores it as the filter word in SettingsStore, then signals completion through the
 * callback.
 */
package com.synelix.vume.chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.FilterList;
import app.camera.SettingsStore;
import com.synelix.vume.R;
import com.synelix.vume.callbacks.CompletionCallback;

public class SelectableItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView label;
    private CompletionCallback listener;
    private FilterList source;

    public SelectableItemHolder(View itemView,
                                CompletionCallback listener,
                                FilterList source) {
        super(itemView);
        label = itemView.findViewById(R.id.row_item_textview);
        this.listener = listener;
        this.source = source;
        itemView.setOnClickListener(this);
    }

    public TextView getLabel() {
        return label;
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // Ignores taps on rows not bound to adapter data, since getFilterKey needs a valid
        // position.
        if (position != RecyclerView.NO_POSITION) {
            String text = source.getFilterKey(position);
            SettingsStore.getInstance().setFilterWord(text);
            // Called only after the filter word is saved, so the listener sees the new value.
            listener.onComplete();
        }
    }
}
