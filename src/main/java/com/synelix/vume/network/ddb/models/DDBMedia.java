/*
 * Maps one media item to a DynamoDB item through the mapper annotations on its fields, and exposes
 * a plain getter and setter for each attribute. The string constants hold attribute names, so
 * other code can build queries without repeating literals; ID_COLUMN also names the hash key here.
 * The media_type field is kept out of the table and is set only by setMediaType, which the
 * DDBPhoto and DDBVideo constructors call with "photo" and "video". getMediaType turns that string
 * into an int code. The only setter with logic is setType, which replaces null with "1".
 */
package com.synelix.vume.network.ddb.models;

import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBNativeBoolean;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "DYNAMICALLY_GENERATED_BY_PROPERTIES_FILE")
public  class DDBMedia {
    public static final String PUBLIC_GROUP = "public";
    /**
     * Attribute names as stored in the table. Each one equals the name of the field it refers to,
     * so DESCRIPTION_COLUMN is mediaDescription rather than description, and a query on the
     * description must use this constant rather than a guessed name.
     */
    public static final String ID_COLUMN = "id";
    public static final String MEDIA_TYPE_COLUMN = "media_type";
    public static final String GROUPS_COLUMN = "groups";
    public static final String TITLE_COLUMN = "title";
    public static final String DESCRIPTION_COLUMN = "mediaDescription";
    public static final String DESCRIPTION_LOWERCASE_COLUMN = "descriptionLowercase";
    public static final String TYPE_COLUMN = "type";
    public static final String TOTAL_VIEWS_COUNT_COLUMN = "totalViewsCount";
    public static final String IDENTITY_ID_COLUMN = "identityId";
    public static final String QB_DIALOG_ID_COLUMN = "qbDialogId";

    /**
     * Hash key of the table; its attribute name comes from ID_COLUMN, so changing that constant
     * renames the key itself.
     */
    @DynamoDBHashKey(attributeName = ID_COLUMN)
    private String id;

    @DynamoDBAttribute
    private String type;

    @DynamoDBAttribute
    private String title;

    @DynamoDBAttribute
    private String identityId;

    @DynamoDBAttribute
    private String avatarName;

    @DynamoDBAttribute
    private String username;

    @DynamoDBAttribute
    private String usernameLowercase;

    /**
     * Boxed Double, so it stays null until set; unboxing a null date throws NullPointerException.
     */
    @DynamoDBAttribute
    private Double dateCreated;

    @DynamoDBAttribute
    private String qbDialogId;

    @DynamoDBAttribute
    private Double dateIngested;

    /**
     * DynamoDBIgnore keeps this out of the table, so it is never stored or loaded. It is set only
     * through setMediaType, so a plain DDBMedia leaves it null while DDBPhoto and DDBVideo fill it
     * in their constructors.
     */
    @DynamoDBIgnore
    private String media_type;

    /**
     * Stored by reference as passed to the setter; the getter hands back that same list.
     */
    @DynamoDBAttribute
    private List<String> groups;

    @DynamoDBAttribute
    private String contentUrl;

    @DynamoDBAttribute
    private String mediaDescription;

    @DynamoDBAttribute
    private String descriptionLowercase;

    @DynamoDBAttribute
    private List<String> tags;

    @DynamoDBAttribute
    private List<String> tagsLowercase;

    /**
     * Counters are primitive ints, so they read 0 until set and can never be null.
     */
    @DynamoDBAttribute
    private int totalViewsCount;

    @DynamoDBAttribute
    private int viewersCount;

    @DynamoDBAttribute
    private int totalLikesCount;

    @DynamoDBAttribute
    private int totalMessagesCount;

    /**
     * Stored as a nested document because Location is annotated with DynamoDBDocument; its
     * coordinates go under the lat and lon names given on its getters.
     */
    @DynamoDBAttribute
    private Location location;

    /**
     * Stored as a native DynamoDB boolean rather than as a number; it is boxed, so it can be null.
     */
    @DynamoDBAttribute
    @DynamoDBNativeBoolean
    private Boolean ready;

    public String getAvatarName() {
        return avatarName;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Double getDateCreated() {
        return dateCreated;
    }

    public Double getDateIngested() {
        return dateIngested;
    }

    public String getDescriptionLowercase() {
        return descriptionLowercase;
    }

    public List<String> getGroups() {
        return groups;
    }

    public String getId() {
        return id;
    }

    public String getIdentityId() {
        return identityId;
    }

    public Location getLocation() {
        return location;
    }

    public String getMediaDescription() {
        return mediaDescription;
    }

    /**
     * Also ignored by the mapper, so no media type attribute is read or written. The int comes
     * from passing the stored string to CognitoJWTParser.getMediaTypeCode.
     */
    @DynamoDBIgnore
    public int getMediaType() {
        return CognitoJWTParser.getMediaTypeCode(media_type);
    }

    @Nullable
    public String getQbDialogId() {
        return qbDialogId;
    }
    public List<String> getTags() {
        return tags;
    }

    public List<String> getTagsLowercase() {
        return tagsLowercase;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalLikesCount() {
        return totalLikesCount;
    }

    public int getTotalMessagesCount() {
        return totalMessagesCount;
    }

    public int getTotalViewsCount() {
        return totalViewsCount;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getUsernameLowercase() {
        return usernameLowercase;
    }

    public int getViewersCount() {
        return viewersCount;
    }

    /**
     * Returns the boxed value, which is null when it was never set; unboxing it into a boolean
     * then throws NullPointerException.
     */
    public Boolean isReady() {
        return ready;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setDateCreated(Double dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateIngested(Double dateIngested) {
        this.dateIngested = dateIngested;
    }


    public void setDescriptionLowercase(String descriptionLowercase) {
        this.descriptionLowercase = descriptionLowercase;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }


    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMediaDescription(String mediaDescription) {
        this.mediaDescription = mediaDescription;
    }

    @DynamoDBIgnore
    public void setMediaType(String mediaType) {
        this.media_type = mediaType;
    }

    public void setQbDialogId(String qbDialogId) {
        this.qbDialogId = qbDialogId;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTagsLowercase(List<String> tagsLowercase) {
        this.tagsLowercase = tagsLowercase;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalLikesCount(int totalLikesCount) {
        this.totalLikesCount = totalLikesCount;
    }

    public void setTotalMessagesCount(int totalMessagesCount) {
        this.totalMessagesCount = totalMessagesCount;
    }

    public void setTotalViewsCount(int totalViewsCount) {
        this.totalViewsCount = totalViewsCount;
    }

    /**
     * Replaces null with "1", so after any call the type is non-null: setType(null) stores "1" and
     * setType("2") stores "2". The field itself stays null until this setter runs.
     */
    public void setType(String type) {
        if (type == null) {
            this.type = "1";
        } else {
            this.type = type;
        }
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsernameLowercase(String usernameLowercase) {
        this.usernameLowercase = usernameLowercase;
    }

    public void setViewersCount(int viewersCount) {
        this.viewersCount = viewersCount;
    }
}
