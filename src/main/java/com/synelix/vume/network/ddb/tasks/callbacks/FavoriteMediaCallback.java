/*
 * Notifies a listener that a media item was added to favorites, removed from them, or had its
 * favorite status refreshed.
 */
package com.synelix.vume.network.ddb.tasks.callbacks;

import com.synelix.vume.models.media.Media;

public interface FavoriteMediaCallback {

    void onRemovedFromFavorite(Media media);

    void onAddedToFavorite(Media media);

    void onFavoriteStatusUpdated(Media media);
}
