/*
 * Static aliases of SQLVideoLikeAdapter's videoId and userIdentityId properties; each is one
 * shared Property, so either name builds the same column reference.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * The SQLVideoLike columns the queries name: identityId is the liking user's (column
 * userIdentityId).
 */
public final class SQLVideoLike_Table {
    public static final Property<String> videoId = SQLVideoLikeAdapter.videoIdProperty;

    public static final Property<String> identityId = SQLVideoLikeAdapter.userIdentityIdProperty;
}
