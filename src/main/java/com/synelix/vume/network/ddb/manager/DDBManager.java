/*
 * Reads and writes photo and video media records in DynamoDB, picking the table and mapper config
 * from the media type, where 1 is photo and 0 is video. Reads and deletes use DynamoDBMapper
 * queries on the id hash key. Edits build low-level UpdateItemRequests keyed on the id attribute
 * and send them through the shared DynamoDB client. Adding or removing a named group first reads
 * the current record, then sends a separate update only when membership must change. The signed-in
 * session supplies the identity id and user details stamped on new records and on the owner-only
 * group list. Except for record creation, exceptions from the AWS calls reach the caller.
 */
package com.synelix.vume.network.ddb.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ReturnValue;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.google.gson.Gson;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.models.DDBMedia;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.ErrorReporter;

import timber.log.Timber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and keep no state; they fetch the client, mapper and session identity
 * from AwsClientManager and SessionManager when called rather than caching them.
 */
public class DDBManager {

    /**
     * Adds the named group to the record's groups list unless it is already there;
     * updatePrivateGroup does the read-then-write.
     */
    public static void addPrivateGroup(int mediaType, @NonNull String mediaId, @NonNull String privateGroupName) {
        updatePrivateGroup(mediaType, mediaId, privateGroupName, true);
    }

    /**
     * Builds a one-element list attribute holding the current session's identity id, used to make
     * the owner the only group.
     */
    private static AttributeValue createGroupAttributeValue() {
        String cogIdentityId = SessionManager.getInstance().getIdentityId();
        AttributeValue attributeValue = new AttributeValue();

        AttributeValue newGroup = new AttributeValue(cogIdentityId);
        attributeValue.withL(newGroup);
        return attributeValue;
    }

    /**
     * Stamps the session user's avatar name, the current timestamp as a double, and the identity
     * id onto the given record, then saves it with the config for its media type. Any exception,
     * including one from a null session user, is logged and turned into false rather than thrown.
     */
    public static boolean createMediaRecordInDDB(DDBMedia media) {
        try {
            // The JSON is logged before the session fields are set, so it shows the record as it
            // was passed in.
            Timber.i("Saving new media: %s, \n%s", media.getId(), new Gson().toJson(media));
            User user = SessionManager.getInstance().getUser();
            media.setAvatarName(user.getAvatarName());
            media.setDateIngested((double) KeyboardUtils.getCurrentTimestamp());
            media.setIdentityId(user.getIdentityId());
            AwsClientManager.getInstance().getDynamoDbMapper().save(media, CommonUtils.getContentConfig(media.getMediaType()));
            return true;
        } catch (Exception e) {
            ErrorReporter.logException(e);
            return false;
        }
    }

    /**
     * Starts an update on the content table for the media type, keyed by the string attribute id;
     * callers add the actual changes before sending it.
     */
    private static UpdateItemRequest createUpdateMediaRequest(int mediaType, String id) {
        Map<String, AttributeValue> key = new HashMap<>();
        AttributeValue attributeValue = new AttributeValue();
        attributeValue.withS(id);
        key.put("id", attributeValue);
        UpdateItemRequest updateItemRequest = new UpdateItemRequest();
        updateItemRequest.withTableName(CommonUtils.getContentTableName(mediaType));
        updateItemRequest.withKey(key);
        return updateItemRequest;
    }

    /**
     * Dispatches on media type, 1 for photo and 0 for video; any other type deletes nothing and
     * returns false.
     */
    public static boolean deleteMediaRecordFromDDB(String id, int mediaType) {
        switch (mediaType) {
            case 1: // photo
                return deletePhotoRecordFromDDB(id);
            case 0: // video
                return deleteVideoRecordFromDDB(id);
        }
        return false;
    }

