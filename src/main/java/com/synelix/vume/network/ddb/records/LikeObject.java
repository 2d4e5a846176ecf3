/*
 * Abstract base for a like stored in DynamoDB. Media type 0 picks VideoLikeObject and any other
 * value picks PhotoLikeObject, both in each static factory and in parcel reading. Subclasses put
 * the mapper annotations on their getters, so the same fields land under video or photo attribute
 * names. createRequest fills a new like from a Media, and writeToParcel and readFromParcel must
 * keep the same field order.
 */
package com.synelix.vume.network.ddb.records;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.models.Location;

import java.util.Date;
import java.util.Map;

public abstract class LikeObject implements Parcelable {

    protected static final String INDEX_PHOTO_ID = "photoId-identityId-index";
    protected static final String INDEX_VIDEO_ID = "videoId-identityId-index";

    /**
     * Taken from Media.getMediaType(); 0 means video and every other value means photo.
     */
    protected int mediaType;

    public static final Parcelable.Creator<LikeObject> CREATOR = new Parcelable.Creator<LikeObject>() {
        @Override
        public LikeObject createFromParcel(Parcel source) {
            return LikeObject.readFromParcel(source);
        }

        @Override
        public LikeObject[] newArray(int size) {
            return new LikeObject[size];
        }
    };
    /**
     * Location kept as a map for storing in DynamoDB.
     */
    protected Map<String, Double> location;
    protected String identityId;
    protected String createdAt;
    protected String mediaCreatedAt;
    protected String mediaId;
    /**
     * Starts null and is not set by updateFields; subclasses expose it as the mapper's version
     * attribute.
     */
    protected Long version;
    public abstract Long getVersion();
    public abstract void setVersion(Long version);

    public abstract Map<String, Double> getLocation();
    public abstract void setLocation(Map<String, Double> location);
    public abstract String getIdentityId();
    public abstract void setIdentityId(String identityId);

    public abstract String getMediaId();
    public abstract void setMediaId(String mediaId);

    public abstract String getMediaCreatedAt();
    public abstract void setMediaCreatedAt(String mediaCreatedAt);
    public abstract String getCreatedAt();
    public abstract void setCreatedAt(String createdAt);

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Picks the subclass from the media type, then fills it with updateFields; for example, a
     * media type of 2 yields a PhotoLikeObject.
     */
    public static LikeObject createRequest(String identityId, Media media) {
        LikeObject likeObject;
        if (media.getMediaType() == 0) {
            likeObject = new VideoLikeObject();
        } else {
            likeObject = new PhotoLikeObject();
        }

        likeObject.updateFields(identityId, media);
        return likeObject;
    }

    public static Class getClassName(int mediaType) {
        return mediaType == 0 ? VideoLikeObject.class : PhotoLikeObject.class;
    }

    public static LikeObject getLikeObject(int mediaType) {
        return mediaType == 0 ? new VideoLikeObject() : new PhotoLikeObject();
    }

    private static LikeObject readFromParcel(Parcel in) {
        LikeObject object;
        // The type is read first because it decides which subclass to build before the remaining
        // fields are read in write order.
        int type = in.readInt();
        object = type == 0 ? new VideoLikeObject() : new PhotoLikeObject();
        object.setMediaType(type);
        object.setIdentityId(in.readString());
        object.setMediaId(in.readString());
        // The location was written as a Location parcelable, so it is turned back into the map
        // form that DynamoDB stores.
        object.setLocation(((Location) in.readParcelable(Location.class.getClassLoader())).createMapForDynamoDb());
        object.setCreatedAt(in.readString());
        object.setMediaCreatedAt(in.readString());
        // readValue restores a version that was null before parcelling as null.
        object.setVersion((Long) in.readValue(Long.class.getClassLoader()));
        return object;
    }

    public void updateFields(String identityId, Media media) {
        mediaType = media.getMediaType();
        this.identityId = identityId;
        mediaId = media.getId();
        // Without a media location the current map is left unchanged, so a new object keeps a null
        // location.
        if (media.getLocation() != null) {
            location = media.getLocation().createMapForDynamoDb();
        }

        // The current time in milliseconds since the epoch, as a decimal string.
        createdAt = String.valueOf(new Date().getTime());
        mediaCreatedAt = String.valueOf(media.getDateCreated());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeString(identityId);
        dest.writeString(mediaId);
        dest.writeParcelable(Location.createLocationFromDynamoDb(location), 0);
        dest.writeString(createdAt);
        dest.writeString(mediaCreatedAt);
        // version is written as a value, so a like that has not been saved yet (version null) can
        // be parcelled.
        dest.writeValue(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the index keyed by media id: 0 gives videoId-identityId-index, and any other value,
     * say 1, gives photoId-identityId-index.
     */
    public static String getIndexName(int favoriteType) {
        return favoriteType == 0 ? INDEX_VIDEO_ID : INDEX_PHOTO_ID;
    }
}
