/*
 * Row model caching one user's profile. It is keyed by the identity id and holds profile text,
 * media names, several counters and three timestamps kept as doubles. isUpdateNeeded compares an
 * incoming User against this cached row, so callers can decide whether to overwrite it. Setters
 * only change the object, and the row changes only through a BaseModel save or update.
 */
package com.synelix.vume.storage.database.models;

import com.synelix.vume.models.user.User;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = VuMeDatabase.class)
public class SQLUser extends BaseModel {
    /**
     * A string primary key with no auto-increment. It must be set before saving, and saving
     * another object with the same identity id addresses the same row.
     */
    @PrimaryKey
    private String identityId;

    @Column
    private String createdAt;

    @Column
    private String userUUID;

    @Column
    private String city;

    @Column
    private String country;

    @Column
    private String username;

    @Column
    private String qbId;

    /**
     * A new user is not pro until setPro(true). The getter keeps the isPro name, and the setter is
     * named setPro.
     */
    @Column
    private boolean isPro = false;

    @Column
    private String avatarName;

    @Column
    private String backgroundName;

    @Column
    private String bio;

    /**
     * All counters default to 0 and are stored exactly as set. Nothing here derives one counter
     * from another.
     */
    @Column
    private int favoritesCount;

    @Column
    private int likesCount;

    @Column
    private int videosCount;

    @Column
    private int photoCount;

    @Column
    private int publicLikesCount;

    @Column
    private int publicVideosCount;

    @Column
    private int followedCount;

    @Column
    private int followersCount;

    /**
     * lastInsertedAt and lastUpdatedInDB are separate values. isUpdateNeeded reads only
     * lastUpdatedInDB on this side, so callers must keep that field current after writing.
     */
    @Column
    private double lastInsertedAt;

    @Column
    private double lastUpdatedInDB;

    @Column
    private double likedMediaItemLastUpdate;

    /**
     * An int rather than a boolean, so any code the caller sets is stored as it is.
     */
    @Column
    private int qbValidUser;

    @Column
    private int avatarType;

    @Column
    private int backgroundType;

    public String getAvatarName() {
        return avatarName;
    }

    public int getAvatarType() {
        return avatarType;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public String getBio() {
        return bio;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public int getFollowedCount() {
        return followedCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public String getIdentityId() {
        return identityId;
    }

    public double getLastInsertedAt() {
        return lastInsertedAt;
    }

    public double getLastUpdatedInDB() {
        return lastUpdatedInDB;
    }

    public double getLikedMediaItemLastUpdate() {
        return likedMediaItemLastUpdate;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getPublicLikesCount() {
        return publicLikesCount;
    }

    public int getPublicVideosCount() {
        return publicVideosCount;
    }

    public String getQbId() {
        return qbId;
    }

    public int getQbValidUser() {
        return qbValidUser;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public String getUsername() {
        return username;
    }

    public int getVideosCount() {
        return videosCount;
    }

    public boolean isPro() {
        return isPro;
    }

    /**
     * True only when the ids match and the incoming lastInsertedAt is strictly later than the
     * stored lastUpdatedInDB. With a stored 100.0, an incoming 150.0 gives true, and 100.0 gives
     * false. A null user or a null incoming identity id throws NullPointerException, while a null
     * stored id simply gives false.
     */
    public boolean isUpdateNeeded(User user) {
        return user.getIdentityId().equals(identityId)
                && user.getLastInsertedAt() > lastUpdatedInDB;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public void setAvatarType(int avatarType) {
        this.avatarType = avatarType;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public void setFollowedCount(int followedCount) {
        this.followedCount = followedCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setLastInsertedAt(double lastInsertedAt) {
        this.lastInsertedAt = lastInsertedAt;
    }

    public void setLastUpdatedInDB(double lastUpdatedInDB) {
        this.lastUpdatedInDB = lastUpdatedInDB;
    }

    public void setLikedMediaItemLastUpdate(double likedMediaItemLastUpdate) {
        this.likedMediaItemLastUpdate = likedMediaItemLastUpdate;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public void setPublicLikesCount(int publicLikesCount) {
        this.publicLikesCount = publicLikesCount;
    }

    public void setPublicVideosCount(int publicVideosCount) {
        this.publicVideosCount = publicVideosCount;
    }

    public void setQbId(String qbId) {
        this.qbId = qbId;
    }

    public void setQbValidUser(int qbValidUser) {
        this.qbValidUser = qbValidUser;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideosCount(int videosCount) {
        this.videosCount = videosCount;
    }

    /**
     * Prints only the username and lastUpdatedInDB, with an empty ", " segment between them.
     */
    @Override
    public String toString() {
        return "SQLUser{" +
                " username:" + username +
                ", " +
                ", lastUpdatedInDB:" + lastUpdatedInDB + "}";
    }
}
