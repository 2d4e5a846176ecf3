/*
 * Builds the DBFlow configuration for VuMeDatabase so that it is opened through SQLCipher.
 * buildConfig registers a creator that makes an EncryptedOpenHelper for each database definition,
 * and that helper supplies the passphrase.
 */
package com.synelix.vume.data.db;

import com.synelix.vume.storage.database.models.VuMeDatabase;
import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sqlcipher.SQLCipherOpenHelper;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

public class EncryptedOpenHelper extends SQLCipherOpenHelper {

      public EncryptedOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        super(databaseDefinition, listener);
    }

    @Override
    protected String getCipherSecret() {
        // SQLCipher opens the database file with this string as its passphrase, so changing it
        // leaves an existing encrypted file unreadable.
        return "<db-cipher-secret>";
    }

    public static DatabaseConfig buildConfig() {
        return new DatabaseConfig.Builder(VuMeDatabase.class).openHelper(new DatabaseConfig.OpenHelperCreator() {
            @Override
            public OpenHelper createHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
                return new EncryptedOpenHelper(databaseDefinition, listener);
            }
        }).build();
    }
}
