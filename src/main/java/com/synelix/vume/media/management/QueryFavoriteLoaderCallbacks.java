/*
 * Runs QueryMediaFavoritesTask with the bundle from FavoriteController.queryFavoriteStatus under
 * loader id 35. The resulting Media goes to onFavoriteStatusUpdated of the FavoriteMediaCallback
 * held as pending for that id. The loader is then destroyed, so id 35 holds no finished loader
 * after each query.
 */
package com.synelix.vume.media.management;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.tasks.callbacks.FavoriteMediaCallback;
import com.synelix.vume.network.ddb.tasks.favorite.QueryMediaFavoritesTask;

class QueryFavoriteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Media> {

    final FavoriteController controller;

    QueryFavoriteLoaderCallbacks(FavoriteController controller) {
        this.controller = controller;
    }

    @NonNull
    @Override
    public Loader<Media> onCreateLoader(int id, Bundle args) {
        return new QueryMediaFavoritesTask(args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Media> loader, Media media) {
        FavoriteMediaCallback pending = (FavoriteMediaCallback) controller.getPending(loader.getId());
        if (pending != null) {
            // media is passed as delivered, with no null check, so a null result reaches the
            // callback as null.
            pending.onFavoriteStatusUpdated(media);
        }
        if (controller.manager != null) {
            controller.manager.destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Media> loader) {

    }
}
