/*
 * Row model for a table in VuMeDatabase that links an identity id to a media id, with a coordinate
 * pair and two date strings. DBFlow maps each annotated field to a column, and BaseModel supplies
 * the save, update and delete calls that write the row.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = VuMeDatabase.class)
public class SQLFavoriteObject extends BaseModel {
    /**
     * The database fills this in on insert, and a new object holds the Java default 0 until then.
     * It is package-visible and also has a setter, and changing it changes which row update and
     * delete address.
     */
    @PrimaryKey(autoincrement = true)
    long primaryKey;

    /**
     * Unset coordinates stay at 0.0, so they cannot be told apart from the point at latitude 0,
     * longitude 0.
     */
    @Column
    private double latitude;

    @Column
    private double longitude;

    @Column
    private String identityId;

    @Column
    private String mediaId;

    /**
     * Both dates are kept as plain text, so the column holds whatever format the caller passes,
     * and any ordering on it is textual.
     */
    @Column
    private String createdDate;

    @Column
    private String mediaCreatedAt;

    public String getCreatedDate() {
        return createdDate;
    }

    public String getIdentityId() {
        return identityId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMediaCreatedAt() {
        return mediaCreatedAt;
    }

    public String getMediaId() {
        return mediaId;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMediaCreatedAt(String mediaCreatedAt) {
        this.mediaCreatedAt = mediaCreatedAt;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Prints every column, including the primary key. String fields are quoted, and a null one
     * prints as the word null.
     */
    @Override
    public String toString() {
        return "SQLFavoriteObject{" +
                "primaryKey=" + primaryKey +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", identityId='" + identityId + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", mediaCreatedAt='" + mediaCreatedAt + '\'' +
                '}';
    }
}
