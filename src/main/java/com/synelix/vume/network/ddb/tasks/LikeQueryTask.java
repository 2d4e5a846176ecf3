/*
 * Refreshes the logged-in user's liked photos and videos from DynamoDB and hands them to
 * LikeController as the stored like lists. loadInBackground queries the like table once per media
 * type, keyed by the session identity ID. It collects the media IDs of the matching rows and
 * replaces the local likes for photos (type 1) and videos (type 0). Any exception is logged, and
 * the loader still returns a list rather than null.
 */
package com.synelix.vume.network.ddb.tasks;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.synelix.vume.media.management.LikeController;
import com.synelix.vume.network.ddb.records.LikeObject;
import com.synelix.vume.network.ddb.records.PhotoLikeObject;
import com.synelix.vume.network.ddb.records.VideoLikeObject;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class LikeQueryTask extends BaseAsyncTaskLoader<List<String>> {

    /**
     * Queries by hash key only: the identity ID set on a type-specific like record becomes the
     * key. The mapped class and the table config are both chosen from the same mediaType, so they
     * must agree. Returns the media ID of each matching row in query order, or an empty list when
     * the user has no likes.
     */
    private List<String> queryLikeTableForLoggedInUser(DynamoDBMapper dynamoDBMapper, int mediaType, String userIdentityId) throws Exception {
        LikeObject likeObject;
        // media type 1 is a photo, anything else a video
        if (mediaType == 1) {
            likeObject = new PhotoLikeObject();
        } else {
            likeObject = new VideoLikeObject();
        }
        likeObject.setIdentityId(userIdentityId);
        Class clazz = LikeObject.getClassName(mediaType);
        DynamoDBQueryExpression<Object> paginatedQueryList = new DynamoDBQueryExpression<>();
        paginatedQueryList.setHashKeyValues(likeObject);
        paginatedQueryList.setConsistentRead(false);
        // The paginated result can fetch further pages lazily as size() and get() walk it, so
        // network calls can also happen inside the loop below.
        PaginatedList<Object> likeObjects = dynamoDBMapper.query(clazz, paginatedQueryList, CommonUtils.getLikesConfig(mediaType));
        List<String> listToReturn = new ArrayList<>();
        for (int i = 0; i < likeObjects.size(); i++) {
            listToReturn.add(((LikeObject) likeObjects.get(i)).getMediaId());
        }
        return listToReturn;
    }

    @Override
    public List<String> loadInBackground() {
        DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
        List<String> mediaIds = null;
        try {
            mediaIds = new ArrayList<>();
            String userIdentityId = SessionManager.getInstance().getIdentityId();
            // Both queries finish before either replaceLikes call, so an exception in the video
            // query leaves the local photo likes untouched too.
            List<String> photoList = queryLikeTableForLoggedInUser(dynamoDBMapper, 1, userIdentityId);
            List<String> videoList = queryLikeTableForLoggedInUser(dynamoDBMapper, 0, userIdentityId);
            LikeController.replaceLikes(1, userIdentityId, photoList);
            LikeController.replaceLikes(0, userIdentityId, videoList);
        } catch (Exception except) {
            Timber.e(except);
        }
        return mediaIds;
    }

}
