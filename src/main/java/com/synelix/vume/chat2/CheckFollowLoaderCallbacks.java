/*
 * Loader callbacks that check, through IsFollowTask, whether the current user follows userId. Each
 * loader id maps to a pending callback held by the owning FollowLoader. That callback is told when
 * the load starts, when it succeeds with the result, or when it is reset. The loader is destroyed
 * after delivering its result, so the id can be reused.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.network.ddb.tasks.callbacks.follow.CheckFollowCallback;
import com.synelix.vume.network.ddb.tasks.follower.IsFollowTask;

class CheckFollowLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final FollowLoader owner;
    final String userId;

    CheckFollowLoaderCallbacks(FollowLoader followImpl, String identityId) {
        owner = followImpl;
        userId = identityId;
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        // Looked up by loader id. A missing callback just means nobody is notified.
        CheckFollowCallback callback = (CheckFollowCallback) owner.getPending(id);
        if (callback != null) {
            callback.onCheckFollowRequestStart();
        }
        return new IsFollowTask(userId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Boolean isFollowing = (Boolean) data;
        CheckFollowCallback callback = (CheckFollowCallback) owner.getPending(loader.getId());
        if (callback != null) {
            callback.onCheckFollowSuccess(isFollowing, userId);
        }
        if (owner.manager != null) {
            owner.manager.destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        // A reset is reported as a failed request.
        CheckFollowCallback callback = (CheckFollowCallback) owner.getPending(loader.getId());
        if (callback != null) {
            callback.onCheckFollowRequestFailed();
        }
    }
}
