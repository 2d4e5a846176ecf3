package com.synelix.vume.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.synelix.vume.R
import com.synelix.vume.adapters.holders.CarouselViewHolder
import com.synelix.vume.adapters.holders.SectionHeaderViewHolder
import com.synelix.vume.callbacks.DismissCallback
import com.synelix.vume.chat.MediaCardViewHolder
import com.synelix.vume.models.media.Media
import com.synelix.vume.models.media.MediaSection
import com.synelix.vume.profile.myvu.ProfileFragment
import com.synelix.vume.utils.KeyboardUtils
import java.lang.ref.WeakReference

/**
 * Adapter showing media grouped into sections, with optional section headers and carousel sections.
 *
 * @param showHeaders Whether or not to show section headers
 */
class MediaSectionAdapter(sectionList: List<MediaSection>?, private val showHeaders: Boolean, private val searchListenerRef: WeakReference<SearchListener?>?, private val contextName: String?, private val showDetails: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Start position of each section in the flat item list, in section order.
     */
    private var sectionOffsets: MutableList<Int>? = null
    private var itemViewTypes: MutableList<Int>? = null
    private var sections: List<MediaSection>? = null
    private var itemTotal = 0

    init {
        sections = sectionList
        rebuildLayout()
    }

    /**
     * Flattens the sections into one position list and must run whenever sections change. Example
     * with headers on, a carousel section and then a section of 3 items: offsets are [0, 2], types
     * are header, carousel, header, media, media, media, and itemTotal is 6.
     */
    private fun rebuildLayout() {
        sectionOffsets = ArrayList<Int>()
        // The capacity is sized from the previous itemTotal, before it is reset below.
        itemViewTypes = ArrayList<Int>(itemTotal)
        itemTotal = 0
        val sectionList = sections
        if (sectionList != null) {
            for (section in sectionList) {
                // any items that we add from now until the next section is added are for this section
                sectionOffsets?.add(itemTotal)

                // add 1 for the header at the beginning of the section
                // empty sections get an empty placeholder instead of a header
                if (showHeaders) {
                    itemTotal++
                    itemViewTypes?.add(if (section.isEmpty) TYPE_EMPTY else 0)
                }

                //check if this section is a carousel
                if (section.isCarousel) { //if the section is a carousel we add one item for the carousel
                    itemTotal++
                    itemViewTypes?.add(TYPE_CAROUSEL)
                } else { //if the section is not a carousel we add all of the items in the section
                    itemTotal += section.size()
                    for (i in 0 until section.size()) {
                        itemViewTypes?.add(TYPE_MEDIA)
                    }
                }
            }
        }
    }

    /**
     * Has Headers getter
     */
    fun hasHeaders(): Boolean {
        return showHeaders
    }

    /**
     * Item Count getter
     */
    override fun getItemCount(): Int {
        return itemTotal
    }

    /**
     * Item View Type getter
     */
    override fun getItemViewType(position: Int): Int {
        // Positions past the built list are not checked here.
        return itemViewTypes?.get(position) ?: 0
    }

    /**
     * On Bind View Holder for each item cell
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Headers sit exactly at a section offset, so the section is found by matching the
        // position to an offset.
        if (holder is SectionHeaderViewHolder){ //section headers
            val headerIndex: Int? = sectionOffsets?.indexOf(position)
            if (headerIndex != null) {
                val title: String? = sections?.get(headerIndex)?.title
                holder.setTitle(title)

                //set search view
                if (searchListenerRef != null && sections!![headerIndex].hasSearch()) {
                    holder.setShowSearchIcon(true)
                    holder.setClickListener(SearchClickListener(searchListenerRef))
                } else { //no search view
                    holder.setShowSearchIcon(false)
                }
            }
        } else if (holder is MediaCardViewHolder){
            // Example from rebuildLayout: position 4 is in section 1 (offset 2), giving itemIndex
            // 2. Minus the header that makes media index 1.
            val sectionIndex = getSectionIndex(position)
            var itemIndex = position - sectionOffsets!![sectionIndex]
            // With headers on, the first slot of a section is the header, so media indexes start
            // one further in.
            val pos = SectionPosition(sectionIndex, if (showHeaders) itemIndex - 1 else itemIndex)
            val m: Media<*>? =
                sections?.get(pos.sectionIndex)?.get(pos.itemIndex)
            holder.onMediaUpdated(m, showDetails)
        } else if (holder is CarouselViewHolder){
            // The carousel's itemView is its own RecyclerView and receives all of the section's
            // medias.
            val recyclerView = holder.itemView as RecyclerView
            val medias: List<Media<*>> =
                sections!![getSectionIndex(position)].medias
            holder.bind(recyclerView, medias)
        }
    }

    private inner class SectionPosition(val sectionIndex: Int, val itemIndex: Int)
    private class SearchClickListener(weakSearchListener: WeakReference<SearchListener?>) : View.OnClickListener {
        private var searchListenerRef: WeakReference<SearchListener?>
        init {
            searchListenerRef = weakSearchListener
        }
        override fun onClick(view: View) {
            val listener = searchListenerRef.get()
            if (listener != null) {
                // Assumes the listener is a ProfileFragment. Any other type throws
                // ClassCastException.
                val fragment = listener as ProfileFragment
                if (fragment.activity != null) {
                    KeyboardUtils.hideSoftInput(fragment.activity) //hide keyboard
                }
            }
        }
    }

    class EmptySectionViewHolder(parent: ViewGroup?, view: View?) :
        RecyclerView.ViewHolder(view!!)

    /**
     * View Holder Factory - Define different view types here
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * The view type values come from rebuildLayout and must match the constants in the
         * companion object.
         */
        when (viewType) {
            TYPE_HEADER -> {
                val header =
                    LayoutInflater.from(parent.context).inflate(R.layout.card_media_header, parent, false) as CardView
                return SectionHeaderViewHolder(header)
            }
            TYPE_MEDIA -> {
                val cell = LayoutInflater.from(parent.context).inflate(R.layout.card_media, parent, false) as CardView
                return MediaCardViewHolder(cell, contextName)
            }
            TYPE_CAROUSEL -> {
                val carousel =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_myvu_carousel, parent, false) as RecyclerView
                return CarouselViewHolder(carousel, contextName!!)
            }
            // Empty sections get a bare View with no content.
            TYPE_EMPTY -> return EmptySectionViewHolder(parent, View(parent.context))
        }
        /**
         * Any view type not listed above ends here.
         */
        throw RuntimeException("There is no type that matches the type $viewType")
    }

    /**
     * Only holders that implement DismissCallback are told to dismiss.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is DismissCallback){
            (holder as DismissCallback).onDismiss()
        }
        super.onViewRecycled(holder)
    }

    // last section whose start offset is at or before the position
    private fun getSectionIndex(position: Int): Int {
        for (i in sectionOffsets!!.indices.reversed()) {
            if (position >= sectionOffsets!![i]) {
                return i
            }
        }
        return -1
    }

    /**
     * Offsets and types are rebuilt first, and then every row is refreshed because any position
     * may now map differently.
     */
    fun setSections(newSectionList: List<MediaSection>) {
        sections = newSectionList
        rebuildLayout()
        notifyDataSetChanged()
    }

    interface SearchListener

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_MEDIA = 1
        private const val TYPE_EMPTY = 2
        private const val TYPE_CAROUSEL = 3
    }
}
