/*
 * Makes MediaAdapter cells into MediaCellViewHolder views built from the gallery carousel cell
 * layout, wired to a listener held through a weak reference.
 */
package com.synelix.vume.adapters

import android.view.ViewGroup
import com.synelix.vume.R
import com.synelix.vume.adapters.holders.BaseMediaViewHolder
import com.synelix.vume.adapters.holders.MediaCellViewHolder
import java.lang.ref.WeakReference

class GalleryCarouselAdapter(private val listenerRef: WeakReference<MediaCellViewHolder.MediaCellListener>, name: String?) : MediaAdapter(name) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMediaViewHolder {
        // The listener is read afresh for each new holder, so a collected listener gives the
        // holder null.
        return MediaCellViewHolder(parent, R.layout.list_item_gallery_carousel_cell, listenerRef.get())
    }

}
