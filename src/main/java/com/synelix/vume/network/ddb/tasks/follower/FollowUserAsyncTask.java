package com.synelix.vume.network.ddb.tasks.follower;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;

import timber.log.Timber;

/**
 * Follows one user outside a loader (the activity feed's follow-back button), through the same
 * write as FollowUserTask, and reports start, success or failure to the callback.
 */
public class FollowUserAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final String followedUserId;
    @Nullable
    private final FollowChangeCallback callback;

    public FollowUserAsyncTask(String followedUserId, @Nullable FollowChangeCallback callback) {
        this.followedUserId = followedUserId;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onFollowChangeStarted(true);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            FollowUserTask.followUser(followedUserId);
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
            callback.onFollowChangeSuccessful(followedUserId, true);
        } else {
            callback.onFollowChangeFailed(followedUserId, true);
        }
    }
}
