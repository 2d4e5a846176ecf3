/*
 * Media load callback that opens the loaded media only if it is non-null and the activity is still
 * alive, then finishes the activity in every case.
 */
package com.synelix.vume.activity

import android.app.Activity
import com.synelix.vume.models.media.Media
import com.synelix.vume.network.ddb.tasks.callbacks.MediaCallback
import com.synelix.vume.utils.KeyboardUtils

class MediaFinishCallback(parent: Activity) : MediaCallback {

    private val activity: Activity

    init {
        activity = parent
    }

    override fun onMediaLoaded(media: Media<*>?) {
        if (media != null && !activity.isFinishing() && !activity.isDestroyed()) {
            KeyboardUtils.openMedia(activity, media, null, false);
        }
        activity.finish()
    }
}
