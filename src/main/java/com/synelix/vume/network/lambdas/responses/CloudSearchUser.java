/*
 * Holds the fields of one user search hit as plain mutable values and hands them out through
 * getters and setters, with no checks or conversion. LambdaSearchUsersResponse reads each getter
 * once to build a User, and copies the blocked-user set into a list on the way. Numbers that are
 * never set keep the Java defaults, so an absent count reads as 0 and an absent pro flag reads as
 * false. Strings and the last-inserted time stay null instead. Nothing ties related values
 * together, so a public count larger than its total is kept as given.
 */
package com.synelix.vume.network.lambdas.responses;

import java.util.Set;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public class CloudSearchUser {
    // Field names are all lower case while the accessors use camel case. A mapper that binds by
    // field name matches these lower-case names, so renaming a field changes which key it reads.
    private String identityid;
    // Kept as an int rather than a boolean, and callers receive the raw number through
    // getQbValidUser.
    private int qbvaliduser;
    private String qbid, username, createdat, bio, country, city;
    private int videoscount, publicvideoscount, publiclikescount, favoritescount, followedcount, followerscount,
            likescount, avatartype, backgroundtype;
    // Boxed so that an absent value stays null instead of becoming 0, and the User built from this
    // hit receives that null as it is.
    private Double lastinsertedat;
    private String avatarname, backgroundname, useruuid;
    // A set, so a repeated id is held only once. The getter and setter pass the same set reference
    // in and out without copying, so changes made through either side are seen by the other.
    private Set<String> blockedUsers;
    // Read through isPro and written through setPro. It stays false unless set.
    private boolean isPro;

    public String getAvatarName() {
        return this.avatarname;
    }

    public int getAvatarType() {
        return this.avatartype;
    }

    public String getBackgroundName() {
        return this.backgroundname;
    }

    public int getBackgroundType() {
        return this.backgroundtype;
    }

    public String getBio() {
        return this.bio;
    }

    public Set<String> getBlockedUsers() {
        return this.blockedUsers;
    }

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCreatedAt() {
        return this.createdat;
    }

    public int getFavoritesCount() {
        return this.favoritescount;
    }

    public int getFollowedCount() {
        return this.followedcount;
    }

    public int getFollowersCount() {
        return this.followerscount;
    }

    public String getIdentityId() {
        return this.identityid;
    }

    public Double getLastInsertedAt() {
        return this.lastinsertedat;
    }

    public int getLikesCount() {
        return this.likescount;
    }

    public int getPublicLikesCount() {
        return this.publiclikescount;
    }

    public int getPublicVideosCount() {
        return this.publicvideoscount;
    }

    public String getQbId() {
        return this.qbid;
    }

    public int getQbValidUser() {
        return this.qbvaliduser;
    }

    public String getUserUUID() {
        return this.useruuid;
    }

    public String getUsername() {
        return this.username;
    }

    public int getVideosCount() {
        return this.videoscount;
    }

    public boolean isPro() {
        return this.isPro;
    }

    public void setAvatarName(String avatarname) {
        this.avatarname = avatarname;
    }

    public void setAvatarType(int avatartype) {
        this.avatartype = avatartype;
    }

    public void setBackgroundName(String backgroundname) {
        this.backgroundname = backgroundname;
    }

    public void setBackgroundType(int backgroundtype) {
        this.backgroundtype = backgroundtype;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setBlockedUsers(Set<String> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedAt(String createdat) {
        this.createdat = createdat;
    }

    public void setFavoritesCount(int favoritescount) {
        this.favoritescount = favoritescount;
    }

    public void setFollowedCount(int followedcount) {
        this.followedcount = followedcount;
    }

    public void setFollowersCount(int followerscount) {
        this.followerscount = followerscount;
    }

    public void setIdentityId(String identityid) {
        this.identityid = identityid;
    }

    public void setLastInsertedAt(Double lastinsertedat) {
        this.lastinsertedat = lastinsertedat;
    }

    public void setLikesCount(int likescount) {
        this.likescount = likescount;
    }

    public void setPro(boolean isPro) {
        this.isPro = isPro;
    }

    public void setPublicLikesCount(int publiclikescount) {
        this.publiclikescount = publiclikescount;
    }

    public void setPublicVideosCount(int publicvideoscount) {
        this.publicvideoscount = publicvideoscount;
    }

    public void setQbId(String qbid) {
        this.qbid = qbid;
    }

    public void setQbValidUser(int qbvaliduser) {
        this.qbvaliduser = qbvaliduser;
    }

    public void setUserUUID(String useruuid) {
        this.useruuid = useruuid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideosCount(int videoscount) {
        this.videoscount = videoscount;
    }
}
