/*
 * Stores SQLFollowers pairs, each linking a user identity to a follower identity, in an SQLite
 * table keyed by an auto-incremented primaryKey. DBFlow drives the class: the SQL strings fix each
 * statement's placeholders, the bind methods fill them in column order, and loadFromCursor
 * rebuilds a model from a row. Because the table's UNIQUE constraint covers the identity pair,
 * saving a pair that already exists replaces that row instead of adding a second one.
 */
package com.synelix.vume.storage.database.models;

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

/**
 * Maps {@link SQLFollowers} to the `SQLFollowers` table.
 */
public final class SQLFollowersAdapter extends ModelAdapter<SQLFollowers> {
  public static final Property<Long> primaryKey = new Property<Long>(SQLFollowers.class, "primaryKey");

  public static final Property<String> userIdentityId = new Property<String>(SQLFollowers.class, "userIdentityId");

  public static final Property<String> followerIdentityId = new Property<String>(SQLFollowers.class, "followerIdentityId");

  /**
   * Same order as the table's columns. The array is shared by every caller of
   * getAllColumnProperties.
   */
  public static final IProperty[] allColumns = {primaryKey,userIdentityId,followerIdentityId};

  public SQLFollowersAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SQLFollowers> getModelClass() {
    return SQLFollowers.class;
  }

  @Override
  public final String getTableName() {
    return "`SQLFollowers`";
  }

  @Override
  public final Property getProperty(String name) {
    // Bare or backticked names both match, and unknown names throw.
    final String quotedName = QueryBuilder.quoteIfNeeded(name);
    switch (quotedName) {
      case "`primaryKey`": {
        return primaryKey;
      }
      case "`userIdentityId`": {
        return userIdentityId;
      }
      case "`followerIdentityId`": {
        return followerIdentityId;
      }
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "primaryKey";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumns;
  }

  @Override
  public Number getAutoIncrementingId(SQLFollowers model) {
    return model.primaryKey;
  }

  @Override
  public void updateAutoIncrement(SQLFollowers model, Number id) {
    // Stores the id generated on insert, and the long conversion accepts any Number.
    model.primaryKey = id.longValue();
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement statement, SQLFollowers model,
      int start) {
    // With start 0 the two identities fill placeholders 1 and 2 of getInsertStatementQuery.
    // primaryKey is left for SQLite to assign.
    statement.bindStringOrNull(start + 1, model.getUserIdentityId());
    statement.bindStringOrNull(start + 2, model.getFollowerIdentityId());
  }

  @Override
  public void bindToInsertValues(ContentValues values, SQLFollowers model) {
    values.put("`userIdentityId`", model.getUserIdentityId());
    values.put("`followerIdentityId`", model.getFollowerIdentityId());
  }

  @Override
  public void bindToStatement(DatabaseStatement statement, SQLFollowers model) {
    // The key goes to placeholder 1. bindFieldsToStatement then runs with start 1, putting
    // userIdentityId at 2 and followerIdentityId at 3, which matches getCompiledStatementQuery.
    statement.bindLong(1, model.primaryKey);
    bindFieldsToStatement(statement, model, 1);
  }

  public final void bindFieldsToStatement(DatabaseStatement statement, SQLFollowers model,
      int start) {
    // Binds the same two values as bindToInsertStatement. Only the start offset decides which
    // placeholders they take.
    statement.bindStringOrNull(start + 1, model.getUserIdentityId());
    statement.bindStringOrNull(start + 2, model.getFollowerIdentityId());
  }

  @Override
  public void bindToContentValues(ContentValues values, SQLFollowers model) {
    // Adds the key ahead of the identity columns, which bindToInsertValues leaves out.
    values.put("`primaryKey`", model.primaryKey);
    bindFieldsToValues(values, model);
  }

  public final void bindFieldsToValues(ContentValues values, SQLFollowers model) {
    values.put("`userIdentityId`", model.getUserIdentityId());
    values.put("`followerIdentityId`", model.getFollowerIdentityId());
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, SQLFollowers model) {
    statement.bindLong(1, model.primaryKey);
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, SQLFollowers model) {
    // SET uses placeholders 1 to 3 and the WHERE key is 4. If the new identities equal a pair held
    // by another row, the REPLACE conflict rule deletes that other row.
    statement.bindLong(1, model.primaryKey);
    statement.bindStringOrNull(2, model.getUserIdentityId());
    statement.bindStringOrNull(3, model.getFollowerIdentityId());
    statement.bindLong(4, model.primaryKey);
  }

  @Override
  public boolean exists(SQLFollowers model, DatabaseWrapper wrapper) {
    // A key of 0 or less returns false without running a query.
    return model.primaryKey > 0 && SQLite.selectCountOf()
    .from(SQLFollowers.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(SQLFollowers model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(primaryKey.eq(model.primaryKey));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // ON CONFLICT REPLACE deletes any existing row holding the same pair before inserting.
    // Inserting (a, b) twice therefore leaves one row, carrying the newer, higher primaryKey.
    // SQLite treats NULLs as distinct under UNIQUE, so pairs containing a null identity can
    // repeat.
    return "CREATE TABLE IF NOT EXISTS `SQLFollowers`(`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, `userIdentityId` TEXT, `followerIdentityId` TEXT, UNIQUE(`userIdentityId`,`followerIdentityId`) ON CONFLICT REPLACE)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `SQLFollowers`(`userIdentityId`,`followerIdentityId`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SQLFollowers` SET `primaryKey`=?,`userIdentityId`=?,`followerIdentityId`=? WHERE `primaryKey`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SQLFollowers` WHERE `primaryKey`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SQLFollowers`(`primaryKey`,`userIdentityId`,`followerIdentityId`) VALUES (?,?,?)";
  }

  @Override
  public final ModelSaver<SQLFollowers> createSingleModelSaver() {
    // Keys come from SQLite and are copied back onto the model through updateAutoIncrement.
    return new AutoIncrementModelSaver<SQLFollowers>();
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, SQLFollowers model) {
    // Absent or NULL columns load as 0 or null.
    model.primaryKey = cursor.getLongOrDefault("primaryKey");
    model.setUserIdentityId(cursor.getStringOrDefault("userIdentityId"));
    model.setFollowerIdentityId(cursor.getStringOrDefault("followerIdentityId"));
  }

  @Override
  public SQLFollowers newInstance() {
    return new SQLFollowers();
  }
}
