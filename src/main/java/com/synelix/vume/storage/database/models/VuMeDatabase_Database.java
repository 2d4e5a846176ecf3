/*
 * The constructor registers every table adapter with the DatabaseHolder, then one migration per
 * version step; the getters tie this definition to VuMeDatabase's class, name and version, so the
 * constants there decide which file opens and which migrations run. DBFlow runs each migration
 * whose number is above the stored version and at most the current one.
 */
package com.synelix.vume.storage.database.models;

import com.synelix.vume.storage.database.migrations.AddIsProColumnMigration;
import com.synelix.vume.storage.database.migrations.AddLocalFilePathMigration;
import com.synelix.vume.storage.database.migrations.AddPrivacyTypeMigration;
import com.synelix.vume.storage.database.migrations.CreateTablesMigration;
import com.synelix.vume.storage.database.models.messages.SQLBlockedUsersIdsAdapter;
import com.synelix.vume.storage.database.models.messages.SQLDialogAdapter;
import com.synelix.vume.storage.database.models.messages.SQLDialogOccupantsIdsAdapter;
import com.synelix.vume.storage.database.models.messages.SQLMessageAdapter;
import com.synelix.vume.storage.database.models.messages.SQLMessagePropertiesAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The definition of VuMeDatabase, in the shape DBFlow generates for a database class: the adapter
 * of every table, and the migrations by version. A database of an older version gets, in order,
 * the privacyType (2) and localFilePath (3) columns of SQLVideo, SQLUser's isPro (4), then every
 * media, like, favorite, follower and messaging table rebuilt to the current schema (5).
 */
public final class VuMeDatabase_Database extends DatabaseDefinition {

    public VuMeDatabase_Database(DatabaseHolder holder) {
        // Each adapter is built with this definition and registered through the holder; a table
        // left out here is unknown to DBFlow.
        addModelAdapter(new SQLUserAdapter(this), holder);
        addModelAdapter(new SQLVideoAdapter(this), holder);
        addModelAdapter(new SQLPhotoAdapter(this), holder);
        addModelAdapter(new SQLVideoLikeAdapter(this), holder);
        addModelAdapter(new SQLPhotoLikeAdapter(this), holder);
        addModelAdapter(new SQLFavoriteObjectAdapter(this), holder);
        addModelAdapter(new SQLFollowersAdapter(this), holder);
        addModelAdapter(new SQLBlockedUsersIdsAdapter(this), holder);
        addModelAdapter(new SQLDialogAdapter(this), holder);
        addModelAdapter(new SQLDialogOccupantsIdsAdapter(this), holder);
        addModelAdapter(new SQLMessageAdapter(this), holder);
        addModelAdapter(new SQLMessagePropertiesAdapter(this), holder);
        // Numbers are target versions: an install at version 1 runs 2, 3, 4 and 5 in that order,
        // while one at 4 runs only 5.
        addMigration(2, new AddPrivacyTypeMigration(SQLVideo.class));
        addMigration(3, new AddLocalFilePathMigration(SQLVideo.class));
        addMigration(4, new AddIsProColumnMigration(SQLUser.class));
        // Takes no model class, unlike the column migrations above.
        addMigration(5, new CreateTablesMigration());
    }

    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        return VuMeDatabase.class;
    }

    @Override
    public String getDatabaseName() {
        return VuMeDatabase.NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return VuMeDatabase.VERSION;
    }
}
