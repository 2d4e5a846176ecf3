/*
 * Holds one user's profile: identifiers, username, bio, location, media and social counters,
 * avatar and background settings, liked media, blocked user ids and a follow flag, mostly through
 * plain getters and setters. A few getters adjust what they return, while equals, hashCode and the
 * parcel code work on the raw fields. Instances pass between Android components as a Parcelable.
 * writeToParcel writes the fields, and the Parcel constructor, reached through CREATOR, rebuilds
 * them, so both must handle the same fields in the same order. The static comparator orders users
 * by username for sorting.
 */
package com.synelix.vume.models.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.synelix.vume.network.ddb.records.LikeObject;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class User implements Parcelable {

    private String identityId;
    private String createdAt;
    private String username;
    private String qbId;
    /**
     * Sorts by getUsername, so a null username counts as "" and comes before every non-empty name.
     * String.compareTo is case-sensitive, so "Zed" sorts before "adam" because uppercase letters
     * have lower char values. A null User argument throws NullPointerException.
     */
    public static final Comparator<User> USER_COMPARATOR = new Comparator<User>() {
        @Override
        public int compare(User o1, User o2) {
            return o1.getUsername().compareTo(o2.getUsername());
        }
    };
    /**
     * Boxed so it can be null in memory, but the parcel stores it as a plain double, so null comes
     * back as 0.0 after a round trip.
     */
    private Double lastInsertedAt;
    private String bio;
    private String city;
    private String country;
    private String userUUID;
    private String backgroundName;
    private String avatarName;
    private int qbValidUser;
    private int videosCount = 0;
    private int publicVideosCount = 0;
    private int publicLikesCount = 0;
    private int photoCount = 0;
    private int favoritesCount= 0;
    private int followedCount = 0;
    private int followersCount = 0;
    private int likesCount = 0;
    private int avatarType;
    private int backgroundType;
    private boolean isPro;
    /**
     * Stays null unless set, and it survives parceling only when likedMediaItemLastUpdate is
     * non-null and non-zero.
     */
    private ArrayList<LikeObject> likedMediaItems;
    /**
     * Also serves as the parcel marker that decides whether likedMediaItems is written and read.
     */
    private Double likedMediaItemLastUpdate;
    private List<String> blockedUsers;

    /**
     * Has three states: null when unknown, otherwise true or false. The parcel encodes them as -1,
     * 1 and 0.
     */
    private Boolean mIsInFollowList;

    public User() {
    }

    /**
     * Uses toLowerCase with the default locale, and a null username yields "" through getUsername
     * rather than throwing.
     */
    public String getLowercaseUsername() {
        return getUsername().toLowerCase();
    }

    /**
     * Unlike the username variant, this returns null when bio is null.
     */
    public String getLowercaseBio() {
        if (bio==null) {
            return null;
        } else {
            return bio.toLowerCase();
        }
    }

    public String getAvatarName() {
        return avatarName;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public int getQbValidUser() {
        return qbValidUser;
    }

    /**
     * Replaces a null list with an empty one stored on the instance, so callers can add to the
     * returned list directly. The call changes equality: a user with a null list is not equal to
     * one holding an empty list, and that field's hashCode contribution goes from 0 to 1.
     */
    public List<String> getBlockedUsers() {
        if (blockedUsers==null) {
            blockedUsers = new ArrayList<>();
        }
        return blockedUsers;
    }

    public ArrayList<LikeObject> getLikedMediaItems() {
        return likedMediaItems;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Never returns null, but the raw field can still be null, and equals, hashCode and the parcel
     * all use the raw value.
     */
    public String getUsername() {
        return (this.username == null) ? "" : this.username ;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Double getLastInsertedAt() {
        return lastInsertedAt;
    }

    public void setLastInsertedAt(Double lastInsertedAt) {
        this.lastInsertedAt = lastInsertedAt;
    }

    public String getBio() {
        return bio;
    }

    public void setIsInFollowList(Boolean isInFollowList) {
        this.mIsInFollowList = isInFollowList;
    }

    public Boolean isInFollowList() {
        return mIsInFollowList;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public int getVideosCount() {
        return videosCount;
    }

    public int getPublicVideosCount() {
        return publicVideosCount;
    }

    public int getPublicLikesCount() {
        return publicLikesCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    /**
     * Clamps a negative stored count to 0, so -2 reads as 0. The raw negative value is still what
     * equals, hashCode and the parcel see.
     */
    public int getFollowedCount() {
        return (followedCount<0) ? 0 : followedCount;
    }

    /**
     * Same clamping as getFollowedCount, applied to the followers counter.
     */
    public int getFollowersCount() {
        return (followersCount<0) ? 0 :followersCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Treats both null and the string "0" as absent and returns null for either, so callers only
     * need a null check.
     */
    public String getQbId() {
       if (qbId == null || TextUtils.equals(qbId, "0")) {
           return null;
       }
       return qbId;
    }

    /**
     * Joins both parts with a comma when KeyboardUtils.isEmpty rejects neither, so "Lyon" and
     * "France" give "Lyon, France". With only a city it returns the city, otherwise it returns
     * country as stored, which may itself be null or empty.
     */
    public String getLocationString() {
        if (!KeyboardUtils.isEmpty(city) && !KeyboardUtils.isEmpty(country)) {
            return city + ", " + country;
        } else {
            return (KeyboardUtils.isEmpty(city)) ? country : city;
        }
    }

    public void setQbId(String qbId) {
        this.qbId = qbId;
    }

    public int getAvatarType() {
        return avatarType;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean isPro) {
        this.isPro = isPro;
    }

    public void setAvatarType(int avatarType) {
        this.avatarType = avatarType;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    public void setBlockedUsers(List<String> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    public void setVideosCount(int videosCount) {
        this.videosCount = videosCount;
    }

    public void setPublicVideosCount(int publicVideosCount) {
        this.publicVideosCount = publicVideosCount;
    }

    public void setPublicLikesCount(int publicLikesCount) {
        this.publicLikesCount = publicLikesCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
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

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public void setLikedMediaItems(ArrayList<LikeObject> likedMediaItems) {
        this.likedMediaItems = likedMediaItems;
    }

    public void setQbValidUser(int qbValidUser) {
        this.qbValidUser = qbValidUser;
    }

    @Override
    public boolean equals(Object o) {
        // Uses an exact class check rather than instanceof, so a subclass instance never equals a
        // User. Comparisons use raw fields, so a null username and an empty one differ here even
        // though getUsername returns "" for both.
        if (o == null || User.class != o.getClass()) return false;
        User user = (User) o;
        if (qbValidUser != user.qbValidUser) return false;
        if (videosCount != user.videosCount) return false;
        if (publicVideosCount != user.publicVideosCount) return false;
        if (publicLikesCount != user.publicLikesCount) return false;
        if (photoCount != user.photoCount) return false;
        if (favoritesCount != user.favoritesCount) return false;
        if (followedCount != user.followedCount) return false;
        if (followersCount != user.followersCount) return false;
        if (likesCount != user.likesCount) return false;
        if (avatarType != user.avatarType) return false;
        if (backgroundType != user.backgroundType) return false;
        // Each object field is compared null-safely: two nulls count as equal, and one null counts
        // as unequal.
        if (identityId != null ? !identityId.equals(user.identityId) : user.identityId != null)
            return false;
        if (username != null ? !username.equals(user.username) : user.username != null)
            return false;
        if (createdAt != null ? !createdAt.equals(user.createdAt) : user.createdAt != null)
            return false;
        if (lastInsertedAt != null ? !lastInsertedAt.equals(user.lastInsertedAt) : user.lastInsertedAt != null)
            return false;
        if (qbId != null ? !qbId.equals(user.qbId) : user.qbId != null)
            return false;
        if (bio != null ? !bio.equals(user.bio) : user.bio != null) return false;
        if (city != null ? !city.equals(user.city) : user.city != null) return false;
        if (country != null ? !country.equals(user.country) : user.country != null)
            return false;

        // List equality is element by element and depends on order, calling LikeObject.equals for
        // each liked item.
        if (likedMediaItems != null ? !likedMediaItems.equals(user.likedMediaItems) : user.likedMediaItems != null)
            return false;
        if (likedMediaItemLastUpdate != null ? !likedMediaItemLastUpdate.equals(user.likedMediaItemLastUpdate) : user.likedMediaItemLastUpdate != null)
            return false;
        if (mIsInFollowList != null ? !mIsInFollowList.equals(user.mIsInFollowList) : user.mIsInFollowList != null)
            return false;
        if (avatarName != null ? !avatarName.equals(user.avatarName) : user.avatarName != null)
            return false;
        if (backgroundName != null ? !backgroundName.equals(user.backgroundName) : user.backgroundName != null)
            return false;
        if (userUUID != null ? !userUUID.equals(user.userUUID) : user.userUUID != null)
            return false;
        return blockedUsers != null ? blockedUsers.equals(user.blockedUsers) : user.blockedUsers == null;
    }

    @Override
    public int hashCode() {
        // Folds each field in with the multiply-by-31 pattern over the same fields equals
        // compares, so equal users get equal hashes. Null fields contribute 0, and int overflow
        // simply wraps.
        int result = identityId != null ? identityId.hashCode() : 0;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (lastInsertedAt != null ? lastInsertedAt.hashCode() : 0);
        result = 31 * result + qbValidUser;
        result = 31 * result + (qbId != null ? qbId.hashCode() : 0);
        result = 31 * result + (bio != null ? bio.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + videosCount;
        result = 31 * result + publicVideosCount;
        result = 31 * result + publicLikesCount;
        result = 31 * result + photoCount;
        result = 31 * result + favoritesCount;
        result = 31 * result + followedCount;
        result = 31 * result + followersCount;
        result = 31 * result + likesCount;
        result = 31 * result + (likedMediaItems != null ? likedMediaItems.hashCode() : 0);
        result = 31 * result + (likedMediaItemLastUpdate != null ? likedMediaItemLastUpdate.hashCode() : 0);
        result = 31 * result + (mIsInFollowList != null ? mIsInFollowList.hashCode() : 0);
        result = 31 * result + (avatarName != null ? avatarName.hashCode() : 0);
        result = 31 * result + avatarType;
        result = 31 * result + (backgroundName != null ? backgroundName.hashCode() : 0);
        result = 31 * result + backgroundType;
        result = 31 * result + (userUUID != null ? userUUID.hashCode() : 0);
        result = 31 * result + (blockedUsers != null ? blockedUsers.hashCode() : 0);
        return result;
    }

    /**
     * Parcelable methods
     */

    public static final Parcelable.Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor, which must read fields in exactly the order
            // writeToParcel wrote them.
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Creator contract expects
            // when unparceling arrays.
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the wire format. Adding, removing or reordering a write
        // without the matching change in the Parcel constructor shifts every later read.
        dest.writeString(identityId);
        dest.writeString(createdAt);
        dest.writeInt(favoritesCount);
        dest.writeInt(followedCount);
        dest.writeInt(followersCount);
        dest.writeInt(likesCount);
        dest.writeString(username);
        dest.writeInt(videosCount);
        dest.writeInt(qbValidUser);
        dest.writeString(qbId);
        // Parcel has no nullable double, so null is written as 0.0 and the reader cannot tell the
        // two apart.
        dest.writeDouble(lastInsertedAt==null ? 0d : lastInsertedAt);
        dest.writeString(bio);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeInt(publicVideosCount);
        dest.writeInt(publicLikesCount);
        dest.writeInt(photoCount);
        dest.writeString(avatarName);
        dest.writeInt(avatarType);
        dest.writeString(backgroundName);
        dest.writeInt(backgroundType);
        // This double also acts as a marker. The liked-items list follows it only when the
        // timestamp is non-null and non-zero, and the reader uses the value to decide whether to
        // read the list.
        dest.writeDouble(likedMediaItemLastUpdate ==null ? 0d    : likedMediaItemLastUpdate);
        if (likedMediaItemLastUpdate!=null && likedMediaItemLastUpdate!=0) {
            // A null list with a non-zero timestamp is written as empty, so the reader still finds
            // a list where it expects one.
            dest.writeTypedList(likedMediaItems==null ? new ArrayList<LikeObject>() : likedMediaItems);
        }

        // A null blocked list is written as empty and read back as an empty list, never as null.
        dest.writeStringList(blockedUsers==null ? new ArrayList<String>() : blockedUsers);
        // Encodes the three-state flag. The reader maps -1 back to null, and any other value to
        // whether it equals 1.
        dest.writeInt(mIsInFollowList==null ? -1 : (mIsInFollowList ? 1 : 0));
        dest.writeString(userUUID);
        // Written as a single byte, 1 for pro and 0 otherwise, and it is the last field in the
        // parcel.
        dest.writeByte(isPro() ? (byte) 1 : (byte) 0);
    }

    public User(Parcel in) {
        identityId = in.readString();
        createdAt = in.readString();
        favoritesCount = in.readInt();
        followedCount = in.readInt();
        followersCount = in.readInt();
        likesCount = in.readInt();
        username = in.readString();
        videosCount = in.readInt();
        qbValidUser = in.readInt();
        qbId = in.readString();
        // Auto-boxes the read double, so this field is never null after unparceling, even if it
        // was null before writing.
        lastInsertedAt = in.readDouble();
        bio = in.readString();
        city = in.readString();
        country = in.readString();
        publicVideosCount = in.readInt();
        publicLikesCount = in.readInt();
        photoCount= in.readInt();
        avatarName = in.readString();
        avatarType = in.readInt();
        backgroundName = in.readString();
        backgroundType = in.readInt();
        // The value is never null after readDouble, so the unboxing comparison below cannot throw.
        // Zero means the writer skipped the list, and likedMediaItems then stays null.
        likedMediaItemLastUpdate = in.readDouble();
        if(likedMediaItemLastUpdate!=0) {
            likedMediaItems = new ArrayList<>();
            in.readTypedList(likedMediaItems, LikeObject.CREATOR);
        }
        // Reads the list written by writeStringList. It is non-null here because the writer always
        // substitutes an empty list for null.
        blockedUsers = in.createStringArrayList();
        int isInFollowList = in.readInt();
        // Reverses the writer's encoding: -1 gives null, 1 gives true, and 0 or any other value
        // gives false.
        mIsInFollowList = isInFollowList==-1 ? null : isInFollowList==1;
        userUUID = in.readString();
        setPro(AppUtils.isFlagSet(in.readByte()));
    }
}
