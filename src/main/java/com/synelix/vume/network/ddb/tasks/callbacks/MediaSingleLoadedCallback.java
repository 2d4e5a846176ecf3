/*
 * Reports either one non-null loaded media item or a loading failure, and the failure carries no
 * error detail.
 */
package com.synelix.vume.network.ddb.tasks.callbacks;

import androidx.annotation.NonNull;

import com.synelix.vume.models.media.Media;

public interface MediaSingleLoadedCallback {
    void onMediaLoaded(@NonNull Media media);

    void onErrorLoadingMedia();
}
