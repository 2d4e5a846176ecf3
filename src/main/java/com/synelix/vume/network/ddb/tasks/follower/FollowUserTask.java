/*
 * Records that the signed-in user follows another user. followUser builds a follower row from the
 * current identity id and the followed id, stamps it with a UTC time, and saves it through the
 * shared DynamoDB mapper. It then notifies the activity publisher and sends the follow-changed
 * broadcast. The loader logs any exception, so a failure at any step skips every step after it.
 */
package com.synelix.vume.network.ddb.tasks.follower;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.chat2.ActivityPublisher;
import com.synelix.vume.network.ddb.records.FollowerObject;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FollowUserTask extends BaseAsyncTaskLoader<Void> {

    private String mFollowedUserId;

    public FollowUserTask(String followedUserId) {
        mFollowedUserId = followedUserId;
    }

    @Override
    public Void loadInBackground() {
        try {
            followUser(mFollowedUserId);
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Static, so it runs without a loader instance. Exceptions reach the caller, and a failed save
     * means neither the notification nor the broadcast is sent.
     */
    static void followUser(String followedUserId) {
        String currentUserId = SessionManager.getInstance().getIdentityId();
        FollowerObject followerToFollowed = new FollowerObject();
        followerToFollowed.setFollowerId(currentUserId);
        followerToFollowed.setFollowedId(followedUserId);

        // Locale.ENGLISH keeps the digits ASCII on any device locale, and the UTC zone makes the
        // stamp independent of the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String finaldate = sdf.format(new Date().getTime());
        followerToFollowed.setCreatedDate(finaldate);

        DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();

        dynamoDBMapper.save(followerToFollowed, CommonUtils.getFollowersConfig());
        // The followed user's data is looked up by id (a one-element list) and handed to the
        // publisher.
        ActivityPublisher.notifyFollow(UsersDataRetriever.getUsersByIds(Collections.singletonList(followedUserId)));
        CognitoJWTParser.sendFollowChangedBroadcast(followedUserId, true);
    }
}
