/*
 * Maps one favourite of a video to a DynamoDB item for the mapper. The current identity is the
 * hash key and the video id the range key, so an identity holds at most one favourite per video.
 * createObject builds a ready-to-save item from a Media. CREATOR and the protected constructor
 * restore an item from a Parcel through the parent class. Both timestamps are kept as strings.
 */
package com.synelix.vume.network.ddb.records;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.models.Location;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.KeyboardUtils;

@DynamoDBTable(
        tableName = "DYNAMICALLY_GENERATED_BY_PROPERTIES_FILE"
)
public class DDBVideoFavoriteObject extends DDBFavoriteObject implements Parcelable {
    /**
     * The field and getter annotations share these column name constants, so renaming one here
     * changes the stored attribute name for both.
     */
    public static final String MEDIA_ID_COLUMN = "videoId";
    public static final String FAVORITE_ID_COLUMN = "identityId";
    public static final String LOCATION_COLUMN = "location";
    public static final String CREATED_DATE_COLUMN = "createdDate";
    public static final String MEDIA_CREATED_AT_COLUMN = "videoCreatedAt";

    public static final Creator<DDBVideoFavoriteObject> CREATOR = new Creator<DDBVideoFavoriteObject>() {
        @Override
        public DDBVideoFavoriteObject createFromParcel(Parcel source) {
            return new DDBVideoFavoriteObject(source);
        }

        @Override
        public DDBVideoFavoriteObject[] newArray(int size) {
            return new DDBVideoFavoriteObject[size];
        }
    };
    /**
     * The field annotations repeat those on the overriding getters, pairing identityId as hash key
     * with mediaId as range key.
     */
    @DynamoDBHashKey(attributeName = FAVORITE_ID_COLUMN)
    private String identityId;
    @DynamoDBRangeKey(attributeName = MEDIA_ID_COLUMN)
    private String mediaId;
    @DynamoDBAttribute(attributeName = LOCATION_COLUMN)
    private Location mLocation;
    @DynamoDBAttribute(attributeName = CREATED_DATE_COLUMN)
    private String mCreatedDate;
    @DynamoDBAttribute(attributeName = MEDIA_CREATED_AT_COLUMN)
    private String mMediaCreatedAt;

    public DDBVideoFavoriteObject() {

    }

    /**
     * Reads the identity from the session singleton, so a session must exist before calling. The
     * location is a fresh empty Location rather than the media's own, and media.getDateCreated()
     * is stored as its string form.
     */
    public static DDBVideoFavoriteObject createObject(Media media) {
        String identityId = SessionManager.getInstance().getIdentityId();
        DDBVideoFavoriteObject video = new DDBVideoFavoriteObject();
        video.setIdentityId(identityId);
        video.setMediaId(media.getId());
        video.setLocation(new Location());
        // The save time is stored as a decimal string of KeyboardUtils.getCurrentTimestamp(), so
        // sorting these as strings matches numeric order only while their digit counts are equal.
        video.setCreatedDate(String.valueOf(KeyboardUtils.getCurrentTimestamp()));
        video.setMediaCreatedAt(String.valueOf(media.getDateCreated()));
        return video;
    }

    /**
     * All parcel reading is delegated to the parent constructor.
     */
    protected DDBVideoFavoriteObject(Parcel in) {
        super(in);
    }

    @Override
    @DynamoDBAttribute(attributeName = CREATED_DATE_COLUMN)
    public String getCreatedDate() {
        return mCreatedDate;
    }

    @Override
    public void setCreatedDate(String createdDate) {
        mCreatedDate = createdDate;
    }

    /**
     * Overrides the parent getter so the hash-key annotation here applies to this class's own
     * identityId field.
     */
    @Override
    @DynamoDBHashKey(attributeName = FAVORITE_ID_COLUMN)
    public String getIdentityId() {
        return identityId;
    }

    @Override
    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    @Override
    @DynamoDBAttribute(attributeName = LOCATION_COLUMN)
    public Location getLocation() {
        return mLocation;
    }

    @Override
    public void setLocation(Location location) {
        mLocation = location;
    }

    @Override
    @DynamoDBRangeKey(attributeName = MEDIA_ID_COLUMN)
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public String getMediaCreatedAt() {
        return mMediaCreatedAt;
    }

    @Override
    public void setMediaCreatedAt(String createdAt) {
        mMediaCreatedAt = createdAt;
    }
}
