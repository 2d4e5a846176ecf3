/*
 * Maps a user profile to a DynamoDB item, with every mapper annotation placed on a getter and the
 * underscore fields holding plain values. The identity id is the hash key. qbId and userUUID are
 * hash keys of the global secondary indexes named in their annotations, so lookups by those values
 * go through an index rather than the table key. Counts and type codes are primitive ints, so they
 * read 0 until set and are never null. The isPro flag is held as a primitive but exposed as
 * Boolean, which shapes how its getter and setter handle null.
 */
package com.synelix.vume.network.ddb.records;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBNativeBoolean;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "DYNAMICALLY_GENERATED_BY_PROPERTIES_FILE")
public class DDBUser {
    /**
     * Attribute names used in this class's annotations; IDENTITY_ID_COLUMN names the hash key and
     * USER_UUID_COLUMN the userUUID index key.
     */
    public static final String BLOCKED_USERS_COLUMN = "blockedUsers";
    public static final String IDENTITY_ID_COLUMN = "identityId";
    public static final String USER_UUID_COLUMN = "userUUID";

    /**
     * Fields carry no annotations; attribute names come only from the getters, so renaming a field
     * does not change what is stored.
     */
    private String _avatarName;

    /**
     * Avatar and background each pair a name with an int type code; the codes are primitives and
     * read 0 until set.
     */
    private int _avatarType;

    private String _backgroundName;

    private int _backgroundType;

    private String _bio;

    private String _bioLowercase;

    /**
     * Stored by reference as given to the setter, so later changes to the caller's list show up
     * here.
     */
    private List<String> _blockedUsers;

    private String _city;

    private String _country;

    private String _createdAt;

    private int _favoritesCount;

    private int _followedCount;

    private int _followersCount;

    private String _identityId;

    /**
     * Primitive, so it holds false until set and can never store null.
     */
    private boolean _isPro;

    /**
     * Boxed, unlike the counters, so it is null until set.
     */
    private Double _lastInsertedAt;

    private int _likesCount;

    private int _publicLikesCount;

    private int _publicVideosCount;

    private String _qbId;

    private int _qbValidUser;

    private String _userUUID;

    private String _username;

    private String _usernameLowercase;

    private int _videosCount;

    @DynamoDBAttribute(attributeName = "avatarName")
    public String getAvatarName() {
        return _avatarName;
    }

    @DynamoDBAttribute(attributeName = "avatarType")
    public int getAvatarType() {
        return _avatarType;
    }

    @DynamoDBAttribute(attributeName = "backgroundName")
    public String getBackgroundName() {
        return _backgroundName;
    }

    @DynamoDBAttribute(attributeName = "backgroundType")
    public int getBackgroundType() {
        return _backgroundType;
    }

    @DynamoDBAttribute(attributeName = "bio")
    public String getBio() {
        return _bio;
    }

    @DynamoDBAttribute(attributeName = "bioLowercase")
    public String getBioLowercase() {
        return _bioLowercase;
    }

    /**
     * The attribute name comes from BLOCKED_USERS_COLUMN, so the constant and the stored name
     * cannot drift apart.
     */
    @DynamoDBAttribute(attributeName = BLOCKED_USERS_COLUMN)
    public List<String> getBlockedUsers() {
        return _blockedUsers;
    }

    @DynamoDBAttribute(attributeName = "city")
    public String getCity() {
        return _city;
    }

    @DynamoDBAttribute(attributeName = "country")
    public String getCountry() {
        return _country;
    }

    /**
     * createdAt is a String here while lastInsertedAt is a Double, so the two dates are stored as
     * different attribute types.
     */
    @DynamoDBAttribute(attributeName = "createdAt")
    public String getCreatedAt() {
        return _createdAt;
    }

    @DynamoDBAttribute(attributeName = "favoritesCount")
    public int getFavoritesCount() {
        return _favoritesCount;
    }

    @DynamoDBAttribute(attributeName = "followedCount")
    public int getFollowedCount() {
        return _followedCount;
    }

    @DynamoDBAttribute(attributeName = "followersCount")
    public int getFollowersCount() {
        return _followersCount;
    }

