/*
 * Queries DynamoDB on a background thread for DDBUser rows whose userUUID equals the given value,
 * using the named index and the profiles table configuration from CommonUtils. The outcome is
 * wrapped in a DDBUserResult, and the first row found is converted with CognitoJWTParser.toUser.
 * There is no onPostExecute, so the result is read by whoever runs or extends the task.
 */
package com.synelix.vume.network.ddb.tasks;

import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.DDBUser;
import com.synelix.vume.network.ddb.records.DDBUserResult;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import java.util.List;

/**
 * Finds the profile whose userUUID (the id in profile share links) is the given one, through the
 * profiles table's userUUID index. The result is a DDBUserResult: the user, a null user when none
 * matches, or the error.
 */
public class UserDetailsByUUIDTask extends AsyncTask<Void, Void, Object> {

    private final String userUuid;

    public UserDetailsByUUIDTask(String userUuid) {
        this.userUuid = userUuid;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            // The probe carries only the hash key value that the query matches on.
            DDBUser probe = new DDBUser();
            probe.setUserUUID(userUuid);
            // Eventually consistent: a profile written moments earlier may not be found yet.
            DynamoDBQueryExpression<DDBUser> query = new DynamoDBQueryExpression<DDBUser>()
                    .withIndexName("userUUID-index")
                    .withConsistentRead(false)
                    .withHashKeyValues(probe);
            List<DDBUser> users = AwsClientManager.getInstance().getDynamoDbMapper()
                    .query(DDBUser.class, query, CommonUtils.getProfilesConfig());
            // When several rows share the UUID, only the first is used. The cast selects the
            // DDBUserResult constructor for a user rather than the one for an exception.
            return users.isEmpty() ? new DDBUserResult((User) null)
                    : new DDBUserResult(CognitoJWTParser.toUser(users.get(0)));
        } catch (Exception e) {
            return new DDBUserResult(e);
        }
    }
}
