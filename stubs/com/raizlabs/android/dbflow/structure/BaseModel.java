// Stand-in for DBFlow 4's BaseModel (com.raizlabs.android.dbflow, not served by any registry):
// a table row that saves, updates and deletes itself through its table's ModelAdapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * DBFlow's BaseModel also has insert, exists and load; this stub has only save, update, delete and
 * async.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class BaseModel {

    private ModelAdapter adapter() {
        return FlowManager.getModelAdapter(getClass());
    }

    /** Updates the row when it exists, else inserts it. */
    public boolean save() {
        return adapter().save(this);
    }

    public boolean update() {
        return adapter().update(this);
    }

    public boolean delete() {
        return adapter().delete(this);
    }

    public AsyncModel<BaseModel> async() {
        return new AsyncModel<>(this);
    }
}
