/*
 * Re-exports SQLPhotoLikeAdapter's properties; identityId holds the very Property of the adapter's
 * userIdentityId, so both name one column.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * The SQLPhotoLike columns the queries name: identityId is the liking user's (column
 * userIdentityId).
 */
public final class SQLPhotoLike_Table {
    public static final Property<String> photoId = SQLPhotoLikeAdapter.photoId;

    public static final Property<String> identityId = SQLPhotoLikeAdapter.userIdentityId;
}
