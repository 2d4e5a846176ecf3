/*
 * Base for horizontal media carousels. Subclasses supply the title, the empty message, the gallery
 * type and the loading; this class owns the RecyclerView, its adapter, an edge snap helper and a
 * MediaListReceiver. initViews must run before onResume, because the adapter and receiver it
 * creates are attached in onResume and detached in onPause. Loaded pages come back through
 * MediaCarouselLoadCallback, which replaces the adapter items and picks the content, empty or
 * error state. Received media events are merged by handleLoadedItems on resume, and when the back
 * stack changes while the carousel is shown.
 */
package com.synelix.vume.profile.myvu

import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.adapters.GalleryCarouselAdapter
import com.synelix.vume.adapters.holders.MediaCellViewHolder
import com.synelix.vume.adapters.snap.EdgeSnapHelper
import com.synelix.vume.callbacks.MediaLoadCallback
import com.synelix.vume.prefs.SessionManager as PreferencesManager
import com.synelix.vume.receivers.MediaListReceiver
import com.synelix.vume.fragments.BaseFragment
import com.synelix.vume.mediagallery.GalleryGridFragment
import com.synelix.vume.models.media.Media
import com.synelix.vume.utils.ActivityHost
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.KeyboardUtils
import com.synelix.vume.views.StatefulLayout
import com.synelix.vume.views.recycler.SpacingItemDecoration
import java.lang.ref.WeakReference

abstract class MediaCarouselFragment : BaseFragment(), MediaCellViewHolder.MediaCellListener {

  lateinit var mContainer: StatefulLayout

  lateinit var mCarouselTitle: TextView

  /**
   * Incremented by the load callback each time a first-page load reports more items available;
   * this class never reads it.
   */
  @JvmField
  var pageOffset: Int = 0

  lateinit var mRecyclerView: RecyclerView

  protected var mediaAdapter: GalleryCarouselAdapter? = null
    private set

  protected var itemsHolder: MediaListReceiver? = null
    private set

  private var snapHelper: EdgeSnapHelper? = null

  /**
   * Set to true whenever showEmptyState or handleLoadedItems starts a load; subclasses read it
   * through isDataLoaded.
   */
  private var dataLoaded: Boolean = false

  val isDataLoaded: Boolean
    get() = dataLoaded

  /**
   * Identity whose media is shown. When it is null, currentIdentityId falls back to the signed-in
   * user.
   */
  @JvmField
  protected var mediaKey: String? = null

  /**
   * Signed-in identity captured in initViews. Receiver items of event types 0 and 1 are added only
   * when mediaKey equals it.
   */
  private var currentUserId: String? = null

  /**
   * Snap helper, receiver and adapter are detached while paused and reattached in onResume. They
   * must stay paired. itemsHolder, created in initViews, is kept, so onResume registers it again.
   */
  override fun onPause() {
    super.onPause()
    snapHelper?.attachToRecyclerView(null)
    snapHelper = null
    CognitoJWTParser.unregisterLocalReceiver(itemsHolder)
    mRecyclerView.adapter = null
  }

  override fun onResume() {
    super.onResume()
    mRecyclerView.adapter = mediaAdapter
    handleLoadedItems()
    snapHelper = EdgeSnapHelper()
    snapHelper?.attachToRecyclerView(mRecyclerView)
    CognitoJWTParser.registerMediaListReceiver(itemsHolder)
  }

  protected abstract fun updateTitle()

  protected open fun initViews() {
    // The receiver created here is the one registered and unregistered on every resume and pause.
    itemsHolder = MediaListReceiver()
    currentUserId = PreferencesManager.getInstance().identityId
    mRecyclerView.setHasFixedSize(true)
    mRecyclerView.itemAnimator = DefaultItemAnimator()

    val gridSpacing = AppUtils.getDimension(R.dimen.media_galleries_carousel_divider_width).toInt()
    mRecyclerView.addItemDecoration(SpacingItemDecoration(gridSpacing))
    mediaAdapter = GalleryCarouselAdapter(WeakReference(this), mediaKey)
    val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    layoutManager.recycleChildrenOnDetach = true
    mRecyclerView.layoutManager = layoutManager

    // Starts the first load straight away; see showEmptyState.
    showEmptyState()

    activity?.let {
      val fragmentManager = it.supportFragmentManager
      // The listener holds this fragment weakly and is added again each time initViews runs.
      fragmentManager?.addOnBackStackChangedListener(CarouselBackStackListener(this))
    }
  }

  override fun onCellClicked(galleryItemHolder: MediaCellViewHolder) {
    // Requires an attached activity; activity!! throws if a click arrives while the fragment is
    // detached.
    KeyboardUtils.openMedia(activity!!, galleryItemHolder.getMedia(), mediaKey, false)
  }

