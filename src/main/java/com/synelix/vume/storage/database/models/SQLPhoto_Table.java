/*
 * Re-exports two SQLPhotoAdapter properties for DBFlow queries; identityId holds the very Property
 * of ownerIdentityId, so either filters by owner.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * The SQLPhoto columns the queries name: id is the server id; identityId is the owner's (column
 * ownerIdentityId).
 */
public final class SQLPhoto_Table {
    public static final Property<String> id = SQLPhotoAdapter.id;

    public static final Property<String> identityId = SQLPhotoAdapter.ownerIdentityId;
}
