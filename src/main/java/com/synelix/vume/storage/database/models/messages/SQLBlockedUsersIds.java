/*
 * Holds one blocked-user entry: a blocked user id tied to a user identity, plus an integer id that
 * SQLBlockedUsersIdsAdapter uses as the table's auto-incrementing key.
 */
package com.synelix.vume.storage.database.models.messages;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SQLBlockedUsersIds extends BaseModel {

    /**
     * Boxed Integer, null until the adapter writes back the generated key or loads it from a
     * cursor.
     */
    @NonNull
    private Integer id;

    private String userIdentityId;

    private String blockedUserId;

    public String getBlockedUserId() {
        return blockedUserId;
    }

    public Integer getId() {
        return id;
    }

    public String getUserIdentityId() {
        return userIdentityId;
    }

    public void setBlockedUserId(String blockedUserId) {
        this.blockedUserId = blockedUserId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUserIdentityId(String userIdentityId) {
        this.userIdentityId = userIdentityId;
    }
}
