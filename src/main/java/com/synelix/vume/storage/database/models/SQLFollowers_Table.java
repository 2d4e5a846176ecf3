/*
 * Re-exports the two identity id properties of SQLFollowersAdapter as static fields for building
 * DBFlow where-clauses.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * The SQLFollowers columns the queries name.
 */
public final class SQLFollowers_Table {
    public static final Property<String> userIdentityId = SQLFollowersAdapter.userIdentityId;

    public static final Property<String> followerIdentityId = SQLFollowersAdapter.followerIdentityId;
}
