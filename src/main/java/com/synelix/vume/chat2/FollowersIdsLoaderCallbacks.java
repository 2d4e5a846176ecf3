/*
 * Loader callbacks that fetch the follower id list with FollowersIdsTask and hand it to the
 * pending FollowersCallback registered under the loader id on the owning FollowLoader. The loader
 * is destroyed once it has delivered, so the same id can start a fresh load. A reset notifies no
 * one.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowersCallback;
import com.synelix.vume.network.ddb.tasks.follower.FollowersIdsTask;

import java.util.List;

class FollowersIdsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final FollowLoader owner;

    FollowersIdsLoaderCallbacks(FollowLoader followImpl) {
        owner = followImpl;
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        return new FollowersIdsTask();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Unchecked cast: the task's result is taken to be a List of id strings.
        List<String> followerIds = (List<String>) data;
        FollowersCallback callback = (FollowersCallback) owner.getPending(loader.getId());
        if (callback != null) {
            callback.onFollowersLoaded(followerIds);
        }
        if (owner.manager != null) {
            owner.manager.destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }
}
