// Stand-in for DBFlow 4's FlowManager (com.raizlabs.android.dbflow, not served by any registry):
// init(FlowConfig) loads the app's database holder (com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder,
// which DBFlow's annotation processor would generate in the app) and applies each database's config; afterwards
// it finds the database and the model adapter of each table.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.util.Log;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {
    private static final String HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";
    private static FlowConfig config;
    private static final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();
    private static final Map<Class<?>, DatabaseDefinition> databaseForClass = new HashMap<>();

    private FlowManager() {
    }

    /** Starts (or, when called again, restarts with a fresh holder) the app's databases. */
    public static synchronized void init(FlowConfig flowConfig) {
        // DBFlow skips a holder it has already loaded, so calling init again changes nothing
        // there; this stub first closes every open database and then loads the holder again.
        for (DatabaseDefinition definition : databaseForClass.values()) {
            definition.close();
        }
        config = flowConfig;
        databaseForTable.clear();
        databaseForClass.clear();
        try {
            DatabaseHolder holder = (DatabaseHolder) Class.forName(HOLDER).getDeclaredConstructor().newInstance();
            databaseForTable.putAll(holder.databaseDefinitionMap);
            databaseForClass.putAll(holder.databaseClassLookupMap);
        } catch (ClassNotFoundException e) {
            // As DBFlow does, a missing holder only leaves no database registered.
            Log.w("FlowManager", "Could not find the database holder " + HOLDER);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the app's database holder " + HOLDER, e);
        }
        for (DatabaseDefinition definition : databaseForClass.values()) {
            definition.applyDatabaseConfig(flowConfig.databaseConfigMap.get(definition.getAssociatedDatabaseClassFile()));
        }
    }

    public static Context getContext() {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init(FlowConfig) was not called");
        }
        return config.context;
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = databaseForTable.get(table);
        if (definition == null) {
            // DBFlow throws InvalidDBConfiguration here; this stub throws IllegalArgumentException
            // instead.
            throw new IllegalArgumentException("Model " + table.getName() + " is not registered with a database; "
                    + "was FlowManager.init(FlowConfig) called?");
        }
        return definition;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }
}
