/*
 * Turns a follower query's rows into a list of follower identity ids and hands it to a
 * ResultCallback held only through a weak reference.
 */
package com.synelix.vume.storage.session.cleanup;

import androidx.annotation.Nullable;

import com.synelix.vume.storage.database.models.SQLFollowers;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class FollowersListCallback implements QueryTransaction.QueryResultListCallback<SQLFollowers> {
    final WeakReference reference;

    FollowersListCallback(WeakReference reference) {
        this.reference = reference;
    }

    @Override
    public void onListQueryResult(QueryTransaction transaction, @Nullable List<SQLFollowers> tResult) {
        List<String> followers = new ArrayList<>();
        // A null query result is delivered as an empty list.
        if (tResult != null) {
            for (SQLFollowers element : tResult) {
                followers.add(element.getFollowerIdentityId());
            }
        }
        // If the callback has been collected, the list is dropped and nothing is notified.
        if (reference.get() != null) {
            ((UserStorage.ResultCallback<List<String>>) reference.get()).onResult(followers);
        }
    }
}
