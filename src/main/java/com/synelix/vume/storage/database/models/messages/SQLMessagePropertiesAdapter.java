/*
 * Maps SQLMessageProperties objects, key/value pairs tied to a message id, to the
 * `SQLMessageProperties` table. Here id is an autoincrementing integer: inserts use
 * getInsertStatementQuery, which leaves id out, and the AutoIncrementModelSaver writes the
 * generated id back through updateAutoIncrement. The UNIQUE(`messageId`,`propertyKey`) ON CONFLICT
 * REPLACE constraint makes a second insert of the same key for the same message replace the
 * earlier row. Update, delete and exists locate a row by id through primaryKeyCondition, and the
 * bind methods fill placeholders by position in table column order.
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

public final class SQLMessagePropertiesAdapter extends ModelAdapter<SQLMessageProperties> {

  public static final Property<Integer> idProperty =
      new Property<Integer>(SQLMessageProperties.class, "id");

  public static final Property<String> messageIdProperty =
      new Property<String>(SQLMessageProperties.class, "messageId");

  public static final Property<String> propertyKeyProperty =
      new Property<String>(SQLMessageProperties.class, "propertyKey");

  public static final Property<String> propertyValueProperty =
      new Property<String>(SQLMessageProperties.class, "propertyValue");

  public static final IProperty[] _ALL_COLUMN_PROPERTIES = new IProperty[]{idProperty, messageIdProperty, propertyKeyProperty, propertyValueProperty};

  public SQLMessagePropertiesAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SQLMessageProperties> getModelClass() {
    return SQLMessageProperties.class;
  }

  @Override
  public final String getTableName() {
    return "`SQLMessageProperties`";
  }

  @Override
  public final Property getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return idProperty;
      }
      case "`messageId`": {
        return messageIdProperty;
      }
      case "`propertyKey`": {
        return propertyKeyProperty;
      }
      case "`propertyValue`": {
        return propertyValueProperty;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Names the column whose database-assigned value is written back into the model after an
    // insert.
    return "id";
  }

  @Override
  public Number getAutoIncrementingId(SQLMessageProperties model) {
    return model.getId();
  }

  @Override
  public void updateAutoIncrement(SQLMessageProperties model, Number id) {
    // intValue narrows the generated row id; a value past the int range would not keep its number.
    model.setId(id.intValue());
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, SQLMessageProperties model) {
    // Puts id first, then delegates to bindToInsertValues, which leaves id out so an insert lets
    // SQLite assign it.
    contentValues.put("`id`", model.getId());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues,
      SQLMessageProperties model) {
    contentValues.put("`messageId`", model.getMessageId());
    contentValues.put("`propertyKey`", model.getPropertyKey());
    contentValues.put("`propertyValue`", model.getPropertyValue());
  }

  @Override
  public void bindToStatement(DatabaseStatement statement, SQLMessageProperties model) {
    // Binds id at 1 and then passes start 1, so messageId, propertyKey and propertyValue land at 2
    // to 4, the four placeholders of getCompiledStatementQuery; with start 0 the same method fills
    // the three of getInsertStatementQuery.
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      SQLMessageProperties model, int start) {
    statement.bindStringOrNull(1 + start, model.getMessageId());
    statement.bindStringOrNull(2 + start, model.getPropertyKey());
    statement.bindStringOrNull(3 + start, model.getPropertyValue());
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement,
      SQLMessageProperties model) {
    // Placeholders 1 to 4 fill the SET list and 5 the WHERE, so the row is matched by the model's
    // current id.
    statement.bindNumberOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getMessageId());
    statement.bindStringOrNull(3, model.getPropertyKey());
    statement.bindStringOrNull(4, model.getPropertyValue());
    statement.bindNumberOrNull(5, model.getId());
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement,
      SQLMessageProperties model) {
    // Fills the single placeholder of getDeleteStatementQuery; a null id binds as NULL.
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public boolean exists(SQLMessageProperties model, DatabaseWrapper wrapper) {
    // A zero or negative id returns false without querying; a null or positive id goes on to count
    // rows matching the id clause.
    return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf()
        .from(SQLMessageProperties.class).where(primaryKeyCondition(model)).hasData(wrapper);
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return _ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getCreationQuery() {
    // Under ON CONFLICT REPLACE, inserting an existing (messageId, propertyKey) pair deletes the
    // old row and inserts a new one, which takes a fresh AUTOINCREMENT id. In SQLite, NULLs count
    // as distinct in UNIQUE, so rows with a null messageId or propertyKey never replace one
    // another.
    return "CREATE TABLE IF NOT EXISTS `SQLMessageProperties`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `messageId` TEXT, `propertyKey` TEXT, `propertyValue` TEXT, UNIQUE(`messageId`,`propertyKey`) ON CONFLICT REPLACE)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SQLMessageProperties`(`id`,`messageId`,`propertyKey`,`propertyValue`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Omits id so SQLite assigns it; binding for this statement starts at start 0.
    return "INSERT INTO `SQLMessageProperties`(`messageId`,`propertyKey`,`propertyValue`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SQLMessageProperties` SET `id`=?,`messageId`=?,`propertyKey`=?,`propertyValue`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SQLMessageProperties` WHERE `id`=?";
  }

  @Override
  public final ModelSaver<SQLMessageProperties> createSingleModelSaver() {
    // Selects the saver that reads back the new row id after insert and hands it to
    // updateAutoIncrement.
    return new AutoIncrementModelSaver<SQLMessageProperties>();
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, SQLMessageProperties model) {
    // id uses a null default so a missing or NULL value stays null instead of becoming 0.
    model.setId(cursor.getIntOrDefault("id", null));
    model.setMessageId(cursor.getStringOrDefault("messageId"));
    model.setPropertyKey(cursor.getStringOrDefault("propertyKey"));
    model.setPropertyValue(cursor.getStringOrDefault("propertyValue"));
  }

  @Override
  public SQLMessageProperties newInstance() {
    return new SQLMessageProperties();
  }

  /**
   * Matches on id alone; exists and getPrimaryConditionClause share this clause.
   */
  public final OperatorGroup primaryKeyCondition(SQLMessageProperties model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(idProperty.eq(model.getId()));
    return clause;
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(SQLMessageProperties model) {
    return primaryKeyCondition(model);
  }
}
