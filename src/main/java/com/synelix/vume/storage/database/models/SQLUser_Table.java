/*
 * Two static aliases of SQLUserAdapter's Property constants, so queries can match users by
 * identity id or by userUUID.
 */
package com.synelix.vume.storage.database.models;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * The SQLUser columns the queries name (DBFlow generates one such class per table).
 */
public final class SQLUser_Table {
    public static final Property<String> identityId = SQLUserAdapter.identityIdProperty;

    public static final Property<String> userUUID = SQLUserAdapter.userUUIDProperty;
}
