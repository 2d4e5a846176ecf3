/*
 * Works in three AsyncTask stages. onPreExecute reports the start on the main thread.
 * doInBackground calls FollowUserTask.followUser or UnFollowTask.unfollowUser, depending on the
 * follow flag. onPostExecute reports success or failure with the same flag, and any exception from
 * the write is logged and becomes false.
 */
package com.synelix.vume.network.ddb.tasks.follower;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;

import timber.log.Timber;

/**
 * Follows one user outside a loader (the activity feed's follow-back button), through the same
 * write as FollowUserTask, and reports start, success or failure to the callback. UnFollowUserAsyncTask
 * is the same task with follow false (the delete of UnFollowTask).
 */
public class FollowUserAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final String followedUserId;
    @Nullable
    private final FollowChangeCallback callback;
    private final boolean follow;

    public FollowUserAsyncTask(String followedUserId, @Nullable FollowChangeCallback callback) {
        this(followedUserId, callback, true);
    }

    /**
     * Protected so that subclasses fix the direction; false turns the task into an unfollow.
     */
    protected FollowUserAsyncTask(String followedUserId, @Nullable FollowChangeCallback callback, boolean follow) {
        this.followedUserId = followedUserId;
        this.callback = callback;
        this.follow = follow;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onFollowChangeStarted(follow);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // A normal return counts as success; only an exception yields false.
            if (follow) {
                FollowUserTask.followUser(followedUserId);
            } else {
                UnFollowTask.unfollowUser(followedUserId);
            }
            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // With no callback the result is dropped, though the write has already happened either
        // way.
        if (callback == null) {
            return;
        }
        if (done) {
            callback.onFollowChangeSuccessful(followedUserId, follow);
        } else {
            callback.onFollowChangeFailed(followedUserId, follow);
        }
    }
}
