/*
 * Lists the profiles of users who liked one media item, marking which of them the logged-in user
 * follows. loadInBackground first gathers the followed identity IDs, then queries the likes index
 * for the media's ID. It batch-loads a profile for each liker's identity ID, converts each one to
 * a User, and sets its follow flag by set membership. A failure in the follow lookup only leaves
 * that set empty. A failure later returns whatever users were collected so far, possibly none.
 */
package com.synelix.vume.network.ddb.tasks;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.KeyPair;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.DDBUser;
import com.synelix.vume.network.ddb.records.FollowerObject;
import com.synelix.vume.network.ddb.records.LikeObject;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LoadLikedUsersTask extends BaseAsyncTaskLoader<List<User>> {

    private final Media mMedia;

    public LoadLikedUsersTask(@NonNull Media media) {
        mMedia = media;
    }

    /**
     * Collects the followed ID of each row whose follower is the current user, that is, the people
     * that user follows. Returns an empty set when no identity ID is stored or the query throws.
     * The TreeSet keeps the IDs ordered and free of duplicates.
     */
    private Set<String> getCurrentUserFollowers() {
        Set<String> followers = new TreeSet<>();
        try {
            String myId = SessionManager.getInstance().getIdentityId();
            if (!TextUtils.isEmpty(myId)) {
                PaginatedList<FollowerObject> everyoneIfollow = getFollowersByUserId(myId);
                for (FollowerObject aFollowee : everyoneIfollow) {
                    followers.add(aFollowee.getFollowedId());
                }
            }
        } catch (Exception exc) {
            Timber.e(exc, "getCurrentUserFollowers()");
        }
        return followers;
    }

    /**
     * Queries the follow table by hash key with a consistent read, so follows just written are
     * seen. Each returned row has the given ID as its follower.
     */
    private PaginatedList<FollowerObject> getFollowersByUserId(@NonNull String myId) {
        DynamoDBMapperConfig config = CommonUtils.getFollowersConfig();
        FollowerObject followerObject = new FollowerObject();
        followerObject.setFollowerId(myId);
        DynamoDBQueryExpression<FollowerObject> queryExpression = new DynamoDBQueryExpression<>();
        queryExpression.setHashKeyValues(followerObject);
        queryExpression.setConsistentRead(true);
        DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
        return dynamoDBMapper.query(FollowerObject.class, queryExpression, config);
    }

    /**
     * Queries the media-type-specific index by media ID, with consistent read off, returning one
     * like row per liker. The class, index name and table config are all derived from the same
     * media type.
     */
    private PaginatedList<LikeObject> loadLikesList(DynamoDBMapper dynamoDBMapper) {
        int mediaType = mMedia.getMediaType();
        DynamoDBQueryExpression<LikeObject> queryExpression = new DynamoDBQueryExpression<>();
        queryExpression.withIndexName(LikeObject.getIndexName(mediaType));
        queryExpression.withConsistentRead(false);
        LikeObject likeObject = LikeObject.getLikeObject(mediaType);
        likeObject.setMediaId(mMedia.getId());
        queryExpression.withHashKeyValues(likeObject);
        Class clazz = LikeObject.getClassName(mediaType);
        return dynamoDBMapper.query(clazz, queryExpression, CommonUtils.getLikesConfig(mMedia.getMediaType()));
    }

    @Override
    public List<User> loadInBackground() {
        List<User> result = new ArrayList<>();

        Set<String> followers = getCurrentUserFollowers();

        DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();

        try {
            // get list of likes
            PaginatedList<LikeObject> likeObjects = loadLikesList(dynamoDBMapper);
            Map<Class<?>, List<KeyPair>> usersMap = new HashMap<>();
            List<KeyPair> list = new ArrayList<>();
            for (LikeObject likeObject : likeObjects) {
                // Only the hash key is set, so each profile is looked up by identity ID alone.
                KeyPair keyPair = new KeyPair();
                keyPair.withHashKey(likeObject.getIdentityId());
                list.add(keyPair);
            }
            usersMap.put(DDBUser.class, list);

            // get users by list identity IDs
            Map<String, List<Object>> listMap = dynamoDBMapper.batchLoad(usersMap, CommonUtils.getProfilesConfig());
            // batchLoad groups its results by table name, and only the entry under this name is
            // read. If no entry has that name, an empty list is returned.
            List<Object> likedUsersObjects = listMap.get("prod_profiles");
            if (likedUsersObjects == null) {
                return result;
            }

            for (Object userAsObject : likedUsersObjects) {
                // Objects of any other class in that entry are skipped.
                if (userAsObject instanceof DDBUser) {
                    DDBUser user = (DDBUser) userAsObject;

                    User user1 = CognitoJWTParser.toUser(user);
                    // Membership in the followed set decides the flag; for example, a liker whose
                    // identity ID the current user follows is flagged true.
                    user1.setIsInFollowList(followers.contains(user1.getIdentityId()));
                    result.add(user1);
                }
            }

        } catch (Exception except) {
            Timber.e(except, "loadInBackground()");
        }

        return result;
    }
}
