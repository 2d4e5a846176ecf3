/*
 * Row model for one directed link between a follower identity id and a user identity id. Each link
 * is a separate auto-numbered row, and nothing here stops the same pair from being saved twice.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = VuMeDatabase.class)
public class SQLFollowers extends BaseModel {
    /**
     * Protected with no accessors, so only subclasses and package code see it. The database
     * assigns it on insert.
     */
    @PrimaryKey(autoincrement = true)
    protected long primaryKey;

    @Column
    private String followerIdentityId;

    @Column
    private String userIdentityId;

    public String getFollowerIdentityId() {
        return followerIdentityId;
    }

    public String getUserIdentityId() {
        return userIdentityId;
    }

    public void setFollowerIdentityId(String followerIdentityId) {
        this.followerIdentityId = followerIdentityId;
    }

    public void setUserIdentityId(String userIdentityId) {
        this.userIdentityId = userIdentityId;
    }
}
