/*
 * Holds the name and schema version that VuMeDatabase_Database reports to DBFlow; version 5
 * matches its highest registered migration.
 */
package com.synelix.vume.storage.database.models;

/**
 * The app's local database (file VuMeDatabase.db), named by the models' tables and by its config
 * (EncryptedOpenHelper); its tables and migrations are registered by VuMeDatabase_Database.
 */
public final class VuMeDatabase {
    public static final String NAME = "VuMeDatabase";

    public static final int VERSION = 5;
}
