package com.synelix.vume.network.ddb.tasks.follower;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;

import timber.log.Timber;

/**
 * Unfollows one user outside a loader (the activity feed's follow button), through the same
 * delete as UnFollowTask, and reports start, success or failure to the callback.
 */
public class UnFollowUserAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final String followedUserId;
    @Nullable
    private final FollowChangeCallback callback;

    public UnFollowUserAsyncTask(String followedUserId, @Nullable FollowChangeCallback callback) {
        this.followedUserId = followedUserId;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onFollowChangeStarted(false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            UnFollowTask.unfollowUser(followedUserId);
            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (callback == null) {
            return;
        }
        if (done) {
            callback.onFollowChangeSuccessful(followedUserId, false);
        } else {
            callback.onFollowChangeFailed(followedUserId, false);
        }
    }
}
