/*
 * Carousel of the signed-in user's own gallery, with carousel type 1, loaded through a
 * MediaListManager. The manager is created on the first resume, rebound to this fragment's
 * LoaderManager on later resumes, and released in onDestroy. loadMedia does nothing until the
 * manager exists.
 */
package com.synelix.vume.profile.myvu

import androidx.loader.app.LoaderManager
import com.synelix.vume.R
import com.synelix.vume.media.management.MediaListManager
import com.synelix.vume.utils.AppConfig
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.KeyboardUtils

open class MyGalleryCarouselFragment : MediaCarouselFragment() {

    private var galleryLoader: MediaListManager? = null

    /**
     * With a batchSize of 20, counts of 20 or 35 both show as "20+", while 7 items show as
     * formatCount(7).
     */
    override fun updateTitle() {
        val count = mediaAdapter!!.itemCount
        val batchSize = AppConfig.getInstance().batchSize
        val galleriesCount = if (count >= batchSize)
            "$batchSize+"
        else
            KeyboardUtils.formatCount(count)
        mCarouselTitle.text = AppUtils.getStringFormatted(R.string.media_gallery_my_gallery_title,
                galleriesCount
        )

    }

    override fun onDestroy() {
        super.onDestroy()
        galleryLoader?.release()
        galleryLoader = null
    }

    override fun onResume() {
        super.onResume()
        if (galleryLoader == null)
            galleryLoader = MediaListManager(LoaderManager.getInstance(this))
        else
            galleryLoader!!.setManager(LoaderManager.getInstance(this))

        // Repeats a load only once one has been requested, because a loadMedia call made while the
        // manager was still null did nothing.
        if (isDataLoaded)
            loadMedia()
    }

    override fun loadMedia() {
        if (galleryLoader != null) {
            // scrollToHeader is true when there is no adapter yet or the adapter is empty.
            val scrollToHeader = mediaAdapter == null || mediaAdapter!!.itemCount == 0
            galleryLoader!!.loadUserMedia(MediaCarouselLoadCallback(this), currentIdentityId(),
                    true, scrollToHeader)
        }
    }

    override fun isSelectionEnabled(): Boolean {
        return false;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getEmptyMessageRes(): Int {
        return R.string.media_gallery_my_gallery_empty
    }

    override fun getCarouselType(): Int {
        return 1
    }
}
