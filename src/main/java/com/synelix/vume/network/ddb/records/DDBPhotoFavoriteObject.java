/*
 * Records that one user favourited one photo. The record is keyed by the user's identity id with
 * the photo id as range key, so each user holds at most one item per photo. createObject builds a
 * new record from a Media and the current session. The Parcelable form comes from
 * DDBFavoriteObject, with CREATOR and the protected constructor passing the parcel up to it.
 * Mapper annotations sit on the fields and on most getters, with the same attribute names.
 */
package com.synelix.vume.network.ddb.records;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.models.Location;
import com.synelix.vume.utils.KeyboardUtils;

@DynamoDBTable(tableName = "DYNAMICALLY_GENERATED_BY_PROPERTIES_FILE")
public class DDBPhotoFavoriteObject extends DDBFavoriteObject implements Parcelable {
    public static final String FAVORITE_ID_COLUMN = "identityId";
    public static final String MEDIA_ID_COLUMN = "photoId";
    public static final String MEDIA_CREATED_AT_COLUMN = "photoCreatedAt";
    /**
     * Attribute names; FAVORITE_ID_COLUMN names the hash key and MEDIA_ID_COLUMN the range key.
     */
    public static final String LOCATION_COLUMN = "location";
    public static final String CREATED_DATE_COLUMN = "createdAt";

    @DynamoDBAttribute(attributeName = CREATED_DATE_COLUMN)
    private String mCreatedDate;

    @DynamoDBAttribute(attributeName = MEDIA_CREATED_AT_COLUMN)
    private String mMediaCreatedAt;

    @DynamoDBHashKey(attributeName = FAVORITE_ID_COLUMN)
    private String identityId;

    @DynamoDBRangeKey(attributeName = MEDIA_ID_COLUMN)
    private String mediaId;

    @DynamoDBAttribute(attributeName = LOCATION_COLUMN)
    private Location mLocation;

    /**
     * Takes the identity id from the session singleton and the current timestamp as the creation
     * date, both stored as strings. A null media throws NullPointerException.
     */
    public static DDBPhotoFavoriteObject createObject(Media media) {
        String identityId = SessionManager.getInstance().getIdentityId();
        DDBPhotoFavoriteObject object = new DDBPhotoFavoriteObject();
        object.identityId = identityId;
        object.mediaId = media.getId();

        // Location starts with null coordinates.
        object.mLocation = new Location();
        object.mCreatedDate = String.valueOf(KeyboardUtils.getCurrentTimestamp());
        object.mMediaCreatedAt = String.valueOf(media.getDateCreated());
        return object;
    }

    @Override
    @DynamoDBAttribute(attributeName = CREATED_DATE_COLUMN)
    public String getCreatedDate() {
        return mCreatedDate;
    }

    @Override
    @DynamoDBHashKey(attributeName = FAVORITE_ID_COLUMN)
    public String getIdentityId() {
        return identityId;
    }

    @Override
    @DynamoDBAttribute(attributeName = LOCATION_COLUMN)
    public Location getLocation() {
        return mLocation;
    }

    @Override
    public String getMediaCreatedAt() {
        return mMediaCreatedAt;
    }

    @Override
    @DynamoDBRangeKey(attributeName = MEDIA_ID_COLUMN)
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public void setCreatedDate(String createdDate) {
        this.mCreatedDate = createdDate;
    }

    @Override
    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    @Override
    public void setLocation(Location location) {
        this.mLocation = location;
    }

    @Override
    public void setMediaCreatedAt(String mediaCreatedAt) {
        this.mMediaCreatedAt = mediaCreatedAt;
    }

    @Override
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * The mapper and createObject both build instances through this no-arg constructor.
     */
    public DDBPhotoFavoriteObject() {
    }

    public static final Creator<DDBPhotoFavoriteObject> CREATOR = new Creator<DDBPhotoFavoriteObject>() {
        @Override
        public DDBPhotoFavoriteObject createFromParcel(Parcel source) {
            return new DDBPhotoFavoriteObject(source);
        }

        @Override
        public DDBPhotoFavoriteObject[] newArray(int size) {
            return new DDBPhotoFavoriteObject[size];
        }
    };

    /**
     * Leaves all reading to the base constructor. That works because none of this class's fields
     * has an initialiser that would overwrite the values it sets.
     */
    protected DDBPhotoFavoriteObject(Parcel in) {
        super(in);
    }
}
