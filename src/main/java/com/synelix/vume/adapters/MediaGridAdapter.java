/*
 * Shows MediaWrapper items in a grid of MediaCellViewHolder cells, each bound with its media and a
 * selection type from getItemType. Selection depends on the weakly held listener, and if that
 * listener has been collected the cells are still treated as selectable. A Boolean true payload
 * refreshes only a cell's selection state instead of rebinding it fully.
 */
package com.synelix.vume.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.MediaCellViewHolder;
import com.synelix.vume.adapters.holders.MediaCellViewHolder.MediaCellListener;
import com.synelix.vume.models.media.MediaWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter {
    private List<MediaWrapper> media = new ArrayList<>();
    private WeakReference<MediaCellListener> listener;

    public MediaGridAdapter(WeakReference<MediaCellListener> listener) {
        this.listener = listener;
    }

    // 0: not selectable, 6: selected, 2: not selected
    private int getItemType(int position) {
        MediaCellListener mediaListener = listener.get();
        // A collected listener counts as selection enabled, so cells keep showing their selected
        // or unselected state.
        if (mediaListener == null || mediaListener.isSelectionEnabled()) {
            return media.get(position).isSelected() ? 6 : 2;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return media.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MediaCellViewHolder) holder).bindMedia(media.get(position).getMedia(), getItemType(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is dereferenced at creation and may be null if it has already been
        // collected.
        return new MediaCellViewHolder(parent, R.layout.list_item_gallery_grid_cell, listener.get());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        MediaCellViewHolder viewHolder = (MediaCellViewHolder) holder;
        // For example, notifyItemChanged(3, true) takes this branch and refreshes only cell 3's
        // selection mark; other payloads fall through to a full bind.
        if (payloads != null && !payloads.isEmpty() && payloads.get(0).getClass() == Boolean.class && (Boolean) payloads.get(0)) {
            viewHolder.updateSelectionState(getItemType(position));
        } else {
            super.onBindViewHolder(viewHolder, position, payloads);
        }
    }

    public void setMedia(List<MediaWrapper> newMedia) {
        // Replaces the list reference without any notify call, so the caller has to trigger the
        // refresh.
        media = newMedia;
    }

    public List<MediaWrapper> getMedia2() {
        // Returns the live list, not a copy, so edits made through it change what the adapter
        // shows.
        return media;
    }
}
