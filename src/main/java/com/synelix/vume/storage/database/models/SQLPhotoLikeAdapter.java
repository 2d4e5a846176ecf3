/*
 * Maps SQLPhotoLike, a photo id paired with a user identity, to an SQLite table whose primary key
 * is photoId itself, with no generated key. Update, delete and exists all find a row by photoId,
 * so the table holds at most one row per photo and userIdentityId is plain data. Values move
 * through the model's fields directly, not through accessors.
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

/**
 * Maps {@link SQLPhotoLike} to the `SQLPhotoLike` table.
 */
public final class SQLPhotoLikeAdapter extends ModelAdapter<SQLPhotoLike> {
  public static final Property<String> photoId = new Property<String>(SQLPhotoLike.class, "photoId");

  public static final Property<String> userIdentityId = new Property<String>(SQLPhotoLike.class, "userIdentityId");

  /**
   * Order follows the table, with photoId first.
   */
  public static final IProperty[] allColumns = {photoId,userIdentityId};

  public SQLPhotoLikeAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SQLPhotoLike> getModelClass() {
    return SQLPhotoLike.class;
  }

  @Override
  public final String getTableName() {
    return "`SQLPhotoLike`";
  }

  @Override
  public final Property getProperty(String name) {
    // Backticked or bare names both resolve, and others throw.
    final String quotedName = QueryBuilder.quoteIfNeeded(name);
    switch (quotedName) {
      case "`photoId`": {
        return photoId;
      }
      case "`userIdentityId`": {
        return userIdentityId;
      }
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumns;
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement statement, SQLPhotoLike model,
      int start) {
    // With start 0 these fill placeholders 1 and 2 of getCompiledStatementQuery. photoId must come
    // from the caller, since nothing generates it.
    statement.bindStringOrNull(start + 1, model.photoId);
    statement.bindStringOrNull(start + 2, model.userIdentityId);
  }

  @Override
  public void bindToInsertValues(ContentValues values, SQLPhotoLike model) {
    values.put("`photoId`", model.photoId);
    values.put("`userIdentityId`", model.userIdentityId);
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, SQLPhotoLike model) {
    // photoId alone is the key, so it is the only value bound to the DELETE.
    statement.bindStringOrNull(1, model.photoId);
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, SQLPhotoLike model) {
    // photoId is bound twice: placeholder 1 sets it and placeholder 3 selects the row. Both come
    // from the current field, so a row matches only under the id the model holds now.
    statement.bindStringOrNull(1, model.photoId);
    statement.bindStringOrNull(2, model.userIdentityId);
    statement.bindStringOrNull(3, model.photoId);
  }

  @Override
  public boolean exists(SQLPhotoLike model, DatabaseWrapper wrapper) {
    // There is no key guard here, unlike the generated-key tables, so every call runs the COUNT
    // query.
    return SQLite.selectCountOf()
    .from(SQLPhotoLike.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(SQLPhotoLike model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(photoId.eq(model.photoId));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // A second insert with an existing photoId breaks the primary-key constraint, which SQLite
    // rejects with an error under its default conflict handling.
    return "CREATE TABLE IF NOT EXISTS `SQLPhotoLike`(`photoId` TEXT, `userIdentityId` TEXT, PRIMARY KEY(`photoId`))";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SQLPhotoLike` SET `photoId`=?,`userIdentityId`=? WHERE `photoId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SQLPhotoLike` WHERE `photoId`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SQLPhotoLike`(`photoId`,`userIdentityId`) VALUES (?,?)";
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, SQLPhotoLike model) {
    // Missing or NULL columns load as null.
    model.photoId = cursor.getStringOrDefault("photoId");
    model.userIdentityId = cursor.getStringOrDefault("userIdentityId");
  }

  @Override
  public SQLPhotoLike newInstance() {
    return new SQLPhotoLike();
  }
}
