// Stand-in for DBFlow 4's DatabaseConfig (com.raizlabs.android.dbflow, not served by any registry):
// per-database settings given to FlowConfig; here, which OpenHelper opens the database.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

/**
 * Keeps only the database class and the open-helper creator, while DBFlow's builder also sets the
 * database name, helper listener and transaction manager.
 */
public final class DatabaseConfig {
    final Class<?> databaseClass;
    final OpenHelperCreator openHelperCreator;

    DatabaseConfig(Builder builder) {
        databaseClass = builder.databaseClass;
        openHelperCreator = builder.openHelperCreator;
    }

    public interface OpenHelperCreator {
        OpenHelper createHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener helperListener);
    }

    public static final class Builder {
        final Class<?> databaseClass;
        OpenHelperCreator openHelperCreator;

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder openHelper(OpenHelperCreator openHelperCreator) {
            this.openHelperCreator = openHelperCreator;
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