  /**
   * The grid opens only when the host activity implements ActivityHost.ChatNavigator; otherwise
   * the call does nothing.
   */
  fun requestGallery() {
    val galleryType = getCarouselType()
    val userIdentity = mediaKey
    val galleryFragment = GalleryGridFragment.newBuilder()
            .withGalleryType(galleryType)
            .withUserIdentityId(userIdentity).build()
    (activity as? ActivityHost.ChatNavigator)?.showFragment(galleryFragment, false)
  }

  /**
   * Consumes one pending receiver event. Types 0 and 1 append items, but only on the signed-in
   * user's own carousel, while type 2 reloads through showEmptyState, and so does an empty or null
   * list. reset() clears the event so it is applied once.
   */
  private fun handleLoadedItems() {
    itemsHolder?.let {
      if (it.isReceived) {
        val items = it.mediaList
        if (!items.isNullOrEmpty()) {
          when (it.eventType) {
            0 -> if (mediaKey == currentUserId) {
              mediaAdapter?.addItems(items)
              applyViewState(false)
            }
            1 -> if (mediaKey == currentUserId) {
              mediaAdapter?.addItems(items)
              applyViewState(false)
            }
            2 -> showEmptyState()
          }
          it.reset()
        } else showEmptyState()
      }
    }

    // A container still in the loading state means no result has arrived yet, so the load is
    // requested again.
    if (mContainer.isLoading) {
      dataLoaded = true
      loadMedia()
    }
  }

  @StringRes
  protected abstract fun getEmptyMessageRes(): Int

  protected abstract fun getCarouselType(): Int

  protected abstract fun loadMedia()

  /** The user whose media the carousel shows: mediaKey, or the signed-in user. */
  protected fun currentIdentityId(): String? = mediaKey ?: PreferencesManager.getInstance().identityId

  /**
   * Despite its name, this shows the loading state only when the adapter exists and is empty, then
   * always starts loadMedia. The empty message itself is set later by applyViewState.
   */
  fun showEmptyState() {
    if (mediaAdapter != null && mediaAdapter!!.itemCount == 0)
      mContainer.showLoading()
    dataLoaded = true
    loadMedia()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Does nothing once detached. The title is refreshed first so that it matches the current count.
   * With zero items it shows generic_error on failure or the subclass's empty message otherwise;
   * with any items it shows the content.
   */
  private fun applyViewState(isError: Boolean) {
    if (!isAdded) return
    updateTitle()

    if (mediaAdapter!!.itemCount == 0) {
      val messageId = if (isError) {
        R.string.generic_error
      } else {
        getEmptyMessageRes()
      }
      mContainer.showError(getString(messageId))
    } else {
      mContainer.showContent()
    }
  }

  /**
   * Holds the fragment weakly, so results that arrive after it is gone are dropped. A null list
   * keeps the current items but still refreshes the view state.
   */
  class MediaCarouselLoadCallback constructor(fragment: MediaCarouselFragment) : MediaLoadCallback {

    private val fragmentRef: WeakReference<MediaCarouselFragment>

    init {
      fragmentRef = WeakReference(fragment)
    }

    override fun onMediaLoaded(page: Int, mediaList: List<Media<*>>?, moreAvailable: Boolean) {
      fragmentRef.get()?.let { fragment ->
        mediaList?.let { list ->
          fragment.mediaAdapter?.replaceItems(list)
        }
        fragment.applyViewState(false)
        // Only this first-page callback advances pageOffset; onMediaPageLoaded does not.
        if (moreAvailable) {
          fragment.pageOffset++
        }
      }
    }

    override fun onMediaPageLoaded(page: Int, mediaList: List<Media<*>>?, moreAvailable: Boolean, scrollToHeader: Boolean) {
      fragmentRef.get()?.let { fragment ->
        mediaList?.let { list ->
          fragment.mediaAdapter?.replaceItems(list)
        }
        fragment.applyViewState(false)
      }
    }

    override fun onMediaError(page: Int, error: String) {
      fragmentRef.get()?.let { fragment ->
        fragment.applyViewState(true)
      }
    }
  }

  class CarouselBackStackListener constructor(myVuCarouselFragment: MediaCarouselFragment) : FragmentManager.OnBackStackChangedListener {

    private val fragmentRef: WeakReference<MediaCarouselFragment>

    init {

      fragmentRef = WeakReference(myVuCarouselFragment)
    }

    /**
     * Acts only while the container is on screen, so events received while another fragment covers
     * the carousel are applied on return.
     */
    override fun onBackStackChanged() {
      val fragment = fragmentRef.get()
      if (fragment != null) {
        val someView = fragment.mContainer
        if (someView.isShown) {
          fragment.handleLoadedItems()
        }
      }
    }
  }
}
