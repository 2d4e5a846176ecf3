/*
 * Receives the stored follower ids for a user and asynchronously deletes those not in the
 * requested list, then hands over to DeleteFollowersCallback to store the requested ones.
 */
package com.synelix.vume.storage.session.cleanup;

import com.synelix.vume.storage.database.models.SQLFollowers;
import com.synelix.vume.storage.database.models.SQLFollowers_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

final class RemoveFollowersCallback implements UserStorage.ResultCallback {
    final String userId;
    final List ids;
    final UserStorage.CompletionListener listener;

    RemoveFollowersCallback(String userId, List ids, UserStorage.CompletionListener completion) {
        this.userId = userId;
        this.ids = ids;
        this.listener = completion;
    }

    @Override
    public void onResult(Object result) {
        List<String> list = (List<String>) result;
        String userIdentityId = userId;
        // Example: stored [a, b, c] and requested [b, d] leave [a, c], the ids to delete; this
        // changes the list that was passed in.
        list.removeAll(ids);
        UserStorage.CompletionListener completion = listener;
        SQLite.delete().from(SQLFollowers.class)
                .where(SQLFollowers_Table.userIdentityId.is(userIdentityId), SQLFollowers_Table.followerIdentityId.in(list))
                .async()
                .queryResultCallback(new DeleteFollowersCallback(completion))
                .execute();
    }
}
