/*
 * Translates SQLFavoriteObject instances to and from rows of a seven-column SQLite table for
 * DBFlow. Each column is declared once as a Property. The SQL strings fix the table and each
 * statement's placeholders, and the bind methods fill those placeholders in the same column order.
 * Rows are keyed by an auto-incremented primaryKey, which SQLite assigns on insert and which is
 * then copied back onto the model, while update, delete and exists all find a row by that key.
 * loadFromCursor and newInstance work the other way, building models from query results.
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
 * Maps {@link SQLFavoriteObject} to the `SQLFavoriteObject` table.
 */
public final class SQLFavoriteObjectAdapter extends ModelAdapter<SQLFavoriteObject> {
  /**
   * Column handle used to build conditions, as getPrimaryConditionClause does, and returned by
   * getProperty for lookups by name.
   */
  public static final Property<Long> primaryKey = new Property<Long>(SQLFavoriteObject.class, "primaryKey");

  public static final Property<Double> latitude = new Property<Double>(SQLFavoriteObject.class, "latitude");

  public static final Property<Double> longitude = new Property<Double>(SQLFavoriteObject.class, "longitude");

  public static final Property<String> identityId = new Property<String>(SQLFavoriteObject.class, "identityId");

  public static final Property<String> mediaId = new Property<String>(SQLFavoriteObject.class, "mediaId");

  public static final Property<String> createdDate = new Property<String>(SQLFavoriteObject.class, "createdDate");

  public static final Property<String> mediaCreatedAt = new Property<String>(SQLFavoriteObject.class, "mediaCreatedAt");

  /**
   * Order matches the column list of getCreationQuery and getCompiledStatementQuery.
   * getAllColumnProperties hands out this same array, so a change to it is seen by every caller.
   */
  public static final IProperty[] allColumns = {primaryKey,latitude,longitude,identityId,mediaId,createdDate,mediaCreatedAt};

  public SQLFavoriteObjectAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SQLFavoriteObject> getModelClass() {
    return SQLFavoriteObject.class;
  }

