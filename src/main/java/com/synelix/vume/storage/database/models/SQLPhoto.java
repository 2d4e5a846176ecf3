/*
 * Row model for photo metadata, with two static helpers that read rows back through DBFlow's
 * Select builder. Setters only change the object in memory, and nothing is written until a
 * BaseModel save or update call.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

@Table(database = VuMeDatabase.class, allFields = true)
public class SQLPhoto extends BaseModel {
    /**
     * Assigned by the database on insert. It is separate from id, which holds the photo's own
     * identifier and is what the lookups use.
     */
    @PrimaryKey(autoincrement = true)
    long primaryKey;

    @Column
    private String ownerIdentityId;

    @Column
    private String id;

    /**
     * The creation time is a double, not a date type, so its unit and origin follow whatever
     * callers store.
     */
    @Column
    private double dateCreated;

    @Column
    private String description;

    @Column
    private String videoId;

    @Column
    private String username;

    @Column
    private String title;

    @Column
    private double latitude;

    @Column
    private double longitude;

    /**
     * Privacy and upload state are plain int codes, and their values are defined by the callers
     * that set them.
     */
    @Column
    private int typePrivacy;

    @Column
    private int uploadStatus;

    /**
     * querySingle returns null when no row has this id. Because id carries no unique constraint,
     * it returns just the first match when several rows share it.
     */
    public static SQLPhoto getPhotoMetaDataWithId(final String id) {
        return new Select()
                .from(SQLPhoto.class)
                .where(SQLPhoto_Table.id.is(id))
                .querySingle();
    }

    /**
     * Loads every photo row into memory with no filter or ordering. An empty table yields an empty
     * list.
     */
    public static List<SQLPhoto> getPhotosMetaData() {
        return new Select()
                .from(SQLPhoto.class)
                .queryList();
    }

    public double getDateCreated() {
        return dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getOwnerIdentityId() {
        return ownerIdentityId;
    }

    public String getTitle() {
        return title;
    }

    public int getTypePrivacy() {
        return typePrivacy;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public String getUsername() {
        return username;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setDateCreated(double dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOwnerIdentityId(String ownerIdentityId) {
        this.ownerIdentityId = ownerIdentityId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypePrivacy(int typePrivacy) {
        this.typePrivacy = typePrivacy;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * uploadStatus is not included in this output.
     */
    @Override
    public String toString() {
        return "SQLPhoto{" +
                "primaryKey=" + primaryKey +
                ", id='" + id + '\'' +
                ", dateCreated=" + dateCreated +
                ", description='" + description + '\'' +
                ", title='" + title + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", ownerIdentityId='" + ownerIdentityId + '\'' +
                ", username='" + username + '\'' +
                ", videoId='" + videoId + '\'' +
                ", typePrivacy='" + typePrivacy + '\'' +
                '}';
    }
}
