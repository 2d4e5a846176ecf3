// Stand-in for DBFlow 4's ModelSaver (com.raizlabs.android.dbflow, not served by any registry):
// runs a model's insert, update and delete statements as its ModelAdapter writes and binds them.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Unlike DBFlow, no save, update, insert or delete here notifies model-change listeners.
 */
public class ModelSaver<T> {
    private ModelAdapter<T> modelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    public ModelAdapter<T> getModelAdapter() {
        return modelAdapter;
    }

    /** Updates the row when the adapter says it exists (and the update hits it), else inserts it. */
    public synchronized boolean save(T model, DatabaseWrapper database) {
        boolean saved = modelAdapter.exists(model, database) && update(model, database);
        return saved || insert(model, database) > -1;
    }

    public synchronized boolean update(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(modelAdapter.getUpdateStatementQuery());
        try {
            modelAdapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    /** Returns the new row id, -1 on failure. */
    public synchronized long insert(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(modelAdapter.getInsertStatementQuery());
        try {
            modelAdapter.bindToInsertStatement(statement, model, 0);
            // Unlike DBFlow's ModelSaver, this base insert does not write the new row id back
            // through updateAutoIncrement; only AutoIncrementModelSaver does that.
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public synchronized boolean delete(T model, DatabaseWrapper database) {
        boolean deleted;
        String query = modelAdapter.getDeleteStatementQuery();
        if (query == null) {
            deleted = SQLite.delete().from(modelAdapter.getModelClass())
                    .where(modelAdapter.getPrimaryConditionClause(model)).executeUpdateDelete(database) != 0;
        } else {
            DatabaseStatement statement = database.compileStatement(query);
            try {
                modelAdapter.bindToDeleteStatement(statement, model);
                deleted = statement.executeUpdateDelete() != 0;
            } finally {
                statement.close();
            }
        }
        modelAdapter.updateAutoIncrement(model, 0);
        return deleted;
    }
}
