/*
 * Runs LikeQueryTask, which takes no arguments, and reacts when its list of ids comes back. With a
 * pending callback and a non-null list, it sends a "like_update_needed" broadcast through
 * StringConcat. A null list sends nothing. The loader is destroyed only when a pending callback
 * exists.
 */
package com.synelix.vume.media.management;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import outline.helpers.common.text.StringConcat;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.network.ddb.tasks.LikeQueryTask;
import com.synelix.vume.profile.myvu.ProfileFragment;
import logging.core.Logger;

import java.util.List;

class LikeQueryLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<String>> {

    final LikeController controller;

    LikeQueryLoaderCallbacks(LikeController controller) {
        this.controller = controller;
    }

    @NonNull
    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        return new LikeQueryTask();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<String>> loader, List<String> likeVideoIds) {
        LikeController.LikeQueryCallback callback = (LikeController.LikeQueryCallback) controller.getPending(loader.getId());
        if (callback != null) {
            if (likeVideoIds != null) {
                // The pending callback is always the profile screen
                ProfileFragment profile = (ProfileFragment) callback;
                Intent intent = new Intent("like_update_needed");
                // The ids themselves are not put in the intent, so receivers only learn that like
                // data changed.
                StringConcat.sendBroadcast(VuMeApplication.Companion, intent);
            } else {
                ProfileFragment profile = (ProfileFragment) callback;
            }
            // For example, loader 30 finishing with a callback present is destroyed whether the
            // list was null or not. Without a callback, it stays.
            if (controller.manager != null) {
                controller.manager.destroyLoader(loader.getId());
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<String>> loader) {
        Logger.debug("Loader reset");
    }

}
