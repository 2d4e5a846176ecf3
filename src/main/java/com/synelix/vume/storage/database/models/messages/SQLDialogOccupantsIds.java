/*
 * Links one occupant's integer id to a dialog id, one pair per object, as a DBFlow BaseModel whose
 * getters and setters do no checks.
 */
package com.synelix.vume.storage.database.models.messages;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SQLDialogOccupantsIds extends BaseModel {
    /**
     * Boxed Integer that stays null until set; the annotation does not enforce a value at runtime.
     */
    @NonNull
    private Integer id;

    private String dialogId;

    private Integer occupantId;

    public String getDialogId() {
        return dialogId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getOccupantId() {
        return occupantId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOccupantId(Integer occupantId) {
        this.occupantId = occupantId;
    }
}
