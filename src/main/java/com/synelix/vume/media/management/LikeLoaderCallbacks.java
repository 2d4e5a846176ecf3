/*
 * Runs LikeTask with the bundle that createLike builds and reports the outcome to the
 * MediaLikeCallback held as pending for the loader id. Unlike the favorite callbacks, the loader
 * is destroyed before the callback runs, after the pending lookup has already been done.
 */
package com.synelix.vume.media.management;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.tasks.LikeTask;

import logging.core.Logger;

class LikeLoaderCallbacks implements LoaderManager.LoaderCallbacks<Media> {

    final LikeController controller;

    LikeLoaderCallbacks(LikeController controller) {
        this.controller = controller;
    }

    @NonNull
    @Override
    public Loader<Media> onCreateLoader(int id, Bundle bundle) {
        return new LikeTask(bundle);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Media> loader, Media liked) {
        LikeController.MediaLikeCallback callback = (LikeController.MediaLikeCallback) controller.getPending(loader.getId());

        if (controller.manager != null) {
            controller.manager.destroyLoader(loader.getId());
        }

        if (callback != null) {
            // A null media becomes an Error with a fixed message, and a non-null media comes with
            // a null error. Callers can therefore test the error alone to tell the two cases
            // apart.
            callback.onLikeResult(liked, liked == null ? new Error("Media was null. Check logs for more details.") : null);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Media> loader) {
        Logger.info("like loader reset");
    }
}
