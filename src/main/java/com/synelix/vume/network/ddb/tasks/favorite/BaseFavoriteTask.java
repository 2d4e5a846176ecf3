/*
 * Base loader for the favorite operations. createArgs packs a media into a bundle, and the
 * constructor unpacks it into mMedia, which the subclasses read and update in loadInBackground.
 */
package com.synelix.vume.network.ddb.tasks.favorite;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;

public abstract class BaseFavoriteTask extends BaseAsyncTaskLoader<Media> {
    private static final String EXTRA_MEDIA = "com.synelix.vume.activity.BaseFavoriteTask.media";

    protected final Media mMedia;

    public BaseFavoriteTask(Bundle extras) {
        mMedia = extras.getParcelable(EXTRA_MEDIA);
    }

    public static Bundle createArgs(@NonNull Media media) {
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_MEDIA, media);
        return extras;
    }

}
