/*
 * Removes the follow row for the current identity and the given user through the DynamoDB mapper,
 * then sends the follow-changed broadcast with false. Only AmazonClientException is reported. A
 * delete that throws it skips the broadcast, and any other exception leaves the loader.
 */
package com.synelix.vume.network.ddb.tasks.follower;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.network.ddb.records.FollowerObject;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.ErrorReporter;

public class UnFollowTask extends BaseAsyncTaskLoader<Void> {

    private String mFollowedUser;

    public UnFollowTask(String followedUser) {
        mFollowedUser = followedUser;
    }

    @Override
    public Void loadInBackground() {
        unfollowUser(mFollowedUser);
        return null;
    }

    /**
     * Builds a row with both keys set, because the mapper delete identifies the row by its key
     * attributes.
     */
    static void unfollowUser(String followedUserId) {
        try {
            String currentUserId = SessionManager.getInstance().getIdentityId();
            FollowerObject followerToFollowed = new FollowerObject();
            followerToFollowed.setFollowerId(currentUserId);
            followerToFollowed.setFollowedId(followedUserId);

            AwsClientManager.getInstance().getDynamoDbMapper().delete(followerToFollowed, CommonUtils.getFollowersConfig());
            CognitoJWTParser.sendFollowChangedBroadcast(followedUserId, false);
        } catch (AmazonClientException ace) {
            ErrorReporter.logException(ace);
        }
    }
}
