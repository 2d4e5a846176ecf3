/*
 * Carries either a user or an exception from a user lookup; callers check isError before reading
 * the matching getter.
 */
package com.synelix.vume.network.ddb.records;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.models.user.User;

public class DDBUserResult {
    private User mUser;
    private Exception mError;

    public DDBUserResult(Exception mError) {
        this.mError = mError;
    }

    public DDBUserResult(User user) {
        mUser = user;
    }

    public DDBUserResult(DDBUser user) {
        mUser = CognitoJWTParser.toUser(user);
    }

    public Exception getError() {
        return mError;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Only the error constructor given a non-null exception makes this true; a result built from a
     * null user still reports false.
     */
    public boolean isError() {
        return mError != null;
    }
}