    /**
     * Looks the record up by id first and deletes only what it finds, so it returns true whether
     * or not a record existed.
     */
    public static boolean deletePhotoRecordFromDDB(String id) {
        Timber.d("Delete photo record in DDB %s", id);
        DynamoDBMapper mapper = AwsClientManager.getInstance().getDynamoDbMapper();
        DynamoDBMapperConfig config = CommonUtils.getContentConfig(1);
        DDBPhoto object = getDDBPhotoRecordFromDDB(id);
        if (object != null) {
            mapper.delete(object, config);
        }
        return true;
    }

    public static boolean deleteVideoRecordFromDDB(String id) {
        Timber.d("Delete video record in DDB %s", id);
        DynamoDBMapper mapper = AwsClientManager.getInstance().getDynamoDbMapper();
        DynamoDBMapperConfig config = CommonUtils.getContentConfig(0);
        DDBVideo object = getDDBVideoRecordFromDDB(id);
        if (object != null) {
            mapper.delete(object, config);
        }
        return true;
    }

    /**
     * Returns the raw DynamoDB model for a photo (1) or video (0); other types return null without
     * a query.
     */
    public static DDBMedia getDDBMediaRecordFromDDB(String id, int mediaType) {
        switch (mediaType) {
            case 1: // photo
                return getDDBPhotoRecordFromDDB(id);
            case 0: // video
                return getDDBVideoRecordFromDDB(id);
        }
        return null;
    }