    /**
     * Table hash key.
     */
    @DynamoDBHashKey(attributeName = IDENTITY_ID_COLUMN)
    public String getIdentityId() {
        return _identityId;
    }

    /**
     * Stored as a native boolean; the getter boxes the primitive field, so it never returns null.
     */
    @DynamoDBAttribute(attributeName = "isPro")
    @DynamoDBNativeBoolean
    public Boolean getIsPro() {
        return _isPro;
    }

    @DynamoDBAttribute(attributeName = "lastInsertedAt")
    public Double getLastInsertedAt() {
        return _lastInsertedAt;
    }

    @DynamoDBAttribute(attributeName = "likesCount")
    public int getLikesCount() {
        return _likesCount;
    }

    @DynamoDBAttribute(attributeName = "publicLikesCount")
    public int getPublicLikesCount() {
        return _publicLikesCount;
    }

    @DynamoDBAttribute(attributeName = "publicVideosCount")
    public int getPublicVideosCount() {
        return _publicVideosCount;
    }

    /**
     * Hash key of the qbId-username-index global secondary index; queries on qbId must target that
     * index name.
     */
    @DynamoDBIndexHashKey(attributeName = "qbId", globalSecondaryIndexName = "qbId-username-index")
    public String getQbId() {
        return _qbId;
    }

    @DynamoDBAttribute(attributeName = "qbValidUser")
    public int getQbValidUser() {
        return _qbValidUser;
    }

    /**
     * Hash key of the userUUID-index global secondary index, with its attribute name taken from
     * USER_UUID_COLUMN.
     */
    @DynamoDBIndexHashKey(attributeName = USER_UUID_COLUMN, globalSecondaryIndexName = "userUUID-index")
    public String getUserUUID() {
        return _userUUID;
    }

    @DynamoDBAttribute(attributeName = "username")
    public String getUsername() {
        return _username;
    }

    @DynamoDBAttribute(attributeName = "usernameLowercase")
    public String getUsernameLowercase() {
        return _usernameLowercase;
    }

    @DynamoDBAttribute(attributeName = "videosCount")
    public int getVideosCount() {
        return _videosCount;
    }

    public void setAvatarName(String avatarName) {
        _avatarName = avatarName;
    }

    public void setAvatarType(int avatarType) {
        _avatarType = avatarType;
    }

    public void setBackgroundName(String backgroundName) {
        _backgroundName = backgroundName;
    }

    public void setBackgroundType(int backgroundType) {
        _backgroundType = backgroundType;
    }

    public void setBio(String bio) {
        _bio = bio;
    }

    public void setBioLowercase(String bioLowercase) {
        _bioLowercase = bioLowercase;
    }

    public void setBlockedUsers(List<String> blockedUsers) {
        _blockedUsers = blockedUsers;
    }

    public void setCity(String city) {
        _city = city;
    }

    public void setCountry(String country) {
        _country = country;
    }

    public void setCreatedAt(String createdAt) {
        _createdAt = createdAt;
    }

    public void setFavoritesCount(int favoritesCount) {
        _favoritesCount = favoritesCount;
    }

    public void setFollowedCount(int followedCount) {
        _followedCount = followedCount;
    }

    public void setFollowersCount(int followersCount) {
        _followersCount = followersCount;
    }

    public void setIdentityId(String identityId) {
        _identityId = identityId;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setIsPro(Boolean isPro) {
        _isPro = isPro;
    }

    public void setLastInsertedAt(Double lastInsertedAt) {
        _lastInsertedAt = lastInsertedAt;
    }

    public void setLikesCount(int likesCount) {
        _likesCount = likesCount;
    }

    public void setPublicLikesCount(int publicLikesCount) {
        _publicLikesCount = publicLikesCount;
    }

    public void setPublicVideosCount(int publicVideosCount) {
        _publicVideosCount = publicVideosCount;
    }

    public void setQbId(String qbId) {
        _qbId = qbId;
    }

    public void setQbValidUser(int qbValidUser) {
        _qbValidUser = qbValidUser;
    }

    public void setUserUUID(String userUUID) {
        _userUUID = userUUID;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public void setUsernameLowercase(String usernameLowercase) {
        _usernameLowercase = usernameLowercase;
    }

    public void setVideosCount(int videosCount) {
        _videosCount = videosCount;
    }
}
