/*
 * Exposes the two columns of the blocked-users table as typed DBFlow properties for building
 * queries. Each field is the same Property instance that SQLBlockedUsersIdsAdapter declares, so
 * queries and the adapter name the same columns.
 */
package com.synelix.vume.storage.database.models.messages;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * The SQLBlockedUsersIds columns the queries name.
 */
public final class SQLBlockedUsersIds_Table {
    public static final Property<String> userIdentityId = SQLBlockedUsersIdsAdapter.userIdentityId;

    public static final Property<String> blockedUserId = SQLBlockedUsersIdsAdapter.blockedUserId;
}
