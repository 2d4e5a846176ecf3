/*
 * Loads a user's favorite media list through LoadFavoriteMediaListTask and passes it to the
 * MediaLoadCallback held as pending for the loader id. The result arrives in a wrapper that says
 * whether it came from local storage. A local result keeps the loader registered, while a
 * non-local result or a null wrapper destroys it.
 */
package com.synelix.vume.media.management;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.callbacks.MediaLoadCallback;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.tasks.favorite.LoadFavoriteMediaListTask;
import com.synelix.vume.network.lambdas.tasks.LambdaResponseWrapper;

import java.util.List;

class FavoriteListLoaderCallbacks implements LoaderManager.LoaderCallbacks<LambdaResponseWrapper<List<Media>>> {
    final FavoriteController controller;

    FavoriteListLoaderCallbacks(FavoriteController controller) {
        this.controller = controller;
    }

    @NonNull
    @Override
    public Loader<LambdaResponseWrapper<List<Media>>> onCreateLoader(int id, Bundle args) {
        // args must not be null and should carry the "user_identity_id" key that
        // LoadFavoriteMediaListTask.createArguments puts there.
        return new LoadFavoriteMediaListTask(args.getString("user_identity_id"));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LambdaResponseWrapper<List<Media>>> loader, LambdaResponseWrapper<List<Media>> wrapper) {
        MediaLoadCallback callback = (MediaLoadCallback) controller.getPending(loader.getId());
        // Both the callback and the wrapper must be present. With a null wrapper the callback
        // hears nothing, but the loader is still destroyed below.
        if (callback != null && wrapper != null) {
            callback.onMediaPageLoaded(loader.getId(), wrapper.getResponse(), false, wrapper.isFromLocalStorage());
        }

        // Keep the loader alive while the result only came from local storage
        if (controller.manager != null && (wrapper == null || !wrapper.isFromLocalStorage())) {
            // For example, a cached page (isFromLocalStorage true) leaves loader 38 in place. A
            // non-local page or a null wrapper destroys it.
            controller.manager.destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LambdaResponseWrapper<List<Media>>> loader) {

    }
}
