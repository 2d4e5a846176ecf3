/*
 * Runs UsersDataRetriever.getUsersByIds on a background thread and delivers the resulting map on
 * the main thread; the arguments given to execute are ignored in favour of the ids passed to the
 * constructor.
 */
package com.synelix.vume.network.ddb.tasks;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.synelix.vume.callbacks.UserCallback;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Looks users up by identity id (cache first, then the profiles table) and hands the map to the
 * callback, unless the task was closed first.
 */
public class UserDetailsByIdsTask extends AsyncTask<String, Void, Map<String, User>> {

    private final List<String> identityIds;
    @Nullable
    private UserCallback callback;

    public UserDetailsByIdsTask(List<String> identityIds, @Nullable UserCallback callback) {
        // Copied, so later changes to the caller's list do not affect the lookup.
        this.identityIds = new ArrayList<>(identityIds);
        this.callback = callback;
    }

    public UserDetailsByIdsTask(String identityId, @Nullable UserCallback callback) {
        this(Collections.singletonList(identityId), callback);
    }

    /** Stops the task and drops the callback, so no result is delivered. */
    public void close() {
        // cancel(true) interrupts the worker thread, but the retrieval may still run to its end;
        // once the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
        // nothing reaches the callback.
        callback = null;
        cancel(true);
    }

    @Override
    protected Map<String, User> doInBackground(String... strings) {
        return UsersDataRetriever.getUsersByIds(identityIds);
    }

    @Override
    protected void onPostExecute(Map<String, User> users) {
        if (callback != null) {
            callback.onUsersLoaded(users);
        }
    }
}
