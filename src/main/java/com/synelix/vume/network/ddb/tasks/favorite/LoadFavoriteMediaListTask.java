/*
 * Loads the list of media a user has favorited and drops non-public items unless that user is the
 * current session user. invokeLambdaFunction first asks a Lambda endpoint for the list. If the
 * call throws or returns no media list, it falls back to the favorite tables: it collects the
 * favorited media ids from the video and photo tables, then batch-loads the matching content rows
 * and maps each row to Media. Both paths go through the same validateMedia filter. getCacheKey
 * gives the LambdaCachedLoader base a key built from the loader id and the user id.
 */
package com.synelix.vume.network.ddb.tasks.favorite;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.KeyPair;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.binder.LambdaGsonBinder;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.ddb.records.DDBPhotoFavoriteObject;
import com.synelix.vume.network.ddb.records.DDBVideoFavoriteObject;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.LambdaFavoriteListInterface;
import com.synelix.vume.network.lambdas.requests.LambdaFavoriteListRequest;
import com.synelix.vume.network.lambdas.responses.LambdaFavoriteListResponse;
import com.synelix.vume.network.lambdas.tasks.LambdaCachedLoader;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadFavoriteMediaListTask extends LambdaCachedLoader<List<Media>> {

    public static final String EXTRA_USER_IDENTITY_ID = "user_identity_id";

    private String mUserId;
    /**
     * Read once from the session at construction; validateMedia compares it with mUserId.
     */
    private String mCurrentUserId;

    /**
     * Stores whose favorites to load next to the session identity, because the visibility rule
     * needs both.
     */
    public LoadFavoriteMediaListTask(String identityId) {
        mUserId = identityId;
        mCurrentUserId = SessionManager.getInstance().getIdentityId();
    }

    /**
     * Packs the identity id under EXTRA_USER_IDENTITY_ID for callers that use loader arguments;
     * the constructor itself takes the id directly.
     */
    public static Bundle createArguments(String identityId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_USER_IDENTITY_ID, identityId);
        return args;
    }

    /**
     * Gathers the media ids from both favorite tables and then batch-loads each kind, putting
     * videos first and photos after them. The batch load is skipped for any kind that has no ids.
     * Each helper catches its own errors, so a failure in one kind still leaves the other kind's
     * results in the list.
     */
    private List<Media> getFavoriteMediaList(@NonNull String identityId) {
        List<Media> medias = new ArrayList<>();
        try {
            List<String> videoMediaIds = new ArrayList<>();
            List<String> photoMediaIds = new ArrayList<>();
            List<DDBVideoFavoriteObject> videoFavoriteObjects = getVideoFavoriteObjects(identityId);
            for (DDBVideoFavoriteObject videoFavoriteObject : videoFavoriteObjects) {
                videoMediaIds.add(videoFavoriteObject.getMediaId());
            }
            List<DDBPhotoFavoriteObject> photoFavoriteObjects = getPhotoFavoriteObjects(identityId);
            for (DDBPhotoFavoriteObject photoFavoriteObject : photoFavoriteObjects) {
                photoMediaIds.add(photoFavoriteObject.getMediaId());
            }
            if (!videoMediaIds.isEmpty()) {
                List<Media> videoFavorites = loadVideosById(videoMediaIds);
                medias.addAll(videoFavorites);
            }
            if (!photoMediaIds.isEmpty()) {
                List<Media> photoFavorites = loadPhotosById(photoMediaIds);
                medias.addAll(photoFavorites);
            }
        } catch (Exception e) {
            Logger.error(e, "loading favorite media list error");
        }
        return medias;
    }

    /**
     * Wraps each media id as a KeyPair with only a hash key, keeping the input order. Duplicate
     * ids become separate pairs.
     */
    @NonNull
    private static List<KeyPair> getKeyPairs(List<String> mediaIds) {
        List<KeyPair> keyPairs = new ArrayList<>(mediaIds.size());
        for (String mediaId : mediaIds) {
            KeyPair pair = new KeyPair();
            pair.withHashKey(mediaId);
            keyPairs.add(pair);
        }
        return keyPairs;
    }

    /**
     * Queries every photo favorite record whose hash key is the given identity id, using
     * eventually consistent reads. Calling size() on the paginated result makes the mapper fetch
     * every page before the copy into a plain list. Any error returns an empty immutable list,
     * which looks the same as having no favorites.
     */
    public static List<DDBPhotoFavoriteObject> getPhotoFavoriteObjects(@NonNull String identityId) {
        try {
            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
            DDBPhotoFavoriteObject photoFavoriteObject = new DDBPhotoFavoriteObject();
            photoFavoriteObject.setIdentityId(identityId);

            DynamoDBQueryExpression<DDBPhotoFavoriteObject> queryExpression = new DynamoDBQueryExpression<>();
            queryExpression.withHashKeyValues(photoFavoriteObject);
            queryExpression.withConsistentRead(false);
            PaginatedList<DDBPhotoFavoriteObject> result = dynamoDBMapper.query(DDBPhotoFavoriteObject.class,
                    queryExpression, CommonUtils.getPhotoFavoritesConfig());
            List<DDBPhotoFavoriteObject> favorites = new ArrayList<>(result.size());
            favorites.addAll(result);
            return favorites;
        } catch (Exception e) {
            Logger.error(e, "loading photo favorite objects error");
        }
        return Collections.emptyList();
    }

    /**
     * Video counterpart of getPhotoFavoriteObjects; it queries the video favorite records with the
     * general favorites config.
     */
    public static List<DDBVideoFavoriteObject> getVideoFavoriteObjects(@NonNull String identityId) {
        try {
            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
            DDBVideoFavoriteObject videoFavoriteObject = new DDBVideoFavoriteObject();
            videoFavoriteObject.setIdentityId(identityId);

            DynamoDBQueryExpression<DDBVideoFavoriteObject> queryExpression = new DynamoDBQueryExpression<>();
            queryExpression.withHashKeyValues(videoFavoriteObject);
            queryExpression.withConsistentRead(false);
            PaginatedList<DDBVideoFavoriteObject> result = dynamoDBMapper.query(DDBVideoFavoriteObject.class,
                    queryExpression, CommonUtils.getFavoritesConfig());
            List<DDBVideoFavoriteObject> favorites = new ArrayList<>(result.size());
            favorites.addAll(result);
            return favorites;
        } catch (Exception e) {
            Logger.error(e, "loading video favorite objects error");
        }
        return Collections.emptyList();
    }

    /**
     * Batch-loads photo rows for the ids with the content config for type 1 and keeps the rows
     * that pass validateMedia. Results are read under the table name prod_photos, and a missing
     * entry returns an empty list. The order follows the batch response, not the id list.
     */
    private List<Media> loadPhotosById(List<String> mediaIds) {
        List<Media> photoMediaList = new ArrayList<>();

        try {
            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
            Map<Class<?>, List<KeyPair>> keySet = new HashMap<>();
            keySet.put(DDBPhoto.class, getKeyPairs(mediaIds));
            Map<String, List<Object>> results = dynamoDBMapper.batchLoad(keySet, CommonUtils.getContentConfig(1));
            List<Object> objects = results.get("prod_photos");
            if (objects == null) {
                return photoMediaList;
            }

            // The instanceof check skips any entry that is not a DDBPhoto instead of failing on
            // the cast.
            for (Object object : objects) {
                if (object instanceof DDBPhoto) {
                    DDBPhoto ddbPhoto = (DDBPhoto) object;
                    Media photoMedia = MediaMapper.photoFromDDB(ddbPhoto);
                    Media validatedMedia = validateMedia(photoMedia);
                    if (validatedMedia != null) {
                        photoMediaList.add(validatedMedia);
                    }
                }
            }

        } catch (Exception e) {
            Logger.error(e, "loading media list error");
        }
        return photoMediaList;
    }

    /**
     * Video counterpart of loadPhotosById; it uses the content config for type 0 and reads its
     * results under prod_videos.
     */
    private List<Media> loadVideosById(List<String> mediaIds) {
        List<Media> videoMediaList = new ArrayList<>();
        try {
            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
            Map<Class<?>, List<KeyPair>> keySet = new HashMap<>();
            keySet.put(DDBVideo.class, getKeyPairs(mediaIds));
            Map<String, List<Object>> results = dynamoDBMapper.batchLoad(keySet, CommonUtils.getContentConfig(0));
            List<Object> objects = results.get("prod_videos");
            if (objects == null) {
                return videoMediaList;
            }

            for (Object object : objects) {
                if (object instanceof DDBVideo) {
                    DDBVideo ddbVideo = (DDBVideo) object;
                    Media videoMedia = MediaMapper.videoFromDDB(ddbVideo);
                    Media validatedMedia = validateMedia(videoMedia);
                    if (validatedMedia != null) {
                        videoMediaList.add(validatedMedia);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e, "loading media list error");
        }
        return videoMediaList;
    }

    // Non-public media is only shown when viewing one's own favorites.
    @Nullable
    private Media validateMedia(Media media) {
        // Example: when user B views user A's list, a private item of A's is dropped. When A views
        // the same list, the item is kept.
        if ((mCurrentUserId.equals(mUserId))
                || (media.isPublic())) {
            return media;
        }
        return null;
    }

    /**
     * Concatenates the loader id and the user id, so different users never share a cache entry.
     * For id 3 and user abc the key is 3abc.
     */
    @Override
    public String getCacheKey() {
        return getId() + mUserId;
    }

    @Override
    public List<Media> invokeLambdaFunction() throws Exception {
        try {
            LambdaFavoriteListRequest request = new LambdaFavoriteListRequest(mUserId);
            // Builds a proxy for the favorite list Lambda that uses the shared Gson binder for the
            // request and the response.
            LambdaFavoriteListInterface proxy = VuMeLambdaInvokerFactory.build(LambdaFavoriteListInterface.class, LambdaGsonBinder.getInstance());
            LambdaFavoriteListResponse response = proxy.getFavoriteList(request);

            // A null response or a null media list falls through to the table fallback, but an
            // empty list is returned as it is, without querying the tables.
            if (response != null && response.getMedias() != null) {
                List<Media> medias = response.getMedias();
                List<Media> result = new ArrayList<>();
                for (Media media : medias) {
                    Media validatedMedia = validateMedia(media);
                    if (validatedMedia != null) {
                        result.add(validatedMedia);
                    }
                }
                return result;
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // Fall back to querying the favorite tables directly.
        try {
            // getFavoriteMediaList catches its own errors, so the empty-list branch below runs
            // only for an exception thrown outside that try.
            return getFavoriteMediaList(mUserId);
        } catch (Exception e) {
            Logger.error(e);
            return Collections.emptyList();
        }
    }
}
