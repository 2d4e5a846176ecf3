/*
 * The work happens in the constructor: creating the generated database definition with this holder
 * as its argument is what adds it to the holder.
 */
package com.raizlabs.android.dbflow.config;

import com.synelix.vume.storage.database.models.VuMeDatabase_Database;

/**
 * The app's database holder, which DBFlow's annotation processor generates under this name and
 * FlowManager.init loads: it registers the app's one database, VuMeDatabase, and its tables.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        new VuMeDatabase_Database(this);
    }
}
