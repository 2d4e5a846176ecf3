/*
 * Row model for video metadata, with a lookup by video id and a static helper that changes the
 * stored duration of one row. The helper reads the row with getVideoMetaDataWithId, changes it in
 * memory, and writes it back with BaseModel.update. Setters alone only change the object in
 * memory.
 */
package com.synelix.vume.storage.database.models;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = VuMeDatabase.class)
public class SQLVideo extends BaseModel {
    /**
     * Assigned by the database on insert. update uses it to find the row, which is why the helper
     * must first load the row rather than build a new object.
     */
    @PrimaryKey(autoincrement = true)
    long primaryKey;

    /**
     * The video's own identifier, used for lookups. It is a plain column with no unique
     * constraint.
     */
    @Column
    private String id;

    @Column
    private String description;

    @Column
    private String title;

    @Column
    private double latitude;

    @Column
    private double longitude;

    @Column
    private String ownerIdentityId;

    @Column
    private String userName;

    @Column
    private String type;

    /**
     * Stored as a double like the coordinates and duration, so its unit follows whatever callers
     * store.
     */
    @Column
    private double dateInterval;

    @Column
    private double duration;

    /**
     * A path on the device, stored as text. Nothing here checks that the file exists.
     */
    @Column
    private String localFilePath;

    /**
     * status, uploadStatus and privacyType are independent int codes, each left at 0 until set.
     */
    @Column
    private int status;

    @Column
    private int uploadStatus;

    @Column
    private int privacyType;

    /**
     * Does nothing for a null or empty id, for a duration below 1 such as 0.5, or when no row
     * matches. Otherwise only the duration changes in memory, but update writes back every column
     * of the loaded row.
     */
    public static void UpdateVideoDuration(final String videoId, final double duration) {
        if (TextUtils.isEmpty(videoId) || duration < 1) {
            return;
        }
        SQLVideo vMeta = getVideoMetaDataWithId(videoId);
        if (vMeta == null) {
            return;
        }
        vMeta.setDuration(duration);
        vMeta.update();
    }

    /**
     * querySingle gives null when no row has this id. When several do, it gives just the first.
     */
    public static SQLVideo getVideoMetaDataWithId(final String id) {
        return new Select()
                .from(SQLVideo.class)
                .where(SQLVideo_Table.id.is(id))
                .querySingle();
    }

    public double getDateInterval() {
        return dateInterval;
    }

    public String getDescription() {
        return description;
    }

    public double getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getOwnerIdentityId() {
        return ownerIdentityId;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setDateInterval(double dateInterval) {
        this.dateInterval = dateInterval;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOwnerIdentityId(String ownerIdentityId) {
        this.ownerIdentityId = ownerIdentityId;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * localFilePath, uploadStatus and privacyType are left out, and dateInterval is printed in
     * quotes.
     */
    @Override
    public String toString() {
        return "SQLVideo{" +
                "primaryKey=" + primaryKey +
                ", id='" + id + '\'' +
                ", videoDescription='" + description + '\'' +
                ", title='" + title + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", ownerIdentityId='" + ownerIdentityId + '\'' +
                ", userName='" + userName + '\'' +
                ", type='" + type + '\'' +
                ", dateInterval='" + dateInterval + '\'' +
                ", duration=" + duration +
                ", status=" + status +
                '}';
    }
}
