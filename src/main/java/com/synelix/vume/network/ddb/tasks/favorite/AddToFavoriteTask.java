/*
 * Background loader that saves the media in its arguments as a favorite in DynamoDB, writing to
 * the video or the photo favorite table according to the media type, with an optional location
 * attached. Callers build the arguments with createArgs, which adds the location to the base media
 * bundle. loadInBackground saves the record, sets the media's favorite flag, and then passes the
 * media and the users looked up for its identity id to ActivityPublisher.notifyFavorite. Any
 * failure is logged and not rethrown, so the same media object comes back in every case.
 */
package com.synelix.vume.network.ddb.tasks.favorite;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.synelix.vume.chat2.ActivityPublisher;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.models.Location;
import com.synelix.vume.network.ddb.records.DDBPhotoFavoriteObject;
import com.synelix.vume.network.ddb.records.DDBVideoFavoriteObject;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import logging.core.Logger;

import java.util.Collections;

public class AddToFavoriteTask extends BaseFavoriteTask {
    private static final String EXTRA_LOCATION = "com.synelix.vume.network.ddb.tasks.favorite.AddToFavoriteTask.location";

    @Nullable
    private final Location mLocation;

    public AddToFavoriteTask(Bundle bundle) {
        super(bundle);
        mLocation = bundle.getParcelable(EXTRA_LOCATION);
    }

    /**
     * Builds a photo favorite record from the media and sets its location, which may be null. It
     * saves the record with the photo favorites config, and the log shows the media id next to the
     * record's identity id.
     */
    public static void addPhotoToFavorite(Media media, Location location) {
        DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();

        DDBPhotoFavoriteObject photoFavoriteObject = DDBPhotoFavoriteObject.createObject(media);
        photoFavoriteObject.setLocation(location);

        dynamoDBMapper.save(photoFavoriteObject, CommonUtils.getPhotoFavoritesConfig());

        Logger.info("add photo to favorite: mediaId = %s; favoriteObjectId = %s", media.getId(),
                photoFavoriteObject.getIdentityId());
    }

    /**
     * Same steps as addPhotoToFavorite for videos, except that it saves with the general favorites
     * config rather than the photo one.
     */
    public static void addVideoToFavorite(Media media, Location location) {
        DynamoDBMapper mapper = AwsClientManager.getInstance().getDynamoDbMapper();
        DDBVideoFavoriteObject videoFavoriteObject = DDBVideoFavoriteObject.createObject(media);
        videoFavoriteObject.setLocation(location);
        mapper.save(videoFavoriteObject, CommonUtils.getFavoritesConfig());
        Logger.info("add video to favorite: mediaId = %s; favoriteObjectId = %s", media.getId(),
                videoFavoriteObject.getIdentityId());
    }

    /**
     * Adds the location under its own key to the bundle from BaseFavoriteTask.createArgs. A null
     * location is stored as null, and the constructor then reads it back as null.
     */
    public static Bundle createArgs(@NonNull Media media, @Nullable Location location) {
        Bundle extras = BaseFavoriteTask.createArgs(media);
        extras.putParcelable(EXTRA_LOCATION, location);
        return extras;
    }

    @Override
    public Media loadInBackground() {
        try {
            // media type 0 is video, anything else is a photo
            if (mMedia.getMediaType() == 0) {
                addVideoToFavorite(mMedia, mLocation);
            } else {
                addPhotoToFavorite(mMedia, mLocation);
            }
            // The flag is set only after the save returns, so a save that throws leaves it
            // unchanged. If the notification below throws, the flag is already true even though
            // the error is logged.
            mMedia.setAddedToFavorite(true);
            ActivityPublisher.notifyFavorite(UsersDataRetriever.getUsersByIds(Collections.singletonList(mMedia.getIdentityId())), mMedia);
        } catch (Exception e) {
            Logger.error(e, "Add to favorite error");
        }
        return mMedia;
    }
}
