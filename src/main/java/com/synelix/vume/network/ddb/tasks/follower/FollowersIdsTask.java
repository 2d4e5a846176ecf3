/*
 * Returns the ids in the followedId column of every row whose hash key is the current identity id,
 * read with strong consistency. Under the key layout the other follower tasks use, these are the
 * users the current user follows. Any exception is logged and the list built so far is returned,
 * so callers get an empty or partial list rather than an error.
 */
package com.synelix.vume.network.ddb.tasks.follower;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.network.ddb.records.FollowerObject;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class FollowersIdsTask extends BaseAsyncTaskLoader<List<String>> {

    @Override
    public List<String> loadInBackground() {
        List<String> followersIdList = new ArrayList<>();
        try {
            DynamoDBMapperConfig config = CommonUtils.getFollowersConfig();
            String currentUserId = SessionManager.getInstance().getIdentityId();
            // Only the hash key is set, so the query matches every row for this follower, whatever
            // its followedId.
            FollowerObject followerObj = new FollowerObject();
            followerObj.setFollowerId(currentUserId);

            DynamoDBQueryExpression<FollowerObject> queryExpression = new DynamoDBQueryExpression<FollowerObject>();
            queryExpression.setHashKeyValues(followerObj);
            queryExpression.setConsistentRead(true);

            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();

            // The PaginatedList fetches further pages as the loop walks it, so an error can occur
            // mid-loop after some ids were added.
            PaginatedList<FollowerObject> queryList = dynamoDBMapper.query(FollowerObject.class, queryExpression, config);
            for (FollowerObject object : queryList) {
                followersIdList.add(object.getFollowedId());
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return followersIdList;
    }
}
