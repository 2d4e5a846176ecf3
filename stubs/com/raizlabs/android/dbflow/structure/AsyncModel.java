// Stand-in for DBFlow 4's AsyncModel (com.raizlabs.android.dbflow, not served by any registry):
// what BaseModel.async() returns. Like the stand-in's async queries, its work runs at once on the calling thread.
package com.raizlabs.android.dbflow.structure;

public class AsyncModel<T extends BaseModel> {
    private final T model;

    public AsyncModel(T model) {
        this.model = model;
    }

    /**
     * DBFlow's AsyncModel also offers insert, update and delete; this stub has only save.
     */
    public void save() {
        model.save();
    }
}
