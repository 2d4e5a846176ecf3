/*
 * Loader callbacks that load one page of users for identityId through FollowersUsersTask and pass
 * them to the pending UserListCallback registered under the loader id. The page number is fixed
 * per instance, so each page needs its own callbacks object. A reset is ignored.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.callbacks.UserListCallback;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.follower.FollowersUsersTask;

import java.util.List;

class FollowersUsersLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final FollowLoader owner;
    final String identityId;
    final int page;

    FollowersUsersLoaderCallbacks(FollowLoader followImpl, String loggedInIdentityId, int page) {
        owner = followImpl;
        identityId = loggedInIdentityId;
        this.page = page;
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        return new FollowersUsersTask(identityId, page);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        List<User> users = (List<User>) data;
        UserListCallback callback = (UserListCallback) owner.getPending(loader.getId());
        if (callback != null) {
            callback.onUsersLoaded(users);
        }
        if (owner.manager != null) {
            // Destroying the loader lets the next page start a new FollowersUsersTask under the
            // same id instead of getting the earlier result back.
            owner.manager.destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }
}
