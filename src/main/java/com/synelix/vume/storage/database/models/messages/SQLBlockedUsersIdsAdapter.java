/*
 * Maps SQLBlockedUsersIds objects to the `SQLBlockedUsersIds` table for DBFlow. It supplies the
 * creation, insert, update and delete SQL and binds model fields either by placeholder position or
 * by column name. Rows are keyed by an auto-incrementing Integer id, which the plain insert leaves
 * out and updateAutoIncrement writes back to the model. A UNIQUE constraint on the user identity
 * and blocked user pair uses ON CONFLICT REPLACE, so inserting a pair that already exists replaces
 * the old row instead of failing. Because the key is a nullable Integer, it is bound with
 * bindNumberOrNull rather than bindLong.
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

public final class SQLBlockedUsersIdsAdapter extends ModelAdapter {

    public static final Property<Integer> id = new Property(SQLBlockedUsersIds.class, "id");

    public static final Property<String> userIdentityId = new Property(SQLBlockedUsersIds.class, "userIdentityId");

    public static final Property<String> blockedUserId = new Property(SQLBlockedUsersIds.class, "blockedUserId");

    /**
     * In table column order with id first, matching the compiled insert and the update SET list.
     */
    public static final IProperty[] allProperties = new IProperty[]{id, userIdentityId, blockedUserId};

    public final String getTableName() {
        return "`SQLBlockedUsersIds`";
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    public final IProperty[] getAllColumnProperties() {
        return allProperties;
    }

    public SQLBlockedUsersIdsAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public boolean exists(Object object, DatabaseWrapper wrapper) {
        SQLBlockedUsersIds model = (SQLBlockedUsersIds) object;
        // An id of 0 or less returns false without a query; a positive or null id goes on to the
        // COUNT query built by primaryKeyCondition.
        return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf().from(SQLBlockedUsersIds.class).where(primaryKeyCondition(model)).hasData(wrapper);
    }

    public final OperatorGroup primaryKeyCondition(SQLBlockedUsersIds model) {
        OperatorGroup clause = OperatorGroup.clause();
        // Passes the boxed Integer as it is, including null.
        clause.and(id.eq(model.getId()));
        return clause;
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object object) {
        SQLBlockedUsersIds model = (SQLBlockedUsersIds) object;
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.getId()));
        return clause;
    }

    public final String getInsertStatementQuery() {
        // Two placeholders with id left out so SQLite assigns it; bindToInsertStatement fills them
        // with start 0.
        return "INSERT INTO `SQLBlockedUsersIds`(`userIdentityId`,`blockedUserId`) VALUES (?,?)";
    }

    public final String getCompiledStatementQuery() {
        // Three placeholders with id first; bindToStatement binds it at index 1 and the two user
        // columns at 2 and 3.
        return "INSERT INTO `SQLBlockedUsersIds`(`id`,`userIdentityId`,`blockedUserId`) VALUES (?,?,?)";
    }

    public final String getUpdateStatementQuery() {
        // Index 4 is the WHERE id; bindToUpdateStatement binds the same id to 1 and 4, so the row
        // keeps its key.
        return "UPDATE `SQLBlockedUsersIds` SET `id`=?,`userIdentityId`=?,`blockedUserId`=? WHERE `id`=?";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `SQLBlockedUsersIds` WHERE `id`=?";
    }

    public final String getCreationQuery() {
        // With ON CONFLICT REPLACE, inserting a pair that is already present deletes the old row
        // and inserts a new one with a new id. Blocking the same user twice for one identity
        // therefore leaves a single row.
        return "CREATE TABLE IF NOT EXISTS `SQLBlockedUsersIds`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userIdentityId` TEXT, `blockedUserId` TEXT, UNIQUE(`userIdentityId`,`blockedUserId`) ON CONFLICT REPLACE)";
    }

    public final Class<SQLBlockedUsersIds> getModelClass() {
        return SQLBlockedUsersIds.class;
    }

    public final Property getProperty(String str) {
        // Backticks are added when missing, so id and `id` both match; an unknown name throws.
        switch (QueryBuilder.quoteIfNeeded(str)) {
            case "`id`":
                return id;
            case "`userIdentityId`":
                return userIdentityId;
            case "`blockedUserId`":
                return blockedUserId;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Narrows the generated row id to int with intValue, so an id above Integer.MAX_VALUE would
     * wrap to a negative value.
     */
    @Override
    public void updateAutoIncrement(Object model, Number id) {
        ((SQLBlockedUsersIds) model).setId(Integer.valueOf(id.intValue()));
    }

    @Override
    public Number getAutoIncrementingId(Object model) {
        // Returns the boxed id, which may be null for a model that was never inserted.
        return ((SQLBlockedUsersIds) model).getId();
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement databaseStatement, Object object, int start) {
        SQLBlockedUsersIds model = (SQLBlockedUsersIds) object;
        // With start 0 this fills indexes 1 and 2 of the insert query; null strings bind as SQL
        // NULL.
        databaseStatement.bindStringOrNull(start + 1, model.getUserIdentityId());
        databaseStatement.bindStringOrNull(start + 2, model.getBlockedUserId());
    }

    @Override
    public void bindToStatement(DatabaseStatement databaseStatement, Object object) {
        SQLBlockedUsersIds model = (SQLBlockedUsersIds) object;
        // bindNumberOrNull binds SQL NULL for a null id, and SQLite assigns a key when NULL is
        // inserted into an INTEGER PRIMARY KEY column.
        databaseStatement.bindNumberOrNull(1, model.getId());
        // Offset 1 puts the user columns at indexes 2 and 3, after the key.
        bindUserValues(databaseStatement, model, 1);
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, Object object) {
        SQLBlockedUsersIds model = (SQLBlockedUsersIds) object;
        // A null id is put into the ContentValues as NULL.
        contentValues.put("`id`", model.getId());
        putUserValues(contentValues, model);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, Object object) {
        SQLBlockedUsersIds model = (SQLBlockedUsersIds) object;
        // The same two non-key columns as putUserValues, matching the insert query.
        contentValues.put("`userIdentityId`", model.getUserIdentityId());
        contentValues.put("`blockedUserId`", model.getBlockedUserId());
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement databaseStatement, Object object) {
        SQLBlockedUsersIds model = (SQLBlockedUsersIds) object;
        databaseStatement.bindNumberOrNull(1, model.getId());
        databaseStatement.bindStringOrNull(2, model.getUserIdentityId());
        databaseStatement.bindStringOrNull(3, model.getBlockedUserId());
        databaseStatement.bindNumberOrNull(4, model.getId());
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement databaseStatement, Object model) {
        // The single placeholder is the WHERE id; a null id binds as NULL.
        databaseStatement.bindNumberOrNull(1, ((SQLBlockedUsersIds) model).getId());
    }

    @Override
    public Object newInstance() {
        return new SQLBlockedUsersIds();
    }

    @Override
    public void loadFromCursor(FlowCursor flowCursor, Object object) {
        SQLBlockedUsersIds model = (SQLBlockedUsersIds) object;
        // Passing null as the default keeps the id null, not 0, when the column is missing or
        // NULL.
        model.setId(flowCursor.getIntOrDefault("id", (Integer) null));
        model.setUserIdentityId(flowCursor.getStringOrDefault("userIdentityId"));
        model.setBlockedUserId(flowCursor.getStringOrDefault("blockedUserId"));
    }

    @Override
    public final ModelSaver<SQLBlockedUsersIds> createSingleModelSaver() {
        // The saver writes the generated id back through updateAutoIncrement after an insert.
        return new AutoIncrementModelSaver();
    }

    /**
     * Binds the two non-key columns at start + 1 and start + 2; bindToStatement calls it with
     * start 1.
     */
    public final void bindUserValues(DatabaseStatement databaseStatement, SQLBlockedUsersIds model, int start) {
        databaseStatement.bindStringOrNull(start + 1, model.getUserIdentityId());
        databaseStatement.bindStringOrNull(start + 2, model.getBlockedUserId());
    }

    /**
     * bindToContentValues calls this after it has put the key.
     */
    public final void putUserValues(ContentValues contentValues, SQLBlockedUsersIds model) {
        contentValues.put("`userIdentityId`", model.getUserIdentityId());
        contentValues.put("`blockedUserId`", model.getBlockedUserId());
    }
}
