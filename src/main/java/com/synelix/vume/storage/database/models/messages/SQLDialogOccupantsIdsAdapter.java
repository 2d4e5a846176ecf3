/*
 * Describes to DBFlow the SQLDialogOccupantsIds table, where each row links a dialog id to one
 * occupant id under an auto-incremented integer id. Inserts leave the id out and let SQLite assign
 * it; AutoIncrementModelSaver then writes the new id back to the model through
 * updateAutoIncrement. Update, delete, exists and the primary condition all find rows by that id,
 * while the unique (dialogId, occupantId) constraint keeps each pair stored only once.
 */
package com.synelix.vume.storage.database.models.messages;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class SQLDialogOccupantsIdsAdapter extends ModelAdapter<SQLDialogOccupantsIds> {

    public static final Property<Integer> ID = new Property<>(SQLDialogOccupantsIds.class, "id");
    public static final Property<String> DIALOG_ID = new Property<>(SQLDialogOccupantsIds.class, "dialogId");
    public static final Property<Integer> OCCUPANT_ID = new Property<>(SQLDialogOccupantsIds.class, "occupantId");
    /**
     * Follows the column order of the full compiled insert: id, dialogId, occupantId.
     */
    public static final IProperty[] ALL_COLUMNS =
            new IProperty[]{ID,DIALOG_ID,OCCUPANT_ID};

    public SQLDialogOccupantsIdsAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public Class<SQLDialogOccupantsIds> getModelClass() {
        return SQLDialogOccupantsIds.class;
    }

    @Override
    public String getTableName() {
        return "`SQLDialogOccupantsIds`";
    }

    @Override
    public Property getProperty(String columnName) {
        // Unquoted and backtick-quoted names both resolve; any other name throws
        // IllegalArgumentException.
        columnName =  QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return ID;
            }
            case "`dialogId`": {
                return DIALOG_ID;
            }
            case "`occupantId`": {
                return OCCUPANT_ID;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final String getCreationQuery() {
        // With ON CONFLICT REPLACE, inserting a pair that already exists deletes the old row and
        // stores a new one with a fresh id instead of failing; for example, saving dialog "abc"
        // with occupant 7 twice leaves one row.
        return "CREATE TABLE IF NOT EXISTS `SQLDialogOccupantsIds`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `dialogId` TEXT, `occupantId` INTEGER, UNIQUE(`dialogId`,`occupantId`) ON CONFLICT REPLACE)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `SQLDialogOccupantsIds`(`id`,`dialogId`,`occupantId`) VALUES (?,?,?)";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Leaves out id so that SQLite fills the AUTOINCREMENT column; bindToInsertStatement binds
        // only the two remaining values, at start + 1 and start + 2.
        return "INSERT INTO `SQLDialogOccupantsIds`(`dialogId`,`occupantId`) VALUES (?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // The id is bound twice, once as the new value and once in the WHERE clause, as
        // bindToUpdateStatement does at positions 1 and 4.
        return "UPDATE `SQLDialogOccupantsIds` SET `id`=?,`dialogId`=?,`occupantId`=? WHERE `id`=?";
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, SQLDialogOccupantsIds model, int start) {
        sqLiteStatement.bindStringOrNull(start + 1, model.getDialogId());
        sqLiteStatement.bindNumberOrNull(start + 2, model.getOccupantId());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, SQLDialogOccupantsIds model) {
        sqLiteStatement.bindNumberOrNull(1, model.getId());
        sqLiteStatement.bindStringOrNull(2, model.getDialogId());
        sqLiteStatement.bindNumberOrNull(3, model.getOccupantId());
        sqLiteStatement.bindNumberOrNull(4, model.getId());
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, SQLDialogOccupantsIds model) {
        contentValues.put("`id`", model.getId());
        putOccupantValues(contentValues, model);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, SQLDialogOccupantsIds model) {
        values.put("`dialogId`", model.getDialogId());
        values.put("`occupantId`", model.getOccupantId());
    }

    public final void putOccupantValues(ContentValues values, SQLDialogOccupantsIds model) {
        values.put("`dialogId`", model.getDialogId());
        values.put("`occupantId`", model.getOccupantId());
    }

    @Override
    public final void bindToStatement(DatabaseStatement sqLiteStatement, SQLDialogOccupantsIds model) {
        sqLiteStatement.bindNumberOrNull(1, model.getId());
        bindOccupantValues(sqLiteStatement, model, 1);
    }

    public final void bindOccupantValues(DatabaseStatement sqLiteStatement, SQLDialogOccupantsIds model, int start) {
        sqLiteStatement.bindStringOrNull(start + 1, model.getDialogId());
        sqLiteStatement.bindNumberOrNull(start + 2, model.getOccupantId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, SQLDialogOccupantsIds model) {
        sqLiteStatement.bindNumberOrNull(1, model.getId());
    }

    @Override
    public final ModelSaver<SQLDialogOccupantsIds> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public Number getAutoIncrementingId(SQLDialogOccupantsIds model) {
        return model.getId();
    }

    @Override
    public void updateAutoIncrement(SQLDialogOccupantsIds model, Number id) {
        // The returned Number is narrowed to an int for the model's id.
        model.setId(id.intValue());
    }

    @Override
    public SQLDialogOccupantsIds newInstance() {
        return new SQLDialogOccupantsIds();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMNS;
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, SQLDialogOccupantsIds model) {
        // The id and occupant id default to null when their column is NULL, so a model loaded this
        // way can carry a null id.
        model.setId(cursor.getIntOrDefault("id", null));
        model.setDialogId(cursor.getStringOrDefault("dialogId"));
        model.setOccupantId(cursor.getIntOrDefault("occupantId", null));
    }

    @Override
    public boolean exists(SQLDialogOccupantsIds model, DatabaseWrapper wrapper) {
        return ((model.getId() != null && model.getId() > 0) || (model.getId() == null))  && SQLite.selectCountOf()
            .from(SQLDialogOccupantsIds.class).where(buildIdCondition(model)).hasData(wrapper);
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(SQLDialogOccupantsIds model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.eq(model.getId()));
        return clause;
    }

    public final OperatorGroup buildIdCondition(SQLDialogOccupantsIds model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.eq(model.getId()));
        return clause;
    }
}
