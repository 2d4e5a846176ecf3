/*
 * Loader callbacks that follow or unfollow identityId and then bring local state in line. The
 * loader id picks the task (22 follows, 23 unfollows), while the follow flag alone decides the
 * counters, the local SQLFollowers rows and the toast. Pending callbacks are looked up by loader
 * id on the owning FollowLoader. The loader is destroyed after success so its id can be reused.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;
import com.synelix.vume.network.ddb.tasks.follower.FollowUserTask;
import com.synelix.vume.network.ddb.tasks.follower.UnFollowTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.SQLFollowers;
import com.synelix.vume.utils.AppUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

class FollowChangeLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final FollowLoader owner;
    final String identityId;
    final boolean follow;
    final User user;

    FollowChangeLoaderCallbacks(FollowLoader followImpl, String identityId, boolean follow, User user) {
        owner = followImpl;
        this.identityId = identityId;
        this.follow = follow;
        this.user = user;
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        FollowChangeCallback callback = (FollowChangeCallback) owner.getPending(id);
        if (callback != null) {
            // The start is always reported with true.
            callback.onFollowChangeStarted(true);
        }
        switch (id) {
            case 22:
                return new FollowUserTask(identityId);
            case 23:
                return new UnFollowTask(identityId);
            default:
                // Any other id produces no loader.
                return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Example: a follow gives +1, so a profile with 10 followers shows 11 and the signed-in
        // user's followed count rises by one. An unfollow subtracts one from both. The task's
        // result in data is not read.
        int increment = follow ? 1 : -1;
        // A null user skips the profile count, the SQLFollowers change and the toast, but the
        // signed-in user's count below still changes.
        if (user != null) {
            user.setFollowersCount(user.getFollowersCount() + increment);
            int message;
            if (follow) {
                message = R.string.you_are_following_username;
                String currentUserId = SessionManager.getInstance().getIdentityId();
                String followerId = user.getIdentityId();
                // Stores a row with the signed-in user as userIdentityId and the followed user as
                // followerIdentityId. The unfollow branch deletes the rows matching that same
                // pair.
                SQLFollowers item = new SQLFollowers();
                item.setUserIdentityId(currentUserId);
                item.setFollowerIdentityId(followerId);
                item.async();
                item.save();
            } else {
                message = R.string.you_unfollowed_username;
                String currentUserId = SessionManager.getInstance().getIdentityId();
                String followerId = user.getIdentityId();
                SQLite.delete().from(SQLFollowers.class)
                        .where(com.synelix.vume.storage.database.models.SQLFollowersAdapter.userIdentityId.is(currentUserId),
                                com.synelix.vume.storage.database.models.SQLFollowersAdapter.followerIdentityId.is(followerId)).async().execute();
            }
            Toast.makeText(VuMeApplication.Companion.getContext(),
                    AppUtils.getStringFormatted(message, user.getUsername()), Toast.LENGTH_LONG
            ).show();
        }
        // Requires a signed-in user in SessionManager, because getUser() is dereferenced directly.
        User currentUser = SessionManager.getInstance().getUser();
        currentUser.setFollowedCount(currentUser.getFollowedCount() + increment);
        FollowChangeCallback callback = (FollowChangeCallback) owner.getPending(loader.getId());
        if (callback != null) {
            callback.onFollowChangeSuccessful(identityId, follow);
        }
        if (owner.manager != null) {
            owner.manager.destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        // A reset is reported as a failed change for the same id and direction.
        FollowChangeCallback callback = (FollowChangeCallback) owner.getPending(loader.getId());
        if (callback != null) {
            callback.onFollowChangeFailed(identityId, follow);
        }
    }
}
