/*
 * Static aliases of SQLVideoAdapter properties for DBFlow queries.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * The SQLVideo columns the queries name: id and videoId are both the server id (column id);
 * identityId is the owner's (column ownerIdentityId).
 */
public final class SQLVideo_Table {
    public static final Property<String> id = SQLVideoAdapter.id;

    /**
     * The same Property as id, so a query on videoId and one on id are identical.
     */
    public static final Property<String> videoId = SQLVideoAdapter.id;

    public static final Property<String> identityId = SQLVideoAdapter.ownerIdentityId;
}
