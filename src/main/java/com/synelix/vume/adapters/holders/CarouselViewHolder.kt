/*
 * Builds a horizontal carousel of media inside one RecyclerView row and takes it apart when the
 * row is dismissed. Each call to bind creates a new MediaAdapter, LinearLayoutManager and
 * LinearSnapHelper and attaches all three to the given view. onDismiss detaches the snap helper,
 * releases the adapter and sets each reference to null. A dismissed holder therefore needs bind
 * again before it can be shown.
 */
package com.synelix.vume.adapters.holders

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.synelix.vume.adapters.MediaAdapter
import com.synelix.vume.callbacks.DismissCallback
import com.synelix.vume.models.media.Media

class CarouselViewHolder(carouselView: RecyclerView,
                         referralId: String) : RecyclerView.ViewHolder(carouselView), DismissCallback
{

    private var adapter: MediaAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var snapHelper: LinearSnapHelper? = null

    private val referralId: String = referralId

    fun bind(carouselView: RecyclerView, medias: List<Media<*>>) {
        adapter = MediaAdapter(referralId)
        adapter?.replaceItems(medias)

        layoutManager = LinearLayoutManager(carouselView.context, LinearLayoutManager.HORIZONTAL, false)
        // When the carousel is detached from the window, its child views go back to the shared
        // pool.
        layoutManager?.recycleChildrenOnDetach = true

        carouselView.adapter = adapter
        carouselView.layoutManager = layoutManager
        carouselView.setHasFixedSize(true)
        carouselView.isNestedScrollingEnabled = false
        carouselView.itemAnimator = DefaultItemAnimator()

        // Attaching the snap helper makes a fling come to rest on the item nearest the centre.
        snapHelper = LinearSnapHelper()
        (snapHelper as SnapHelper?)?.attachToRecyclerView(carouselView)
    }

    override fun onDismiss() {
        (snapHelper as SnapHelper?)?.attachToRecyclerView(null)
        // The snap helper is detached before the adapter is released and the references are
        // cleared.
        adapter?.release()
        adapter = null
        snapHelper = null
        layoutManager?.removeAllViews()
        layoutManager = null
    }

}
