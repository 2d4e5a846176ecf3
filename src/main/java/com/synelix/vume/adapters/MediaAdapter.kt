/*
 * Drives a RecyclerView from a MediaSortedList built with this adapter, and item count, binding
 * and item changes all go through that list. Once release drops the list, the mutators do nothing
 * and the count is zero. Holders are bound through onMediaUpdated and get onDismiss when recycled.
 */
package com.synelix.vume.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.synelix.vume.R
import com.synelix.vume.adapters.holders.BaseMediaViewHolder
import com.synelix.vume.chat.MediaCardViewHolder
import com.synelix.vume.chat4.MediaSortedList
import com.synelix.vume.models.media.Media

open class MediaAdapter(private val listName: String?) : RecyclerView.Adapter<BaseMediaViewHolder>() {
    private var sortedListCallback: MediaSortedList? = MediaSortedList(this)

    fun release() {
        sortedListCallback = null
    }

    fun removeItems(deletedItems: List<Media<*>>) {
        for (media in deletedItems) {
            sortedListCallback?.remove(media)
        }
    }

    fun replaceItems(newItems: List<Media<*>>?) {
        // A null or empty input leaves the current items as they are rather than clearing them.
        if (newItems.isNullOrEmpty()) return
        val list = sortedListCallback
        // keep the current items only when they are exactly the new ones
        if (list == null || list.size() != newItems.size || newItems.any { list.indexOf(it) == -1 }) {
            // Clears when the sizes differ or any new item is missing. For example, three shown
            // items replaced by a different three are cleared first, while the same three are
            // kept.
            list?.clear()
        }
        addItems(newItems)
    }


    override fun getItemCount(): Int {
        return sortedListCallback?.size() ?: 0
    }

    override fun onBindViewHolder(holder: BaseMediaViewHolder, position: Int) {
        // This is null after release, and the holder then receives null media.
        val media = sortedListCallback?.get(position)
        holder.onMediaUpdated(media, true)
    }

    override fun onViewRecycled(holder: BaseMediaViewHolder) {
        holder.onDismiss()
        super.onViewRecycled(holder)
    }

    fun addItems(newItems: List<Media<*>>) {
        sortedListCallback?.addAll(newItems)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMediaViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_myvu_carousel_media_cell, parent, false) as CardView
        return MediaCardViewHolder(view, listName)
    }

}
