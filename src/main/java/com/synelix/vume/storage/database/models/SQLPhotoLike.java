/*
 * Row model pairing a photo id with a user identity id. Both fields together form the primary key,
 * so saving the same pair again addresses the existing row, while either id alone may repeat
 * across rows.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = VuMeDatabase.class)
public class SQLPhotoLike extends BaseModel {
    @PrimaryKey
    protected String photoId;

    @PrimaryKey
    protected String userIdentityId;

    public String getPhotoId() {
        return photoId;
    }

    public String getUserIdentityId() {
        return userIdentityId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setUserIdentityId(String userIdentityId) {
        this.userIdentityId = userIdentityId;
    }

    @Override
    public String toString() {
        return "SQLPhotoLike {" + "photoId=" + photoId + ", userId=" + userIdentityId
                + "}";
    }
}
