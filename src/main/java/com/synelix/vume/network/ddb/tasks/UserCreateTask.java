/*
 * Writes a new user profile to the profiles table from a User passed in a Bundle and reports the
 * outcome as a DDBUserResult. Stopping or resetting the loader cancels any running load.
 */
package com.synelix.vume.network.ddb.tasks;

import android.os.Bundle;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.DDBUser;
import com.synelix.vume.network.ddb.records.DDBUserResult;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import timber.log.Timber;

public class UserCreateTask extends BaseAsyncTaskLoader<DDBUserResult> {

    public final static String USER_BUNDLE_KEY = "updated_user";

    private User mNewUser;


    /**
     * The bundle must be non-null. A missing entry leaves mNewUser null, and loadInBackground then
     * returns null instead of a result.
     */
    public UserCreateTask(Bundle bundle) {
        mNewUser = bundle.getParcelable(USER_BUNDLE_KEY);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancelling here means a reset loader does not go on to deliver a result from a load
        // still in progress.
        onStopLoading();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public DDBUserResult loadInBackground() {
        if (mNewUser == null) {
            return null;
        }

        DDBUserResult result;
        try {
            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
            DDBUser ddbUser = CognitoJWTParser.toDDBUser(mNewUser);

            // On success the saved record is wrapped. Any exception is logged and wrapped instead,
            // so callers inspect the result rather than catch.
            dynamoDBMapper.save(ddbUser, CommonUtils.getProfilesConfig());
            result = new DDBUserResult(ddbUser);
        } catch (Exception e) {
            Timber.e(e, "Exception thrown in UserUpdateTask: %s", e.getMessage());
            result = new DDBUserResult(e);
        }
        return result;
    }


}
