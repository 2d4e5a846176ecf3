/*
 * A SortedList bound to a RecyclerView adapter through SortedListAdapterCallback, so add, remove
 * and update calls notify the adapter of the matching range changes. Items are ordered by
 * getComparatorDate, newest first. An item with the same id as a held one is treated as that item,
 * and Media.equals decides whether its contents changed and a change is reported.
 */
package com.synelix.vume.chat4;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.synelix.vume.models.media.Media;

/**
 * Media kept newest first (Media.getComparatorDate), one entry per media id, with every change
 * reported to the bound adapter.
 */
public class MediaSortedList extends SortedList<Media> {

    public MediaSortedList(RecyclerView.Adapter<?> adapter) {
        super(Media.class, new SortedListAdapterCallback<Media>(adapter) {
            @Override
            public int compare(Media first, Media second) {
                // The arguments are swapped to get descending order.
                return Long.compare(second.getComparatorDate(), first.getComparatorDate());
            }

            @Override
            public boolean areContentsTheSame(Media oldItem, Media newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Media first, Media second) {
                return TextUtils.equals(first.getId(), second.getId());
            }
        });
    }
}
