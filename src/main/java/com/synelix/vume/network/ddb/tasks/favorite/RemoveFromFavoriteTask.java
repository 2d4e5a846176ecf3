/*
 * Removes the session user's favorite for a media. It first looks up the existing record through
 * QueryMediaFavoritesTask.getFavorite, then converts the returned attachment back into a video or
 * photo favorite record and deletes it from the matching table. The media's favorite flag is
 * cleared only when the delete returned. If no record was found, the lookup failed or the delete
 * threw, the media comes back with its flag unchanged.
 */
package com.synelix.vume.network.ddb.tasks.favorite;

import android.os.Bundle;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.synelix.vume.chat4.ChatAttachment;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.records.DDBPhotoFavoriteObject;
import com.synelix.vume.network.ddb.records.DDBVideoFavoriteObject;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import logging.core.Logger;

public class RemoveFromFavoriteTask extends BaseFavoriteTask {
    public RemoveFromFavoriteTask(Bundle extras) {
        super(extras);
    }

    /**
     * Returns false for a null attachment, which means no favorite was found, and also for any
     * conversion or delete error. It returns true once the delete call returns.
     */
    public static boolean removePhoto(ChatAttachment attachment) {
        if (attachment != null) {
            try {
                // CognitoJWTParser.toPhotoFavoriteObject rebuilds the photo favorite record from
                // the attachment's fields, and the mapper then deletes that record with the photo
                // favorites config.
                DDBPhotoFavoriteObject photoFavoriteObjectResult = CognitoJWTParser.toPhotoFavoriteObject(attachment);
                DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
                dynamoDBMapper.delete(photoFavoriteObjectResult, CommonUtils.getPhotoFavoritesConfig());
                Logger.info("removed photo from favorite: mediaId = %s; favoriteObjectId = %s",
                        attachment.getSubtitle(), photoFavoriteObjectResult.getIdentityId());
                return true;
            } catch (Exception e) {
                Logger.error(e, "Removing photo from favorite error!");
            }
        }
        return false;
    }

    /**
     * Video counterpart of removePhoto; it deletes with the general favorites config.
     */
    public static boolean removeVideo(ChatAttachment attachment) {
        if (attachment != null) {
            try {
                DDBVideoFavoriteObject videoFavoriteObjectResult = CognitoJWTParser.toVideoFavoriteObject(attachment);
                DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
                dynamoDBMapper.delete(videoFavoriteObjectResult, CommonUtils.getFavoritesConfig());
                Logger.info("removed video from favorite: mediaId = %s; favoriteObjectId = %s",
                        attachment.getSubtitle(), videoFavoriteObjectResult.getIdentityId());
                return true;
            } catch (Exception e) {
                Logger.error(e, "Removing video from favorite error!");
            }
        }
        return false;
    }

    @Override
    public Media loadInBackground() {
        try {
            DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
            // The lookup must run first because the delete needs the record it returns. A null
            // result makes either remove call return false.
            ChatAttachment favorite = QueryMediaFavoritesTask.getFavorite(dynamoDBMapper, mMedia);

            // Type 0 is video and anything else is photo, the same split used when the favorite
            // was added and looked up.
            if (mMedia.getMediaType() == 0) {
                if (removeVideo(favorite)) {
                    mMedia.setAddedToFavorite(false);
                }
            } else {
                if (removePhoto(favorite)) {
                    mMedia.setAddedToFavorite(false);
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        return mMedia;
    }
}
