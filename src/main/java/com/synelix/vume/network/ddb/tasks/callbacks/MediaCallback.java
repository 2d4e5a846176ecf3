/*
 * Delivers a loaded media item to a listener, and the item may be null.
 */
package com.synelix.vume.network.ddb.tasks.callbacks;

import androidx.annotation.Nullable;

import com.synelix.vume.models.media.Media;

public interface MediaCallback {
    void onMediaLoaded(@Nullable Media media);
}
