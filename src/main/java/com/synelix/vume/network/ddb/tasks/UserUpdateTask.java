/*
 * Applies profile edits from a User to the stored profile record. It loads the current record by
 * identity ID, copies the editable fields onto it, stamps the update time, saves it, and stores
 * the converted User locally through UserStorage. Returns the updated User, or null if any step
 * throws. Stopping or resetting the loader cancels a running load.
 */
package com.synelix.vume.network.ddb.tasks;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.DDBUser;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.KeyboardUtils;

import timber.log.Timber;

import java.util.Collections;

public class UserUpdateTask extends BaseAsyncTaskLoader<User> {

    public final static String USER_BUNDLE_KEY = "updated_user";

    private User mChangedUser;


    public UserUpdateTask(@NonNull User changedUser) {
        mChangedUser = changedUser;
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

    @Override
    public User loadInBackground() {
        User resultData = null;
        try {
            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
            // Loading first keeps every field not copied below as it is stored. If no record
            // exists, load returns null, the next setter throws, and the result is null.
            DDBUser ddbUser = dynamoDBMapper.load(DDBUser.class, mChangedUser.getIdentityId(),
                    CommonUtils.getProfilesConfig());

            ddbUser.setUsername(mChangedUser.getUsername());
            ddbUser.setUsernameLowercase(mChangedUser.getLowercaseUsername());
            ddbUser.setCountry(mChangedUser.getCountry());
            ddbUser.setCity(mChangedUser.getCity());
            ddbUser.setBio(mChangedUser.getBio());
            ddbUser.setBioLowercase(mChangedUser.getLowercaseBio());
            // The current timestamp goes through Long to a double to match the type this setter
            // takes.
            ddbUser.setLastInsertedAt(Long.valueOf(KeyboardUtils.getCurrentTimestamp()).doubleValue());
            // set new avatar
            ddbUser.setAvatarName(mChangedUser.getAvatarName());
            ddbUser.setAvatarType(mChangedUser.getAvatarType());
            // set new background
            ddbUser.setBackgroundName(mChangedUser.getBackgroundName());
            ddbUser.setBackgroundType(mChangedUser.getBackgroundType());
            ddbUser.setQbId(mChangedUser.getQbId());

            // Local storage is updated only after the save succeeds, so a failed save leaves the
            // locally stored user unchanged.
            dynamoDBMapper.save(ddbUser, CommonUtils.getProfilesConfig());
            User updatedUser = CognitoJWTParser.toUser(ddbUser);
            UserStorage.saveUsers(Collections.singletonList(updatedUser));
            resultData = updatedUser;
        } catch (Exception exception) {
            Timber.e(exception, "Exception thrown in UserUpdateTask: %s", exception.getMessage());
        }
        return resultData;
    }
}