    /**
     * Queries the photo table by hash key id with an eventually consistent read and returns the
     * first match, or null when there is none. A write made just before this call may not be
     * visible yet.
     */
    public static DDBPhoto getDDBPhotoRecordFromDDB(String id) {
        Timber.d("Retrieve photo record from DDB %s", id);
        DDBPhoto object = new DDBPhoto();
        object.setId(id);
        DynamoDBMapper mapper = AwsClientManager.getInstance().getDynamoDbMapper();
        DynamoDBMapperConfig config = CommonUtils.getContentConfig(1);
        DynamoDBQueryExpression<DDBPhoto> query = new DynamoDBQueryExpression<>();
        // The hash key is taken from the id set on this otherwise empty object.
        query.setHashKeyValues(object);
        query.setConsistentRead(false);
        PaginatedList<DDBPhoto> queryResult = mapper.query(DDBPhoto.class, query, config);

        if (queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }

    /**
     * Same lookup as the photo version, run against the video table with the config for type 0.
     */
    public static DDBVideo getDDBVideoRecordFromDDB(String id) {
        Timber.d("Retrieve video record from DDB %s", id);
        DDBVideo object = new DDBVideo();
        object.setId(id);
        DynamoDBMapper mapper = AwsClientManager.getInstance().getDynamoDbMapper();
        DynamoDBMapperConfig config = CommonUtils.getContentConfig(0);
        DynamoDBQueryExpression<DDBVideo> query = new DynamoDBQueryExpression<>();
        query.setHashKeyValues(object);
        query.setConsistentRead(false);
        PaginatedList<DDBVideo> queryResult = mapper.query(DDBVideo.class, query, config);

        if (queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }

    /**
     * Returns the app-level model that MediaMapper builds from the DynamoDB record; other media
     * types return null without a query.
     */
    public static Media getMediaRecordFromDDB(String id, int mediaType) {
        switch (mediaType) {
            case 1: // photo
                return getPhotoRecordFromDDB(id);
            case 0: // video
                return getVideoRecordFromDDB(id);
        }
        return null;
    }

    public static Photo getPhotoRecordFromDDB(String id) {
        return MediaMapper.photoFromDDB(getDDBPhotoRecordFromDDB(id));
    }

    public static Video getVideoRecordFromDDB(String id) {
        return MediaMapper.videoFromDDB(getDDBVideoRecordFromDDB(id));
    }

    /**
     * Adds one to totalViewsCount on the server in a single atomic update and returns the new
     * count, or null when the response carries no numeric value. ADD starts a missing number at
     * zero, so the first view returns 1, and a stored 41 returns 42.
     */
    public static Integer incrementViewsCount(String id, int mediaType) {
        Timber.i("Incrementing views count for: %s, type: %s", id, mediaType);
        Map<String, AttributeValue> key = new HashMap<>();
        AttributeValue attributeValue = new AttributeValue();
        attributeValue.withS(id);
        key.put("id", attributeValue);
        UpdateItemRequest updateItemRequest = new UpdateItemRequest();
        updateItemRequest.setTableName(CommonUtils.getContentTableName(mediaType));
        updateItemRequest.setKey(key);

        AttributeValue incremental = new AttributeValue();
        incremental.withN("1");
        updateItemRequest.addExpressionAttributeValuesEntry(":varIncrement", incremental);
        String updateExpression = "ADD totalViewsCount :varIncrement";
        updateItemRequest.setUpdateExpression(updateExpression);

        // UPDATED_NEW makes the response carry the changed attributes as they are after the
        // update, which is where the new count is read from.
        updateItemRequest.withReturnValues(ReturnValue.UPDATED_NEW);
        UpdateItemResult updateItemResult = AwsClientManager.getInstance().getDynamoDbClient().updateItem(updateItemRequest);

        Map<String, AttributeValue> attributeValues = updateItemResult.getAttributes();
        if (attributeValues != null) {
            AttributeValue viewCountAttributeValue = attributeValues.get("totalViewsCount");
            if (viewCountAttributeValue != null) {
                String viewCountString = viewCountAttributeValue.getN();
                // Integer.parseInt throws NumberFormatException on a value that is not an integer
                // or does not fit in an int.
                if (!TextUtils.isEmpty(viewCountString))
                    return Integer.parseInt(viewCountString);
            }
        }
        return null;
    }

    @SuppressLint("BinaryOperationInTimber")
    public static boolean isMediaRecordInDynamoDB(String id, int mediaType) {
        Timber.d("CheckMediaRecordExistInDynamoDB " + id);
        switch (mediaType) {
            case 1: // photo
                DDBPhoto photo = getDDBPhotoRecordFromDDB(id);
                return photo != null;
            case 0: // video
                DDBVideo video = getDDBVideoRecordFromDDB(id);
                return video != null;
            default:
                Timber.d("checkMediaIsInDynamoDB: No implementation for this mediatype %d", mediaType);
                return false;
        }
    }

    /**
     * Removes the named group from the record's groups list if it is present, and otherwise does
     * nothing.
     */
    public static void removePrivateGroup(int mediaType, @NonNull String mediaId, @NonNull String privateGroupName) {
        updatePrivateGroup(mediaType, mediaId, privateGroupName, false);
    }

    /**
     * Adds a legacy AttributeUpdates PUT that replaces the whole groups list with just the session
     * identity id.
     */
    private static void setGroupsOnlyMe(UpdateItemRequest updateItemRequest) {
        AttributeValueUpdate groupUpdate = new AttributeValueUpdate();
        groupUpdate.withValue(createGroupAttributeValue());
        groupUpdate.withAction(AttributeAction.PUT);
        updateItemRequest.addAttributeUpdatesEntry("groups", groupUpdate);
    }

    /**
     * Writes the description twice, once as given and once lower-cased with the default locale
     * into descriptionLowercase, so both attributes change in the same request.
     */
    private static void setNewDescription(UpdateItemRequest updateItemRequest, String description) {
        AttributeValueUpdate descriptionUpdate = new AttributeValueUpdate();
        AttributeValue updatedDescription = new AttributeValue();
        updatedDescription.withS(description);
        descriptionUpdate.withValue(updatedDescription);
        descriptionUpdate.withAction(AttributeAction.PUT);
        updateItemRequest.addAttributeUpdatesEntry("mediaDescription", descriptionUpdate);

        AttributeValueUpdate descriptionLowercaseUpdate = new AttributeValueUpdate();
        AttributeValue updatedLowercaseDescription = new AttributeValue();
        updatedLowercaseDescription.withS(description.toLowerCase());
        descriptionLowercaseUpdate.withValue(updatedLowercaseDescription);
        descriptionLowercaseUpdate.withAction(AttributeAction.PUT);
        updateItemRequest.addAttributeUpdatesEntry("descriptionLowercase", descriptionLowercaseUpdate);
    }

    /**
     * Queues a PUT that overwrites title with the given string.
     */
    private static void setNewTitle(UpdateItemRequest updateItemRequest, String title) {
        AttributeValueUpdate newTitleAttributeValueUpdate = new AttributeValueUpdate();
        AttributeValue updatedTitle = new AttributeValue();
        updatedTitle.withS(title);
        newTitleAttributeValueUpdate.withValue(updatedTitle);
        newTitleAttributeValueUpdate.withAction(AttributeAction.PUT);
        updateItemRequest.addAttributeUpdatesEntry("title", newTitleAttributeValueUpdate);
    }

    /**
     * Sets the update expression, replacing any expression already on the request, and makes the
     * write conditional on qbDialogId not existing yet. A dialog id is therefore stored only once;
     * a second call fails the condition and the SDK throws ConditionalCheckFailedException from
     * updateItem.
     */
    private static void setQbDialogId(UpdateItemRequest updateItemRequest, String qbDialogId) {
        AttributeValue qbDialogIdAttributeValue = new AttributeValue();
        qbDialogIdAttributeValue.withS(qbDialogId);
        updateItemRequest.addExpressionAttributeValuesEntry(":qbDialogId", qbDialogIdAttributeValue);
        String updateExpression = "set qbDialogId = :qbDialogId";
        updateItemRequest.setUpdateExpression(updateExpression);
        updateItemRequest.withConditionExpression("attribute_not_exists(qbDialogId)");
    }

    /**
     * Maps a privacy value to a groups change: 0 and 3 queue the owner-only PUT on the given
     * request, 1 removes the public group, 2 adds it, and other values change nothing. For 1 and 2
     * the change is sent at once as its own read and update, apart from the passed request.
     */
    private static void updateGroups(UpdateItemRequest updateItemRequest, int mediaType, @NonNull String mediaId, int mediaPrivacy) {
        switch (mediaPrivacy) {
            case 0:
            case 3:
                DDBManager.setGroupsOnlyMe(updateItemRequest);
                break;
            case 1:
                DDBManager.updatePrivateGroup(mediaType, mediaId, "public", false);
                break;
            case 2:
                DDBManager.updatePrivateGroup(mediaType, mediaId, "public", true);
                break;
        }
    }

    /**
     * Sends one update that sets both description attributes; exceptions from the client reach the
     * caller.
     */
    public static void updateMediaDescription(int mediaType, @NonNull String mediaId, String description) {
        Timber.i("Updating media description for %s to %s", mediaId, description);
        UpdateItemRequest updateItemRequest = createUpdateMediaRequest(mediaType, mediaId);
        setNewDescription(updateItemRequest, description);
        AwsClientManager.getInstance().getDynamoDbClient().updateItem(updateItemRequest);
    }

    public static void updateMediaPrivacy(int mediaType, @NonNull String mediaId, int privacy) {
        Timber.i("Updating media privacy for %s to %s", mediaId, privacy);

        // For 0 and 3 the groups list is first replaced with the owner alone; the public check
        // that follows then reads the record again.
        if (privacy == 3 || privacy == 0) {
            updateMediaPrivacyToOnlyMe(mediaType, mediaId);
        }

        // only privacy 2 keeps the media in the "public" group
        boolean publicFlag = privacy == 2;
        // The public update reads the record and writes only if public membership differs from
        // publicFlag, so repeating the same privacy sends no second write.
        updatePrivateGroup(mediaType, mediaId, "public", publicFlag);
    }

    /**
     * Overwrites groups through an update expression with a one-element list holding the session
     * identity id, dropping every other group, including public.
     */
    private static void updateMediaPrivacyToOnlyMe(int mediaType, @NonNull String mediaId) {
        // create a new request and update the values

        UpdateItemRequest updateItemRequest = createUpdateMediaRequest(mediaType, mediaId);
        Map<String, AttributeValue> valueMap = new HashMap<>();

        String cogIdentityId = SessionManager.getInstance().getIdentityId();
        AttributeValue attributeValue = new AttributeValue();
        AttributeValue newGroup = new AttributeValue(cogIdentityId);
        attributeValue.withL(newGroup);
        final String updateKey = ":pub";
        valueMap.put(updateKey, attributeValue);

        updateItemRequest.setExpressionAttributeValues(valueMap);
        String updateExpr = "SET groups =  :pub";
        updateItemRequest.withUpdateExpression(updateExpr);

        AwsClientManager.getInstance().getDynamoDbClient().updateItem(updateItemRequest);
    }

    /**
     * Stores the chat dialog id once per record; setQbDialogId holds the condition that rejects a
     * second write.
     */
    public static void updateMediaQbDialogId(int mediaType, @NonNull String mediaId, @NonNull String qbDialogId) {
        Timber.i("Updating media qbDialogId for %s to %s", mediaId, qbDialogId);
        UpdateItemRequest updateItemRequest = createUpdateMediaRequest(mediaType, mediaId);
        setQbDialogId(updateItemRequest, qbDialogId);
        AwsClientManager.getInstance().getDynamoDbClient().updateItem(updateItemRequest);
    }

    /**
     * Leaves the description untouched by passing null for it.
     */
    public static void updateMediaRecordInDDB(@NonNull String id, int mediaType, @Nullable String title, @Nullable Integer mediaPrivacy) {
        updateMediaRecordInDDB(id, mediaType, title, null, mediaPrivacy);
    }

    /**
     * Overwrites only the title with the given text, untrimmed, in a single update.
     */
    public static void updateMediaTitle(int mediaType, @NonNull String mediaId, @NonNull String mediaTitle) {
        Timber.i("Updating media title for %s to %s", mediaId, mediaTitle);
        UpdateItemRequest updateItemRequest = createUpdateMediaRequest(mediaType, mediaId);
        setNewTitle(updateItemRequest, mediaTitle);
        AwsClientManager.getInstance().getDynamoDbClient().updateItem(updateItemRequest);
    }

    /**
     * Reads the record and checks the group name for an exact match. It returns early, sending no
     * write, when membership already matches addToGroup or when the record does not exist.
     */
    private static void updatePrivateGroup(int mediaType, @NonNull String mediaId, @NonNull String privateGroupName, boolean addToGroup) {
        DDBMedia dDBMedia = getDDBMediaRecordFromDDB(mediaId, mediaType);
        if (dDBMedia == null) {
            return;
        }
        List<String> groups = dDBMedia.getGroups();

        boolean groupContainsValue = false;
        if (groups != null) {
            for (String groupName : groups) {
                if (privateGroupName.equals(groupName)) {
                    groupContainsValue = true;
                    break;
                }
            }
        }

        // Example: adding public to [owner, public] compares true with true and returns; removing
        // it compares true with false and goes on.
        if (groupContainsValue == addToGroup) {
            return;
        }

        UpdateItemRequest updateItemRequest = createUpdateMediaRequest(mediaType, mediaId);

        Map<String, String> nameMap = new HashMap<>();
        Map<String, AttributeValue> valueMap = new HashMap<>();
        String expression;
        if (addToGroup) {
            valueMap.put(":pub", createGroupAttributeValue(privateGroupName));
            // When the read copy has no groups attribute, if_not_exists creates the list from
            // :pub; otherwise list_append puts the new name first, so [owner] becomes [public,
            // owner].
            expression = groups == null ? "SET groups = if_not_exists(groups, :pub)" : "SET groups = list_append(:pub, groups)";
        } else {
            // Removal only gets here when the name was found, so groups is non-null and indexOf
            // gives its first position in the list as read; [owner, public] yields REMOVE
            // groups[1].
            expression = groups != null ? ("REMOVE groups[" + groups.indexOf(privateGroupName) + "]") : "";
        }

        if (!nameMap.isEmpty()) {
            updateItemRequest.withExpressionAttributeNames(nameMap);
        }
        if (!valueMap.isEmpty()) {
            updateItemRequest.setExpressionAttributeValues(valueMap);
        }
        updateItemRequest.withUpdateExpression(expression);
        AwsClientManager.getInstance().getDynamoDbClient().updateItem(updateItemRequest);
    }

    /**
     * Updates the video-table row for ddbVideo's id. It always PUTs type as the string 1, and PUTs
     * duration only when it is positive, written with String.valueOf on the double, so 12.5 stays
     * 12.5 and 30 becomes 30.0.
     */
    public static void updateVideoWithDurationInDDB(DDBVideo ddbVideo, double duration) {
        Timber.i("Updating video duration: %s, %s", ddbVideo.getId(), duration);
        Map<String, AttributeValue> key = new HashMap<>();
        AttributeValue attributeValue = new AttributeValue();
        attributeValue.withS(ddbVideo.getId());
        key.put("id", attributeValue);
        UpdateItemRequest updateItemRequest = new UpdateItemRequest();
        updateItemRequest.setTableName(CommonUtils.getContentTableName(0));
        updateItemRequest.setKey(key);

        AttributeValueUpdate typeUpdate = new AttributeValueUpdate();
        AttributeValue updatedType = new AttributeValue();
        updatedType.withS("1");
        typeUpdate.withValue(updatedType);
        typeUpdate.withAction(AttributeAction.PUT);
        updateItemRequest.addAttributeUpdatesEntry("type", typeUpdate);

        if (duration > 0) {
            AttributeValueUpdate durationUpdate = new AttributeValueUpdate();
            AttributeValue updatedDuration = new AttributeValue();
            updatedDuration.withN(String.valueOf(duration));
            durationUpdate.withValue(updatedDuration);
            durationUpdate.withAction(AttributeAction.PUT);
            updateItemRequest.addAttributeUpdatesEntry("duration", durationUpdate);
        }

        AwsClientManager.getInstance().getDynamoDbClient().updateItem(updateItemRequest);
    }

    /**
     * Returns before any network call when there is no title, description or privacy to apply.
     * Title and description are trimmed before writing, so a title of Hi with spaces around it is
     * stored as Hi.
     */
    public static void updateMediaRecordInDDB(@NonNull String id, int mediaType, @Nullable String title, @Nullable String description, @Nullable Integer mediaPrivacy) {
        Timber.i("Updating media record. id: %s, title: %s, description: %s, privacy: %s", id, title, description, mediaPrivacy);

        boolean newPrivacy = mediaPrivacy != null;
        boolean newTitle = !KeyboardUtils.isEmpty(title);
        boolean newDescription = !KeyboardUtils.isEmpty(description);

        if (!(newTitle || newDescription || newPrivacy)) {
            return;
        }

        UpdateItemRequest updateItemRequest = createUpdateMediaRequest(mediaType, id);

        if (newTitle) {
            setNewTitle(updateItemRequest, title.trim());
        }
        if (newDescription) {
            setNewDescription(updateItemRequest, description.trim());
        }
        if (newPrivacy) {
            // Privacy 1 or 2 sends its own read and update inside updateGroups before this request
            // goes out.
            updateGroups(updateItemRequest, mediaType, id, mediaPrivacy);
        }

        AwsClientManager.getInstance().getDynamoDbClient().updateItem(updateItemRequest);
    }

    /**
     * Wraps one group name in a one-element list attribute, the form that list_append and
     * if_not_exists need for the :pub value.
     */
    private static AttributeValue createGroupAttributeValue(String newGroupName) {
        AttributeValue attributeValue = new AttributeValue();
        AttributeValue newGroup = new AttributeValue(newGroupName);
        attributeValue.withL(newGroup);
        return attributeValue;
    }
}
