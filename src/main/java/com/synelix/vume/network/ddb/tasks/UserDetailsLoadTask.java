/*
 * Loads one user's profile by identity ID through UsersDataRetriever and wraps either the user or
 * the failure in a DDBUserResult. createArgs builds the Bundle that the constructor expects.
 */
package com.synelix.vume.network.ddb.tasks;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.synelix.vume.exceptions.UserProfileNotFoundException;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.DDBUserResult;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.utils.ErrorReporter;

import java.util.Collections;
import java.util.Map;

@Deprecated
public class UserDetailsLoadTask extends BaseAsyncTaskLoader<DDBUserResult> {

    private String mUserId;

    /**
     * Rejects a null or empty identity ID at construction with IllegalArgumentException, so a bad
     * Bundle fails before any load starts.
     */
    public UserDetailsLoadTask(Bundle args) {
        mUserId = args.getString("identityId");
        if (TextUtils.isEmpty(mUserId)) {
            throw new IllegalArgumentException("in UserDetailsLoadTask mUserIdentityId is empty");
        }
    }

    /**
     * Uses the same "identityId" key the constructor reads, so a Bundle built here with a
     * non-empty userId passes the constructor's check.
     */
    public static Bundle createArgs(@NonNull String userId) {
        Bundle args = new Bundle();
        args.putString("identityId", userId);
        return args;
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }


    /**
     * Loads the profile of the user with the given identity ID.
     * <p>
     * If no profile is found, the result holds a UserProfileNotFoundException;
     * if loading fails, the result holds the thrown exception.
     *
     * @return result of loading or error containing exception
     */
    @Override
    public DDBUserResult loadInBackground() {
        // Repeats the constructor's check. mUserId is not reassigned after construction, so this
        // does not fail once construction succeeded.
        if (TextUtils.isEmpty(mUserId)) {
            throw new IllegalArgumentException("in UserDetailsLoadTask mUserIdentityId is empty");
        }

        DDBUserResult result;
        try {
            Map<String, User> usersMap = UsersDataRetriever.getUsersByIds(Collections.singletonList(mUserId));
            // Only one ID is requested, so the first map value is taken; an empty map means no
            // profile was found.
            User user = usersMap.isEmpty() ? null : usersMap.values().iterator().next();
            if (user != null) {
                result = new DDBUserResult(user);
            } else {
                result = new DDBUserResult(new UserProfileNotFoundException());
            }
        } catch (Exception e) {
            // Reported under the "UserManager" tag, then returned wrapped rather than rethrown.
            ErrorReporter.recordException("UserManager", e, null, null);
            result = new DDBUserResult(e);
        }
        return result;
    }
}
