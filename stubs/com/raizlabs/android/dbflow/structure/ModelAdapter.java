// Stand-in for DBFlow 4's ModelAdapter (com.raizlabs.android.dbflow, not served by any registry):
// the base of the app's generated SQL*Adapter classes. They supply the table's SQL and the binding of
// each column; this class saves, updates and deletes models through them (via the adapter's ModelSaver).
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Collection;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;
    private ModelSaver<T> modelSaver;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract Property getProperty(String columnName);

    public abstract IProperty[] getAllColumnProperties();

    public abstract String getCreationQuery();

    /** INSERT naming every column (the auto-increment key included). */
    public abstract String getCompiledStatementQuery();

    public abstract String getUpdateStatementQuery();

    /** INSERT without the auto-increment key; the full insert when the table has none. */
    public String getInsertStatementQuery() {
        // In DBFlow the generated adapter must supply this query. Here, an adapter that does not
        // override it falls back to the full INSERT, which includes the auto-increment key.
        return getCompiledStatementQuery();
    }

    /** Null when the adapter has none: deletes then match getPrimaryConditionClause. */
    public String getDeleteStatementQuery() {
        // DBFlow adapters must supply their own delete statement; the null fallback exists only in
        // this stub.
        return null;
    }

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    /** Binds every column of getCompiledStatementQuery. */
    public void bindToStatement(DatabaseStatement statement, T model) {
        bindToInsertStatement(statement, model, 0);
    }

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract void bindToInsertValues(ContentValues values, T model);

    public void bindToContentValues(ContentValues values, T model) {
        bindToInsertValues(values, model);
    }

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract T newInstance();

    /** Null when the table has no auto-increment key. */
    public String getAutoIncrementingColumnName() {
        // When an adapter does not override this method or getAutoIncrementingId, DBFlow throws
        // InvalidDBConfiguration; this stub returns null instead.
        return null;
    }

    public Number getAutoIncrementingId(T model) {
        return null;
    }

    public void updateAutoIncrement(T model, Number id) {
    }

    public ModelSaver<T> createSingleModelSaver() {
        return new ModelSaver<>();
    }

    public synchronized ModelSaver<T> getModelSaver() {
        if (modelSaver == null) {
            modelSaver = createSingleModelSaver();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }

    private DatabaseWrapper database() {
        return databaseDefinition.getWritableDatabase();
    }

    public boolean save(T model) {
        return getModelSaver().save(model, database());
    }

    public boolean update(T model) {
        return getModelSaver().update(model, database());
    }

    public boolean delete(T model) {
        return getModelSaver().delete(model, database());
    }

    /** Saves each (non-null) model in one transaction. */
    public void saveAll(Collection<T> models) {
        DatabaseWrapper database = database();
        database.beginTransaction();
        try {
            for (T model : models) {
                if (model != null) {
                    getModelSaver().save(model, database);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
