/*
 * Checks whether the signed-in user has favorited a given media. It queries the video or the photo
 * favorite table for the record keyed by the session identity and the media id. A found record is
 * repacked into a ChatAttachment whose fields RemoveFromFavoriteTask converts back into a record
 * in order to delete it. loadInBackground sets the media's favorite flag according to whether such
 * an attachment exists.
 */
package com.synelix.vume.network.ddb.tasks.favorite;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.synelix.vume.chat4.ChatAttachment;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.records.DDBPhotoFavoriteObject;
import com.synelix.vume.network.ddb.records.DDBVideoFavoriteObject;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import logging.core.Logger;

public class QueryMediaFavoritesTask extends BaseFavoriteTask {

    public QueryMediaFavoritesTask(Bundle extras) {
        super(extras);
    }

    /**
     * Picks the table by media type the same way AddToFavoriteTask does: 0 is video and anything
     * else is photo. A query exception is logged and returned as null, which is the same result as
     * no favorite, so callers then treat the media as not favorited.
     */
    @Nullable
    public static ChatAttachment getFavorite(DynamoDBMapper mapper, Media media) {
        ChatAttachment attachment;

        try {
            if (media.getMediaType() == 0) {
                attachment = getFavoriteVideoObject(mapper, media);
            } else {
                attachment = getFavoritePhotoObject(mapper, media);
            }
            return attachment;
        } catch (Exception e) {
            Logger.error(e, "updating favorite state error");
            return null;
        }
    }

    @Nullable
    public static ChatAttachment getFavoritePhotoObject(DynamoDBMapper dynamoDBMapper, Media media) {
        ChatAttachment attachment = null;

        // The hash key is the session user, not the media owner, so the lookup answers whether the
        // current user favorited the media.
        String identityId = SessionManager.getInstance().getIdentityId();

        DDBPhotoFavoriteObject photoFavoriteObject = new DDBPhotoFavoriteObject();
        photoFavoriteObject.setIdentityId(identityId);

        // An equality condition on the range key, matched against the media id; only the first
        // matching record is used below.
        Condition rangeKeyCondition = new Condition();
        rangeKeyCondition.withComparisonOperator(ComparisonOperator.EQ);
        AttributeValue attributeValue = new AttributeValue().withS(media.getId());
        rangeKeyCondition.withAttributeValueList(attributeValue);

        DynamoDBQueryExpression<DDBPhotoFavoriteObject> queryExpression = new DynamoDBQueryExpression<>();
        queryExpression.withHashKeyValues(photoFavoriteObject);
        queryExpression.withRangeKeyCondition("photoId", rangeKeyCondition);
        queryExpression.withConsistentRead(false);

        PaginatedList<DDBPhotoFavoriteObject> result = dynamoDBMapper.query(DDBPhotoFavoriteObject.class,
                queryExpression, CommonUtils.getPhotoFavoritesConfig());
        // Copies the first match into the attachment's generic slots. The subtitle holds the media
        // id, the caption the favorite's created date, the title the identity id, and the footer
        // the media's creation time. Count is 1 here and 0 in the video path, following the media
        // type values.
        if (!result.isEmpty() && result.get(0) != null) {
            DDBPhotoFavoriteObject photoFavoriteObjectResult = result.get(0);
            attachment = new ChatAttachment();
            attachment.setSubtitle(photoFavoriteObjectResult.getMediaId());
            attachment.setCaption(photoFavoriteObjectResult.getCreatedDate());
            attachment.setTitle(photoFavoriteObjectResult.getIdentityId());
            attachment.setLocation(photoFavoriteObjectResult.getLocation());
            attachment.setFooter(photoFavoriteObjectResult.getMediaCreatedAt());
            attachment.setCount(1);
        }
        return attachment;
    }

    /**
     * Same lookup as getFavoritePhotoObject, run against the video favorite table with the general
     * favorites config.
     */
    @Nullable
    public static ChatAttachment getFavoriteVideoObject(DynamoDBMapper dynamoDBMapper, Media media) {
        ChatAttachment attachment = null;

        String identityId = SessionManager.getInstance().getIdentityId();

        DDBVideoFavoriteObject videoFavoriteObject = new DDBVideoFavoriteObject();
        videoFavoriteObject.setIdentityId(identityId);

        Condition rangeKeyCondition = new Condition();
        rangeKeyCondition.withComparisonOperator(ComparisonOperator.EQ);
        AttributeValue attributeValue = new AttributeValue().withS(media.getId());
        rangeKeyCondition.withAttributeValueList(attributeValue);


        DynamoDBQueryExpression<DDBVideoFavoriteObject> queryExpression = new DynamoDBQueryExpression<>();
        queryExpression.withHashKeyValues(videoFavoriteObject);
        // On the video table the range key attribute is videoId; the photo table uses photoId.
        queryExpression.withRangeKeyCondition("videoId", rangeKeyCondition);
        queryExpression.withConsistentRead(false);
        PaginatedList<DDBVideoFavoriteObject> result = dynamoDBMapper.query(DDBVideoFavoriteObject.class,
                queryExpression, CommonUtils.getFavoritesConfig());

        if (!result.isEmpty() && result.get(0) != null) {
            DDBVideoFavoriteObject videoFavoriteObjectResult = result.get(0);
            attachment = new ChatAttachment();
            attachment.setSubtitle(videoFavoriteObjectResult.getMediaId());
            attachment.setCaption(videoFavoriteObjectResult.getCreatedDate());
            attachment.setTitle(videoFavoriteObjectResult.getIdentityId());
            attachment.setLocation(videoFavoriteObjectResult.getLocation());
            attachment.setFooter(videoFavoriteObjectResult.getMediaCreatedAt());
            attachment.setCount(0);
        }
        return attachment;
    }

    @Override
    public Media loadInBackground() {
        DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
        // The flag is true only when a favorite record was found. A failed query also leaves it
        // false.
        mMedia.setAddedToFavorite(getFavorite(dynamoDBMapper, mMedia) != null);
        return mMedia;
    }
}
