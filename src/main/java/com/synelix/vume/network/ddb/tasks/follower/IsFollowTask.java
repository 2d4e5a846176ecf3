/*
 * Checks whether the signed-in user follows a given user. It queries follower rows keyed by the
 * current identity id, with a range condition on followedId. It answers false when there is no
 * session user, when the query does not return exactly one row, or when an AWS SDK exception is
 * caught. Other runtime exceptions are not caught here.
 */
package com.synelix.vume.network.ddb.tasks.follower;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.FollowerObject;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import timber.log.Timber;

public class IsFollowTask extends BaseAsyncTaskLoader<Boolean> {

    private String mFollowedUserId;

    public IsFollowTask(String followedUserId) {
        mFollowedUserId = followedUserId;
    }

    @Override
    public Boolean loadInBackground() {
        User user = SessionManager.getInstance().getUser();
        // Without a session user there is no identity to query with, so it answers false before
        // any network call.
        if (user == null) {
            return false;
        }

        try {
            DynamoDBMapperConfig config = CommonUtils.getFollowersConfig();
            String currentUserId = SessionManager.getInstance().getIdentityId();
            FollowerObject followerObj = new FollowerObject();
            followerObj.setFollowerId(currentUserId);

            DynamoDBQueryExpression<FollowerObject> queryExpression = new DynamoDBQueryExpression<FollowerObject>();
            queryExpression.setHashKeyValues(followerObj);

            Condition rangeKeyCondition = new Condition();
            // BEGINS_WITH on the followedId range key matches rows whose followed id starts with
            // the given id.
            rangeKeyCondition.withComparisonOperator(ComparisonOperator.BEGINS_WITH.toString());
            AttributeValue attributeValue = new AttributeValue();
            attributeValue.withS(mFollowedUserId);
            rangeKeyCondition.withAttributeValueList(new AttributeValue[]{attributeValue});
            queryExpression.withRangeKeyCondition("followedId", rangeKeyCondition);

            queryExpression.setConsistentRead(false);

            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();

            PaginatedList<FollowerObject> queryList = dynamoDBMapper.query(FollowerObject.class, queryExpression, config);
            // Exactly one row gives true. For example, no matching row gives false, and so does
            // any count of two or more.
            if (queryList.size() == 1) {
                return true;
            } else {
                return false;
            }
        } catch (AmazonServiceException ase) {
            String serviceErrorMsg = "AmazonServiceException Error Message:    %s";
            Timber.e(serviceErrorMsg, ase.getMessage());
        } catch (AmazonClientException ace) {
            String clientErrorMsg = "Caught an AmazonClientException, which means the client encountered an internal error while trying to communicate with S3, such as not being able to access the network.";
            Timber.e(clientErrorMsg);
            Timber.e("Error Message: %s", ace.getMessage());
        }
        return false;
    }
}
