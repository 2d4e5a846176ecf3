/*
 * Row model pairing a video id with a user identity id. Both fields form a composite primary key,
 * so the same pair maps to one row, while either id alone may appear in many rows.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = VuMeDatabase.class)
public class SQLVideoLike extends BaseModel {
    @PrimaryKey
    protected String videoId;

    @PrimaryKey
    protected String userIdentityId;

    public String getUserIdentityId() {
        return userIdentityId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setUserIdentityId(String userIdentityId) {
        this.userIdentityId = userIdentityId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * The identity field is printed under the label userId.
     */
    @Override
    public String toString() {
        return "SQLVideoLike {" + "videoId=" + videoId + ", userId=" + userIdentityId
                + "}";
    }
}
