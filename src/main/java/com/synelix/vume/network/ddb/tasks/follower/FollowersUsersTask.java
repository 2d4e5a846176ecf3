/*
 * Loads the User objects on one side of a user's follow graph: search type 1 gives that user's
 * followers, and type 2 gives the users they follow. It first asks a lambda for the id list. When
 * that call fails, it queries the follower table directly, and then resolves the ids to users in
 * one lookup. All errors are logged and end in an empty list.
 */
package com.synelix.vume.network.ddb.tasks.follower;

import android.util.Pair;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.binder.LambdaGsonBinder;
import com.synelix.vume.network.ddb.records.FollowerObject;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.LambdaFollowListInterface;
import com.synelix.vume.network.lambdas.requests.LambdaFollowListRequest;
import com.synelix.vume.network.lambdas.responses.FollowListResponse;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * method 1: invoke lambda
 * method 2: query everything from ddb
 */
public class FollowersUsersTask extends BaseAsyncTaskLoader<List<User>> {

    private String mUserId;
    /**
     * 1 selects followers and 2 selects followings. Any other value yields no ids on either path.
     */
    private int mFollowersSearchType;

    private LambdaFollowListRequest mFollowListRequest;

    public FollowersUsersTask(String userId, int followersSearchType) {
        mUserId = userId;
        mFollowersSearchType = followersSearchType;
        // Built once here, so every load of this loader sends the same request.
        mFollowListRequest = new LambdaFollowListRequest(mUserId, mFollowersSearchType);
    }

    /**
     * The Boolean tells the caller whether the lambda answered. It is false when the call throws
     * or when the search type is neither 1 nor 2, and in both cases the DynamoDB fallback runs.
     */
    private Pair<Boolean, List<String>> getUserIdsWithLambda() {
        try {
            LambdaFollowListInterface getFollowListInterface = VuMeLambdaInvokerFactory.build(LambdaFollowListInterface.class,
                    LambdaGsonBinder.getInstance());

            FollowListResponse resp = getFollowListInterface.getFollowList(mFollowListRequest);

            if (mFollowersSearchType == 1) {
                return new Pair<>(true, resp.getFollowers());
            } else if (mFollowersSearchType == 2) {
                return new Pair<>(true, resp.getFollowing());
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return new Pair<>(false, null);
    }

    @Override
    public List<User> loadInBackground() {
        try {
            Pair<Boolean, List<String>> lambdaResult = getUserIdsWithLambda();
            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();

            List<String> followingIdsList = new ArrayList<>();
            if (lambdaResult.first) {
                // A true result carrying a null list makes addAll throw. The catch below then
                // turns that into an empty result.
                followingIdsList.addAll(lambdaResult.second);
            } else {
                DynamoDBQueryExpression<FollowerObject> queryExpression = null;
                FollowerObject followerObj = new FollowerObject();
                // The first query keys the base table by follower id, giving the rows where
                // mUserId follows someone.
                followerObj.setFollowerId(mUserId);

                queryExpression = new DynamoDBQueryExpression<FollowerObject>();
                queryExpression.setHashKeyValues(followerObj);

                PaginatedList<FollowerObject> followingsList = dynamoDBMapper.query(FollowerObject.class, queryExpression, CommonUtils.getFollowersConfig());


                FollowerObject followedKey = new FollowerObject();
                queryExpression = new DynamoDBQueryExpression<FollowerObject>();
                followedKey.setFollowedId(mUserId);
                // The second query uses the index keyed by followedId, giving the rows where
                // someone follows mUserId. DynamoDB global secondary indexes do not allow
                // consistent reads, so the next lines must keep it false.
                queryExpression.withIndexName("followedId-followerId-index");
                queryExpression.setHashKeyValues(followedKey);
                queryExpression.setConsistentRead(false);

                PaginatedList<FollowerObject> followersList = dynamoDBMapper.query(FollowerObject.class, queryExpression, CommonUtils.getFollowersConfig());

                // Both queries run, but only the list matching the search type is read. Type 1
                // takes each row's follower and type 2 takes each row's followed user.
                if (mFollowersSearchType == 1) {
                    for (FollowerObject object : followersList) {
                        followingIdsList.add(object.getFollowerId());
                    }
                } else if (mFollowersSearchType == 2) {
                    for (FollowerObject object : followingsList) {
                        followingIdsList.add(object.getFollowedId());
                    }
                }
            }


            Map<String, User> usersMap = UsersDataRetriever.getUsersByIds(followingIdsList);
            // A null map from the retriever is treated as no users.
            if (usersMap == null) {
                return new ArrayList<>();
            }
            List<User> usersList = new ArrayList<>(usersMap.values());

            return usersList;

        } catch (Exception e) {
            Timber.e(e);
        }
        return new ArrayList<>();
    }
}
