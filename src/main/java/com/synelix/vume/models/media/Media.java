/*
 * Abstract parcelable base for media items such as videos and photos; subclasses supply the type
 * code, file and thumbnail names, URLs and copyTo. Privacy is held twice, as the privacyType code
 * (0 only me, 1 private, 2 public, 3 offline) and as the groups list. The two are kept in step:
 * setGroups derives the code from the groups through MediaPrivacyUtils, while setPrivacy rewrites
 * the groups from a code. writeToParcel and initFromParcel must handle fields in exactly the same
 * order. mediaType is never written to a parcel; both constructors restore it from the subclass's
 * getMediaType.
 */
package com.synelix.vume.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.synelix.vume.R;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.models.Location;
import com.synelix.vume.network.ddb.utils.MediaPrivacyUtils;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class Media<T> implements Parcelable {

    /**
     * Zero dateIngested counts as not yet ingested, which makes getComparatorDate fall back to
     * dateCreated.
     */
    private static final double DATE_COMPARE_0 = 0;
    public static final String MEDIA_TYPE_VARIABLE_NAME = "mediaType";
    public static final String PUBLIC_GROUP = "public";
    protected String avatarName;
    protected String contentUrl;
    protected double dateCreated;
    protected double dateIngested;
    protected List<String> groups;
    protected String id;
    protected String identityId;
    protected Location location;
    protected String mediaDescription;
    protected int mediaDisplayType;
    protected int mediaType;
    protected User owner;
    protected int privacyType;
    protected List<String> tags;
    protected String thumbnailUrl;
    protected String title;
    protected int totalLikesCount;
    protected int totalMessagesCount;
    protected int totalViewsCount;
    protected String type;
    protected String username;
    protected int viewersCount;
    /**
     * Boxed so it can be null; isAddedToFavorite reports null as false, and equals and hashCode go
     * through that method, so null and false compare equal.
     */
    protected Boolean mIsAddedToFavorite;
    /**
     * Compared in equals and hashCode; isLikedByLoggedInUser does not read it and queries
     * UserStorage instead.
     */
    protected boolean mIslikedByLoggedInUser;
    protected String qbDialogId;
    /**
     * Null counts as ready in isReady, so media whose readiness was never set behaves as ready and
     * is written to a parcel as ready.
     */
    protected Boolean ready;

    /**
     * getMediaType is called before the subclass's own fields are initialised, so an override must
     * return a value that does not depend on its instance fields.
     */
    public Media() {
        mediaType = getMediaType();
    }

    /**
     * Offline and only me both pass level 0 to the groups update and differ only in the stored
     * code.
     */
    private void setOffline() {
        privacyType = 3;
        groups = MediaPrivacyUtils.updateGroupsPrivacy(groups, 0);
    }

    private void setOnlyMe() {
        privacyType = 0;
        groups = MediaPrivacyUtils.updateGroupsPrivacy(groups, 0);
    }

    private void setPrivate() {
        privacyType = 1;
        groups = MediaPrivacyUtils.updateGroupsPrivacy(groups, 1);
    }

    /**
     * Besides setting the code and groups, this also prints the updated groups to standard output.
     */
    private void setPublic() {
        privacyType = 2;
        groups = MediaPrivacyUtils.updateGroupsPrivacy(groups, 2);
        System.out.println("Groups = " + getGroups());
    }

    public abstract void copyTo(@NonNull T otherMedia);

    /**
     * Copies only the likes count, privacy, title and description. Privacy goes through
     * setPrivacy, so the other item's groups are rebuilt as well, and a privacy of 3 also switches
     * its display type to 2.
     */
    protected void copyMedia(Media other) {
        other.setTotalLikesCount(getTotalLikesCount());
        other.setPrivacy(getPrivacyType());
        other.setTitle(getTitle());
        other.setMediaDescription(getMediaDescription());
    }

    @Override
    public boolean equals(Object o) {
        // Uses getClass rather than instanceof, so two different subclasses are never equal even
        // when every field matches.
        if (o == null || getClass() != o.getClass())
            return false;

        Media<?> media = (Media<?>) o;

        if (mediaType != media.mediaType)
            return false;
        if (Double.compare(media.dateCreated, dateCreated) != 0)
            return false;
        if (Double.compare(media.dateIngested, dateIngested) != 0)
            return false;
        if (privacyType != media.privacyType)
            return false;
        if (mediaDisplayType != media.mediaDisplayType)
            return false;
        if (totalLikesCount != media.totalLikesCount)
            return false;
        if (totalMessagesCount != media.totalMessagesCount)
            return false;
        if (totalViewsCount != media.totalViewsCount)
            return false;
        if (viewersCount != media.viewersCount)
            return false;
        if (mIslikedByLoggedInUser != media.mIslikedByLoggedInUser)
            return false;
        if (id != null ? !id.equals(media.id) : media.id != null)
            return false;
        if (avatarName != null ? !avatarName.equals(media.avatarName) : media.avatarName != null)
            return false;
        if (contentUrl != null ? !contentUrl.equals(media.contentUrl) : media.contentUrl != null)
            return false;
        if (groups != null ? !groups.equals(media.groups) : media.groups != null)
            return false;
        if (identityId != null ? !identityId.equals(media.identityId) : media.identityId != null)
            return false;
        if (location != null ? !location.equals(media.location) : media.location != null)
            return false;
        if (owner != null ? !owner.equals(media.owner) : media.owner != null)
            return false;
        if (mediaDescription != null ? !mediaDescription.equals(media.mediaDescription) : media.mediaDescription != null)
            return false;
        if (tags != null ? !tags.equals(media.tags) : media.tags != null)
            return false;
        if (thumbnailUrl != null ? !thumbnailUrl.equals(media.thumbnailUrl) : media.thumbnailUrl != null)
            return false;
        if (title != null ? !title.equals(media.title) : media.title != null)
            return false;
        if (username != null ? !username.equals(media.username) : media.username != null)
            return false;
        // ready, type and qbDialogId take no part in equality or in hashCode.
        return isAddedToFavorite().equals(media.isAddedToFavorite());

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, each folded in with the usual 31 multiplier so that
        // equal objects hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + mediaType;
        result = 31 * result + (avatarName != null ? avatarName.hashCode() : 0);
        result = 31 * result + (contentUrl != null ? contentUrl.hashCode() : 0);
        long temp;
        // Each double is hashed by folding the high and low 32 bits of its bit pattern, as
        // Double.hashCode does.
        temp = Double.doubleToLongBits(dateCreated);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(dateIngested);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (groups != null ? groups.hashCode() : 0);
        result = 31 * result + (identityId != null ? identityId.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (mediaDescription != null ? mediaDescription.hashCode() : 0);
        result = 31 * result + privacyType;
        result = 31 * result + mediaDisplayType;
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + totalLikesCount;
        result = 31 * result + totalMessagesCount;
        result = 31 * result + totalViewsCount;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + viewersCount;
        result = 31 * result + (mIslikedByLoggedInUser ? 1 : 0);
        result = 31 * result + isAddedToFavorite().hashCode();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in initFromParcel; adding or moving a field means
        // changing both.
        dest.writeString(getAvatarName());
        // An empty placeholder list; initFromParcel reads it and throws it away.
        dest.writeStringList(new ArrayList<String>());
        // A null content URL is written as an empty string, so after a round trip it comes back as
        // "" rather than null.
        dest.writeString(getContentUrl() == null ? "" : getContentUrl());
        dest.writeDouble(getDateCreated());
        dest.writeDouble(getDateIngested());
        List<String> groups = getGroups();
        // Null groups and tags are written as empty lists, so a round trip turns null into an
        // empty list.
        dest.writeStringList(groups == null ? new ArrayList<String>() : groups);
        dest.writeString(getId());
        dest.writeString(getIdentityId());
        dest.writeParcelable(getLocation(), 0);
        dest.writeString(getMediaDescription());
        dest.writeInt(getMediaDisplayType());
        dest.writeParcelable(getOwner(), 0);
        List<String> tags = getTags();
        dest.writeStringList(tags == null ? new ArrayList<String>() : tags);
        dest.writeString(getTitle());
        dest.writeInt(getTotalLikesCount());
        dest.writeInt(getTotalMessagesCount());
        dest.writeInt(getTotalViewsCount());
        dest.writeString(getUsername());
        dest.writeInt(getViewersCount());
        dest.writeInt(getPrivacyType());
        // isReady is written rather than the raw field, so a null ready arrives as true.
        dest.writeByte(isAddedToFavorite() ? (byte) 1 : 0);
        dest.writeByte(isReady() ? (byte) 1 : 0);
        dest.writeString(getQbDialogId());
    }

    /**
     * Subclasses can extend this through initFromParcel; mediaType again comes from getMediaType,
     * not from the parcel.
     */
    public Media(Parcel parcel) {
        mediaType = getMediaType();
        initFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must follow the write order exactly, or every later field is read from the wrong
     * offset.
     */
    protected void initFromParcel(Parcel in) {
        setAvatarName(in.readString());
        in.readStringList(new ArrayList<String>());
        setContentUrl(in.readString());
        setDateCreated(in.readDouble());
        setDateIngested(in.readDouble());
        ArrayList<String> internalGroupList = new ArrayList<>();
        in.readStringList(internalGroupList);
        // setGroups recomputes privacyType from these groups, but setPrivacy further down then
        // rebuilds the groups from the stored code, so the parcelled code wins.
        setGroups(internalGroupList);
        setId(in.readString());
        setIdentityId(in.readString());
        setLocation(in.readParcelable(Location.class.getClassLoader()));
        setMediaDescription(in.readString());
        setMediaDisplayType(in.readInt());
        // Each nested parcelable is read with its own class's loader so the platform can
        // instantiate it.
        setOwner(in.readParcelable(User.class.getClassLoader()));
        ArrayList<String> internalTagList = new ArrayList<>();
        in.readStringList(internalTagList);
        setTags(internalTagList);
        setTitle(in.readString());
        setTotalLikesCount(in.readInt());
        setTotalMessagesCount(in.readInt());
        setTotalViewsCount(in.readInt());
        setUsername(in.readString());
        setViewersCount(in.readInt());
        // A stored code of 3 also resets the display type read earlier to 2.
        setPrivacy(in.readInt());
        setAddedToFavorite(AppUtils.isFlagSet(in.readByte()));
        setReady(AppUtils.isFlagSet(in.readByte()));
        setQbDialogId(in.readString());
    }

    public abstract String getFileName();

    public abstract String getFileBucketName();

    public abstract String getThumbnailBucketName();

    public abstract int getMediaType();

    public abstract String getContentUrl();

    public abstract String getThumbnailName();

    public abstract String getSmallThumbnailUrl();

    public abstract String getThumbnailUrl();

    public String getAvatarName() {
        return avatarName;
    }

    /**
     * Example: dateIngested 0 and dateCreated 1500.7 give the created time, (long) 1500.7 = 1500,
     * times 1000 = 1500000 ms; any nonzero dateIngested is used instead.
     */
    public long getComparatorDate() {
        return Double.compare(dateIngested, DATE_COMPARE_0) == 0 ? getDateCreatedMilliseconds() : getDateIngestedMilliseconds();
    }

    public double getDateCreated() {
        return dateCreated;
    }

    public long getDateCreatedMilliseconds() {
        // The cast binds before the multiply, so fractions of a second are dropped: 1.999 becomes
        // 1000 ms. The stored value is therefore treated as seconds.
        return (long) dateCreated * 1000L;
    }

    public double getDateIngested() {
        return dateIngested;
    }

    public long getDateIngestedMilliseconds() {
        // Same seconds-to-milliseconds conversion as dateCreated, so the ingested value is also
        // treated as seconds, whatever its setter's parameter is named.
        return (long) dateIngested * 1000L;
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

    public int getMediaDisplayType() {
        return mediaDisplayType;
    }

    /**
     * Codes outside 0 to 4 give null, so callers must allow for a null name.
     */
    public String getMediaDisplayTypeName() {
        switch (mediaDisplayType) {
            case 0:
                return "VOD";
            case 1:
                return "Live";
            case 2:
                return "Local";
            case 3:
                return "Uploading";
            case 4:
                return "Youtube";
            default:
                return null;
        }
    }

    public User getOwner() {
        return owner;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public String getQbDialogId() {
        return qbDialogId;
    }

    public List<String> getTags() {
        return tags;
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

    public int getViewersCount() {
        return viewersCount;
    }

    public String getViewsCountString() {
        int viewsCount = getTotalViewsCount();
        // The count is passed both as the plural quantity and as the format argument, so the text
        // shows the number with the right plural form.
        return AppUtils.getPluralString(R.plurals.view, viewsCount, viewsCount);
    }

    public Boolean isAddedToFavorite() {
        return mIsAddedToFavorite == null ? Boolean.FALSE : mIsAddedToFavorite;
    }

    /**
     * Checks local storage for a like by the session's identity, with video likes for type 0 and
     * photo likes for type 1; any other type gives false.
     */
    public boolean isLikedByLoggedInUser() {
        int type = getMediaType();
        String mediaId = getId();
        String featuredUserId = SessionManager.getInstance().getIdentityId();
        switch (type) {
            case 0:
                return UserStorage.getVideoLike(mediaId, featuredUserId) != null;
            case 1:
                return UserStorage.getPhotoLike(mediaId, featuredUserId) != null;
            default:
                return false;
        }
    }

    public boolean isLive() {
        return mediaDisplayType == 1;
    }

    public boolean isLocal() {
        return mediaDisplayType == 2;
    }

    public boolean isOffline() {
        return privacyType == 3;
    }

    public boolean isOnlyMe() {
        return privacyType == 0;
    }

    /**
     * True for codes 0 and 1.
     */
    public boolean isOnlyMeOrPrivate() {
        return isOnlyMe() || isPrivate();
    }

    public boolean isPrivate() {
        return privacyType == 1;
    }

    public boolean isPublic() {
        return privacyType == 2;
    }

    public boolean isReady() {
        return ready == null || ready == Boolean.TRUE;
    }

    public boolean isVod() {
        return mediaDisplayType == 0;
    }

    public void setAddedToFavorite(boolean isLiked) {
        this.mIsAddedToFavorite = isLiked;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setDateCreated(double createdTime) {
        this.dateCreated = createdTime;
    }

    public void setDateIngested(double dateIngestedMilliseconds) {
        this.dateIngested = dateIngestedMilliseconds;
    }

    /**
     * Groups are the source here: privacyType is recomputed from them at once, so setting groups
     * overrides any earlier setPrivacy.
     */
    public void setGroups(List<String> groups) {
        this.groups = groups;
        setPrivacyType();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setLikedByLoggedInUser(boolean isLiked) {
        mIslikedByLoggedInUser = isLiked;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMediaDescription(String description) {
        this.mediaDescription = description;
    }

    public void setMediaDisplayType(int mediaDisplayType) {
        this.mediaDisplayType = mediaDisplayType;
    }

    public void setMediaDisplayTypeLive() {
        this.mediaDisplayType = 1;
    }

    /**
     * Sets code 2, which getMediaDisplayTypeName names "Local" and isLocal checks.
     */
    public void setMediaDisplayTypeOffline() {
        this.mediaDisplayType = 2;
    }

    public void setMediaDisplayTypeRecorded() {
        this.mediaDisplayType = 0;
    }

    public void setOwner(User createdBy) {
        this.owner = createdBy;
    }

    /**
     * Codes outside 0 to 3 are ignored and leave both the code and the groups unchanged. Offline
     * also switches the display type to 2.
     */
    public void setPrivacy(int newPrivacyValue) {
        switch (newPrivacyValue) {
            case 2:
                setPublic();
                break;
            case 1:
                setPrivate();
                break;
            case 0:
                setOnlyMe();
                break;
            case 3:
                setOffline();
                setMediaDisplayType(2);
                break;
        }
    }

    /**
     * Recomputes the code from the current groups, the reverse of setPrivacy.
     */
    public void setPrivacyType() {
        this.privacyType = MediaPrivacyUtils.getPrivacyType(groups);
    }

    public void setQbDialogId(String qbDialogId) {
        this.qbDialogId = qbDialogId;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setViewersCount(int viewersCount) {
        this.viewersCount = viewersCount;
    }
}