  @Override
  public final String getTableName() {
    return "`SQLFavoriteObject`";
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks when they are absent, so "latitude" and "`latitude`" reach the
    // same case. Any other name, including a column of another table, falls to the throw below.
    final String quotedName = QueryBuilder.quoteIfNeeded(name);
    switch (quotedName) {
      case "`primaryKey`": {
        return primaryKey;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`identityId`": {
        return identityId;
      }
      case "`mediaId`": {
        return mediaId;
      }
      case "`createdDate`": {
        return createdDate;
      }
      case "`mediaCreatedAt`": {
        return mediaCreatedAt;
      }
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Unquoted, unlike getTableName. It names the column SQLite fills from its AUTOINCREMENT
    // sequence.
    return "primaryKey";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumns;
  }

  @Override
  public Number getAutoIncrementingId(SQLFavoriteObject model) {
    return model.primaryKey;
  }

  @Override
  public void updateAutoIncrement(SQLFavoriteObject model, Number id) {
    // Receives the row id produced by an insert. longValue accepts whatever Number subtype the
    // caller passes.
    model.primaryKey = id.longValue();
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SQLFavoriteObject model,
      int start) {
    // Parameters are 1-based and offset by start. With start 0 the six fields fill placeholders 1
    // to 6 of getInsertStatementQuery, which leaves out primaryKey so SQLite assigns it. The order
    // here must follow that query's column list.
    statement.bindDouble(start + 1, model.getLatitude());
    statement.bindDouble(start + 2, model.getLongitude());
    // A null string is bound as SQL NULL rather than rejected.
    statement.bindStringOrNull(start + 3, model.getIdentityId());
    statement.bindStringOrNull(start + 4, model.getMediaId());
    statement.bindStringOrNull(start + 5, model.getCreatedDate());
    statement.bindStringOrNull(start + 6, model.getMediaCreatedAt());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, SQLFavoriteObject model) {
    // Keys are backtick-quoted column names, like those in the SQL strings. primaryKey is left
    // out, so an insert built from these values gets a fresh id.
    values.put("`latitude`", model.getLatitude());
    values.put("`longitude`", model.getLongitude());
    values.put("`identityId`", model.getIdentityId());
    values.put("`mediaId`", model.getMediaId());
    values.put("`createdDate`", model.getCreatedDate());
    values.put("`mediaCreatedAt`", model.getMediaCreatedAt());
  }

  @Override
  public void bindToStatement(DatabaseStatement statement, SQLFavoriteObject model) {
    // Fills getCompiledStatementQuery. The key takes placeholder 1, and start=1 shifts the six
    // fields to 2 through 7, so latitude lands at 1+1=2 and mediaCreatedAt at 1+6=7.
    statement.bindLong(1, model.primaryKey);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public void bindToContentValues(ContentValues values, SQLFavoriteObject model) {
    values.put("`primaryKey`", model.primaryKey);
    bindToInsertValues(values, model);
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, SQLFavoriteObject model) {
    statement.bindLong(1, model.primaryKey);
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, SQLFavoriteObject model) {
    // The seven SET placeholders follow column order, and the WHERE key takes 8. The WHERE uses
    // the model's current primaryKey, so only a row already stored under that key is changed.
    statement.bindLong(1, model.primaryKey);
    statement.bindDouble(2, model.getLatitude());
    statement.bindDouble(3, model.getLongitude());
    statement.bindStringOrNull(4, model.getIdentityId());
    statement.bindStringOrNull(5, model.getMediaId());
    statement.bindStringOrNull(6, model.getCreatedDate());
    statement.bindStringOrNull(7, model.getMediaCreatedAt());
    statement.bindLong(8, model.primaryKey);
  }

  @Override
  public boolean exists(SQLFavoriteObject model, DatabaseWrapper wrapper) {
    // A key of 0 or below short-circuits to false without querying, which treats the model as
    // unsaved. Otherwise a COUNT query on the primary-key clause decides.
    return model.primaryKey > 0 && SQLite.selectCountOf()
    .from(SQLFavoriteObject.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(SQLFavoriteObject model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The key alone identifies a row, so this single equality is the whole clause.
    clause.and(primaryKey.eq(model.primaryKey));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT stops SQLite from reusing keys of deleted rows. Both dates are TEXT, so SQL
    // comparisons and sorting on them follow string order, not time order, unless the stored
    // format happens to match.
    return "CREATE TABLE IF NOT EXISTS `SQLFavoriteObject`(`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, `latitude` REAL, `longitude` REAL, `identityId` TEXT, `mediaId` TEXT, `createdDate` TEXT, `mediaCreatedAt` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `SQLFavoriteObject`(`latitude`,`longitude`,`identityId`,`mediaId`,`createdDate`,`mediaCreatedAt`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SQLFavoriteObject` SET `primaryKey`=?,`latitude`=?,`longitude`=?,`identityId`=?,`mediaId`=?,`createdDate`=?,`mediaCreatedAt`=? WHERE `primaryKey`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SQLFavoriteObject` WHERE `primaryKey`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SQLFavoriteObject`(`primaryKey`,`latitude`,`longitude`,`identityId`,`mediaId`,`createdDate`,`mediaCreatedAt`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final ModelSaver<SQLFavoriteObject> createSingleModelSaver() {
    // Pairs the adapter with a saver for tables whose key SQLite generates. The new id reaches the
    // model through updateAutoIncrement.
    return new AutoIncrementModelSaver<SQLFavoriteObject>();
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, SQLFavoriteObject model) {
    // Each getXOrDefault returns 0, 0.0 or null when the column is absent from the cursor or holds
    // NULL. Partial projections therefore load without throwing.
    model.primaryKey = cursor.getLongOrDefault("primaryKey");
    model.setLatitude(cursor.getDoubleOrDefault("latitude"));
    model.setLongitude(cursor.getDoubleOrDefault("longitude"));
    model.setIdentityId(cursor.getStringOrDefault("identityId"));
    model.setMediaId(cursor.getStringOrDefault("mediaId"));
    model.setCreatedDate(cursor.getStringOrDefault("createdDate"));
    model.setMediaCreatedAt(cursor.getStringOrDefault("mediaCreatedAt"));
  }

  @Override
  public SQLFavoriteObject newInstance() {
    return new SQLFavoriteObject();
  }
}
