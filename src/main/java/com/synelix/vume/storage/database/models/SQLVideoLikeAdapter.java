/*
 * Maps SQLVideoLike objects to a two-column SQLite table through DBFlow's ModelAdapter, reading
 * and writing the public fields videoId and userIdentityId directly. videoId alone is the primary
 * key, so the table keeps one row per video and that row holds a single userIdentityId. Statement
 * binds are positional in allColumns order, ContentValues use the quoted names, and loadFromCursor
 * reads back by name.
 */
package com.synelix.vume.storage.database.models;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class SQLVideoLikeAdapter extends ModelAdapter<SQLVideoLike> {
  public static final Property<String> videoIdProperty = new Property<String>(SQLVideoLike.class, "videoId");

  public static final Property<String> userIdentityIdProperty = new Property<String>(SQLVideoLike.class, "userIdentityId");

  public static final IProperty[] allColumns = {videoIdProperty, userIdentityIdProperty};

  public SQLVideoLikeAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  /**
   * The key clause uses videoId only; userIdentityId plays no part in exists, update or delete
   * lookups.
   */
  public final OperatorGroup primaryKeyClause(SQLVideoLike model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(videoIdProperty.eq(model.videoId));
    return clause;
  }

  @Override
  public final Class<SQLVideoLike> getModelClass() {
    return SQLVideoLike.class;
  }

  @Override
  public final String getTableName() {
    return "`SQLVideoLike`";
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting lets "videoId" and "`videoId`" both match; any other name throws.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch(name) {
      case "`videoId`": {
        return videoIdProperty;
      }
      case "`userIdentityId`": {
        return userIdentityIdProperty;
      }
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getCreationQuery() {
    // The key is videoId alone, not the pair with userIdentityId.
    return "CREATE TABLE IF NOT EXISTS `SQLVideoLike`(`videoId` TEXT, `userIdentityId` TEXT, PRIMARY KEY(`videoId`))";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Three placeholders: two for SET, then videoId for WHERE. bindToUpdateStatement binds videoId
    // at both 1 and 3.
    return "UPDATE `SQLVideoLike` SET `videoId`=?,`userIdentityId`=? WHERE `videoId`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SQLVideoLike`(`videoId`,`userIdentityId`) VALUES (?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SQLVideoLike` WHERE `videoId`=?";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumns;
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement statement, SQLVideoLike model, int start) {
    // With start 0 the values go to 1 and 2; a larger start shifts both.
    statement.bindStringOrNull(1 + start, model.videoId);
    statement.bindStringOrNull(2 + start, model.userIdentityId);
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, SQLVideoLike model) {
    statement.bindStringOrNull(1, model.videoId);
    statement.bindStringOrNull(2, model.userIdentityId);
    statement.bindStringOrNull(3, model.videoId);
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, SQLVideoLike model) {
    statement.bindStringOrNull(1, model.videoId);
  }

  @Override
  public void bindToInsertValues(ContentValues contentValues, SQLVideoLike model) {
    contentValues.put("`videoId`", model.videoId);
    contentValues.put("`userIdentityId`", model.userIdentityId);
  }

  @Override
  public boolean exists(SQLVideoLike model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
            .from(SQLVideoLike.class)
            .where(primaryKeyClause(model))
            .hasData(wrapper);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(SQLVideoLike model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(videoIdProperty.eq(model.videoId));
    return clause;
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, SQLVideoLike model) {
    // A missing or NULL column leaves the field null.
    model.videoId = cursor.getStringOrDefault("videoId", null);
    model.userIdentityId = cursor.getStringOrDefault("userIdentityId", null);
  }

  @Override
  public SQLVideoLike newInstance() {
    return new SQLVideoLike();
  }
}
