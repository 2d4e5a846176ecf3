/*
 * Likes or unlikes one photo or video for the logged-in user, reading what to do from a Bundle.
 * loadInBackground writes or deletes the like rows in DynamoDB and mirrors the change in
 * LikeController. On a like, it also notifies the media owner through ActivityPublisher. It then
 * moves the media's like count and the session user's likes count by one in the same direction,
 * never below zero, and returns the changed Media. Any exception yields null.
 */
package com.synelix.vume.network.ddb.tasks;

import android.os.Bundle;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ConditionalCheckFailedException;
import com.synelix.vume.chat2.ActivityPublisher;
import com.synelix.vume.media.management.LikeController;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.LikeObject;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import timber.log.Timber;

import java.util.Collections;
import java.util.Map;

public class LikeTask extends BaseAsyncTaskLoader<Media> {

    public final static String BUNDLE_MEDIA_KEY = "media_that_i_like";
    public final static String BUNDLE_LIKE_IT_KEY = "do_i_like_it";
    public final static String BUNDLE_MEDIA_TYPE_KEY = "type_of_media_i_like";

    private boolean mAdd;

    private Media mMedia;

    private int mMediaType;

    private String mUserId;

    /**
     * A null bundle cancels the load instead of throwing. Otherwise the media type read from the
     * bundle decides which Parcelable class the stored media is cast to.
     */
    public LikeTask(Bundle bundle) {
        if (null == bundle) {
            cancelLoad();
        } else {
            mAdd = bundle.getBoolean(BUNDLE_LIKE_IT_KEY);
            mMediaType = bundle.getInt(BUNDLE_MEDIA_TYPE_KEY);
            // media type 0 is a video, anything else a photo
            if (mMediaType == 0) {
                mMedia = (Video) bundle.getParcelable(BUNDLE_MEDIA_KEY);
            } else {
                mMedia = (Photo) bundle.getParcelable(BUNDLE_MEDIA_KEY);
            }
        }
    }


    /**
     * Saves a new like row built from the user and media; the target table follows mMediaType
     * through the likes config. A ConditionalCheckFailedException from this save is treated in
     * loadInBackground as an existing like.
     */
    private boolean addToLikesTable(DynamoDBMapper dynamoDBMapper) {
        dynamoDBMapper.save(LikeObject.createRequest(mUserId, mMedia),
                CommonUtils.getLikesConfig(mMediaType));
        return true;
    }

    /**
     * Deletes every row the query finds for this user and media, so duplicate rows are removed as
     * well. Returns whether any row was found; zero rows is not an error.
     */
    private boolean deleteFromLikesTable(DynamoDBMapper dynamoDBMapper) throws Exception {
        DynamoDBMapperConfig config = CommonUtils.getLikesConfig(mMediaType);

        PaginatedQueryList<LikeObject> likeObjects = queryLikeTable(config, dynamoDBMapper);

        for (int x = 0; x < likeObjects.size(); x++) {
            dynamoDBMapper.delete(likeObjects.get(x), config);
        }

        return !likeObjects.isEmpty();
    }

    /**
     * Builds the hash key from the user's identity ID. It narrows the range key with BEGINS_WITH
     * on the media ID, on the attribute named videoId for type 0 and photoId otherwise. Because
     * this is a prefix match, any range value starting with that ID matches, such as "abc" for ID
     * "ab".
     */
    private PaginatedQueryList<LikeObject> queryLikeTable(DynamoDBMapperConfig config, DynamoDBMapper dynamoDBMapper) throws Exception {
        LikeObject likefromUI = LikeObject.createRequest(mUserId, mMedia);
        likefromUI.setIdentityId(mUserId);

        Condition rangeKeyCondition = new Condition();
        rangeKeyCondition.withComparisonOperator(ComparisonOperator.BEGINS_WITH.toString());
        AttributeValue attributeValue = new AttributeValue();
        attributeValue.withS(mMedia.getId());
        rangeKeyCondition.withAttributeValueList(new AttributeValue[]{attributeValue});

        String secondaryIndex = "";
        if (mMediaType == 0) {
            secondaryIndex = "videoId";
        } else {
            secondaryIndex = "photoId";
        }

        DynamoDBQueryExpression queryExpression = new DynamoDBQueryExpression();
        queryExpression.setHashKeyValues(likefromUI);
        queryExpression.withRangeKeyCondition(secondaryIndex, rangeKeyCondition);
        queryExpression.setConsistentRead(false);
        return dynamoDBMapper.query(LikeObject.getClassName(mMediaType), queryExpression, config);
    }

    @Override
    public void deliverResult(Media data) {
        super.deliverResult(data);
    }

    @Override
    public Media loadInBackground() {
        Media result = null;

        mUserId = SessionManager.getInstance().getIdentityId();
        try {
            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();

            // scale is the step applied to both counters below: +1 when adding, -1 when removing.
            final int scale = mAdd ? +1 : -1;

            if (mAdd) {
                addToLikesTable(dynamoDBMapper);
                // The local store is updated only after the remote write succeeds, because an
                // exception from the save skips this line.
                LikeController.saveLike(mMediaType, mMedia.getId(), mUserId);
                String photoUserId = mMedia.getIdentityId();
                // Looks up the media owner's profile so the like notification can be addressed to
                // them.
                Map<String, User> users = UsersDataRetriever.getUsersByIds(Collections.singletonList(photoUserId));
                ActivityPublisher.notifyLike(users, mMedia);
            } else {
                deleteFromLikesTable(dynamoDBMapper);
                LikeController.deleteLike(mMediaType, mUserId, mMedia.getId());
            }

            // inc/dec {Media}'s likeCount
            mMedia.setTotalLikesCount(incrementCount(mMedia.getTotalLikesCount(), scale));

            User user = SessionManager.getInstance().getUser();
            if (user != null) {
                // inc/dec self's likesCount
                user.setLikesCount(incrementCount(user.getLikesCount(), scale));
            }

            result = mMedia;
        } catch (ConditionalCheckFailedException conditionalCheckFailedException) {
            Timber.i("User has already liked this object. Row already exists");
        } catch (Exception except) {
            Timber.e(except);
        }

        return result;
    }

    /**
     * Adds scale and clamps at zero. For example, value 0 with scale -1 gives 0, and value 3 with
     * scale +1 gives 4.
     */
    private int incrementCount(int value, int scale) {
        value += scale;
        return value < 0 ? 0 : value;
    }
}
