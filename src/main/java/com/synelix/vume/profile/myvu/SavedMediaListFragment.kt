/*
 * Shows the saved (favorite) media list as a carousel with selection turned off. It loads through
 * a FavoriteController that is created on the first resume and only rebound to the current
 * LoaderManager on later resumes. The controller is released on destroy. Loading passes mediaKey
 * and whether it belongs to the session user.
 */
package com.synelix.vume.profile.myvu

import android.content.IntentFilter
import androidx.loader.app.LoaderManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synelix.vume.R
import com.synelix.vume.VuMeApplication
import com.synelix.vume.media.management.FavoriteController
import com.synelix.vume.prefs.SessionManager
import com.synelix.vume.utils.KeyboardUtils

open class SavedMediaListFragment : MediaCarouselFragment() {

    private var loader: FavoriteController? = null

    override fun updateTitle() {
        // The title count comes from the adapter's current item count, so mediaAdapter must
        // already be set when this runs.
        val amount = KeyboardUtils.formatCount(mediaAdapter!!.itemCount)
        mCarouselTitle.text = getString(R.string.media_gallery_saved_list_title, amount)
    }

    override fun isSelectionEnabled(): Boolean = false

    /**
     * isSelf is true only when mediaKey equals the session identity. It decides how the favorites
     * are loaded.
     */
    private val isSelf: Boolean
        get() = mediaKey == SessionManager.getInstance().identityId

    // Carousel type of the saved media list
    override fun getCarouselType(): Int {
        return 2
    }

    override fun onDestroy() {
        super.onDestroy()
        loader?.release()
        loader = null
    }

    override fun onResume() {
        super.onResume()
        // The controller is kept across pause/resume and only pointed at the fragment's current
        // LoaderManager, rather than being recreated.
        if (loader == null) {
            loader = FavoriteController(LoaderManager.getInstance(this))
        } else {
            loader!!.setManager(LoaderManager.getInstance(this))
        }
        // Registered on the application-wide LocalBroadcastManager on each resume (onPause
        // unregisters the receiver) so a "favorite_list_was_updated" broadcast reaches it.
        LocalBroadcastManager.getInstance(VuMeApplication.getInstance()).registerReceiver(itemsHolder!!,
                IntentFilter("favorite_list_was_updated"))

        // Media is reloaded on resume only if it was loaded before, so returning to the screen
        // refreshes an existing list.
        if (isDataLoaded) {
            loadMedia()
        }
    }

    override fun getEmptyMessageRes(): Int {
        val sessionManager = SessionManager.getInstance()
        return if (mediaKey == sessionManager.identityId) {
            R.string.media_saved_list_empty
        } else {
            R.string.user_media_saved_list_empty
        }
    }

    override fun loadMedia() {
        // Nothing happens if the controller is null, which is the case before the first resume or
        // after destroy. A null mediaKey throws here.
        loader?.loadFavoriteMedia(
                MediaCarouselLoadCallback(this@SavedMediaListFragment),
                isSelf, mediaKey!!)
    }

}
