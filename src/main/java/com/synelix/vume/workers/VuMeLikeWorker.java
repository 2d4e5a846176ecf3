/*
 * Background WorkManager job that builds the list of users who liked one photo or video. It reads
 * the media from input data, loads the ids the session user follows, and queries the like table
 * for that media. It then resolves the liker ids to users, flags those already followed, sorts
 * them and stores them in SessionManager. Any exception makes the work fail.
 */
package com.synelix.vume.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.google.gson.Gson;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.FollowerObject;
import com.synelix.vume.network.ddb.records.LikeObject;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;
import com.newrelic.agent.android.instrumentation.Instrumented;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Instrumented
public class VuMeLikeWorker extends Worker {
    public VuMeLikeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns an empty set when there is no session identity. Otherwise it returns every followed
     * id from a strongly consistent query keyed by the session identity as follower.
     */
    private Set<String> loadFollowedIds() {
        //load followed list ids
        Set<String> followedIds = new HashSet<>();
        String identityId = SessionManager.getInstance().getIdentityId();
        if (!TextUtils.isEmpty(identityId)) {
            DynamoDBMapperConfig config = CommonUtils.getFollowersConfig();
            FollowerObject followerObject = new FollowerObject();
            followerObject.setFollowerId(identityId);
            DynamoDBQueryExpression<FollowerObject> queryExpression = new DynamoDBQueryExpression<>();
            queryExpression.setHashKeyValues(followerObject);
            queryExpression.setConsistentRead(true);
            List<FollowerObject> followerObjectList = AwsClientManager.getInstance().getDynamoDbMapper().query(FollowerObject.class, queryExpression, config);

            // Iterating the DynamoDBMapper result can load further pages from the network, so
            // failures can also occur here.
            for (FollowerObject item : followerObjectList) {
                followedIds.add(item.getFollowedId());
            }
        }
        return followedIds;
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        String mediaJson;
        Media media;
        // -1 marks a missing MediaType.
        int typeOfMedia = input.getInt("MediaType", -1);
        // Only type 1 is parsed as Photo; every other value, including -1, is parsed as Video.
        switch (typeOfMedia) {
            case 1:
                mediaJson = input.getString("Media");
                media = new Gson().fromJson(mediaJson, Photo.class);
                break;
            default:
                mediaJson = input.getString("Media");
                media = new Gson().fromJson(mediaJson, Video.class);
        }
        // Example: input without MediaType parses the JSON as Video but still fails here; a
        // missing Media string gives a null media from Gson and also fails.
        if (typeOfMedia == -1 || media == null) {
            Timber.e("Error during starting VuMeLikeService. MediaId must be not null");
        } else {
            try {
                Set<String> followedIds = loadFollowedIds();
                DynamoDBMapper dynamoDbMapper = AwsClientManager.getInstance().getDynamoDbMapper();
                // The like table, index and config come from the parsed media's own type, not from
                // the MediaType input.
                int mediaType = media.getMediaType();
                Class likeClass = LikeObject.getClassName(mediaType);
                String indexName = LikeObject.getIndexName(mediaType);
                DynamoDBMapperConfig config = CommonUtils.getLikesConfig(media.getMediaType());
                DynamoDBQueryExpression<LikeObject> queryExpression = new DynamoDBQueryExpression<>();
                queryExpression.withIndexName(indexName);
                // Likes are read with eventual consistency, unlike the followed ids query.
                queryExpression.withConsistentRead(false);
                LikeObject likeObject = LikeObject.getLikeObject(mediaType);
                likeObject.setMediaId(media.getId());
                queryExpression.withHashKeyValues(likeObject);
                PaginatedList<LikeObject> result = dynamoDbMapper.query(likeClass, queryExpression, config);
                //get List of usersIds
                List<String> usersIdList = new ArrayList<>();
                for (LikeObject item : result) {
                    usersIdList.add(item.getIdentityId());
                }
                //get Users from elastic cache
                Map<String, User> usersMap = UsersDataRetriever.getUsersFromElasticCacheByIds(usersIdList);
                List<User> usersList = new ArrayList<>(usersMap.values());
                //set "isInFollowList" flag
                for (User user : usersList) {
                    // Example: liker ids [a, b] with followed set {b} give a false flag to a and
                    // true to b.
                    user.setIsInFollowList(followedIds.contains(user.getIdentityId()));
                }
                //sort users
                Collections.sort(usersList, User.USER_COMPARATOR);
                //save in session
                // The result is stored under the followers session entry even though it holds
                // likers.
                SessionManager.getInstance().setFollowers(usersList);
                // Success is returned only after the list is stored in the session.
                return Result.success();
            } catch (Exception e) {
                // Any exception is logged with its message, and the work ends as failure below.
                Timber.e("LikeRunnable exception: = %s", e.getMessage());
            }
        }
        // Failure tells WorkManager not to retry this work; invalid input also ends here.
        return Result.failure();
    }
}
