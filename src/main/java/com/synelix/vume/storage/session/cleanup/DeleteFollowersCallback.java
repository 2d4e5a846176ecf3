/*
 * Runs after the stale-follower delete query finishes and writes each requested follower id back
 * for the user, so the stored followers end up matching the request.
 */
package com.synelix.vume.storage.session.cleanup;

import androidx.annotation.NonNull;

import com.synelix.vume.storage.database.models.SQLFollowers;
import com.raizlabs.android.dbflow.sql.language.CursorResult;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.util.List;

final class DeleteFollowersCallback implements QueryTransaction.QueryResultCallback<SQLFollowers> {
    final UserStorage.CompletionListener listener;

    DeleteFollowersCallback(UserStorage.CompletionListener completion) {
        this.listener = completion;
    }

    @Override
    public void onQueryResult(QueryTransaction<SQLFollowers> transaction, @NonNull CursorResult<SQLFollowers> tResult) {
        // after the stale followers are deleted, store the requested ones
        FollowerRemovalRequest completion = (FollowerRemovalRequest) listener;
        // The listener must be a FollowerRemovalRequest, as RemoveFollowersCallback passes it,
        // because only that type carries the user id and requested ids read here.
        List<String> ids = completion.ids;
        for (String followerId : ids) {
            UserStorage.addFollower(completion.userId, followerId);
        }
    }
}
