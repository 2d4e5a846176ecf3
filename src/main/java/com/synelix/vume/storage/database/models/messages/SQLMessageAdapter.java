/*
 * Maps SQLMessage objects to and from rows of the `SQLMessage` table through DBFlow's ModelAdapter
 * contract. Properties build typed conditions, the SQL strings define the table and its
 * statements, and the bind methods fill the `?` placeholders of those statements. Reads go through
 * loadFromCursor into an object from newInstance. The text `id` column is the primary key, and
 * update, delete and exists all locate a row by it through primaryKeyCondition. Column order must
 * match across _ALL_COLUMN_PROPERTIES, the creation and insert SQL, and every bind method, since
 * placeholders are filled by position.
 */
package com.synelix.vume.storage.database.models.messages;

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

public final class SQLMessageAdapter extends ModelAdapter<SQLMessage> {

  /**
   * Each Property names one column for query building, e.g. idProperty.eq(...) in
   * primaryKeyCondition; the string must match the column name in getCreationQuery.
   */
  public static final Property<String> idProperty =
      new Property<String>(SQLMessage.class, "id");

  public static final Property<String> dialogIdProperty =
      new Property<String>(SQLMessage.class, "dialogId");

  public static final Property<Long> dateSentProperty =
      new Property<Long>(SQLMessage.class, "dateSent");

  public static final Property<String> bodyProperty =
      new Property<String>(SQLMessage.class, "body");

  public static final Property<Integer> recipientIdProperty =
      new Property<Integer>(SQLMessage.class, "recipientId");

  public static final Property<Integer> senderIdProperty =
      new Property<Integer>(SQLMessage.class, "senderId");

  /**
   * Same order as the columns in the creation and insert SQL, so code that walks this array sees
   * columns in table order.
   */
  public static final IProperty[] _ALL_COLUMN_PROPERTIES = new IProperty[]{idProperty, dialogIdProperty, dateSentProperty, bodyProperty, recipientIdProperty, senderIdProperty};

  public SQLMessageAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SQLMessage> getModelClass() {
    return SQLMessage.class;
  }

  @Override
  public final String getTableName() {
    return "`SQLMessage`";
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting a bare name first lets both "body" and "`body`" reach the same case; any name not in
    // this table throws rather than returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return idProperty;
      }
      case "`dialogId`": {
        return dialogIdProperty;
      }
      case "`dateSent`": {
        return dateSentProperty;
      }
      case "`body`": {
        return bodyProperty;
      }
      case "`recipientId`": {
        return recipientIdProperty;
      }
      case "`senderId`": {
        return senderIdProperty;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public void bindToInsertValues(ContentValues contentValues, SQLMessage model) {
    // Keys carry the same backtick quoting as the SQL strings, so they name the same columns.
    contentValues.put("`id`", model.getId());
    contentValues.put("`dialogId`", model.getDialogId());
    contentValues.put("`dateSent`", model.getDateSent());
    contentValues.put("`body`", model.getBody());
    contentValues.put("`recipientId`", model.getRecipientId());
    contentValues.put("`senderId`", model.getSenderId());
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement statement,
      SQLMessage model, int start) {
    // start shifts every index, so with start 0 the six values fill placeholders 1 to 6 of
    // getCompiledStatementQuery in column order.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getDialogId());
    statement.bindLong(3 + start, model.getDateSent());
    statement.bindStringOrNull(4 + start, model.getBody());
    statement.bindNumberOrNull(5 + start, model.getRecipientId());
    statement.bindNumberOrNull(6 + start, model.getSenderId());
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement,
      SQLMessage model) {
    // Placeholders 1 to 6 fill the SET list of getUpdateStatementQuery, and 7 fills its WHERE, so
    // the update targets the row whose id equals the model's current id.
    statement.bindStringOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getDialogId());
    statement.bindLong(3, model.getDateSent());
    statement.bindStringOrNull(4, model.getBody());
    statement.bindNumberOrNull(5, model.getRecipientId());
    statement.bindNumberOrNull(6, model.getSenderId());
    statement.bindStringOrNull(7, model.getId());
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement,
      SQLMessage model) {
    // Fills the single placeholder of getDeleteStatementQuery, so the delete matches by id only.
    statement.bindStringOrNull(1, model.getId());
  }

  @Override
  public boolean exists(SQLMessage model, DatabaseWrapper wrapper) {
    // Counts rows matching the id clause; hasData is true when at least one row exists.
    return SQLite.selectCountOf()
        .from(SQLMessage.class).where(primaryKeyCondition(model)).hasData(wrapper);
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return _ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS keeps an existing table and its rows; id is the only key, so no other column
    // is constrained.
    return "CREATE TABLE IF NOT EXISTS `SQLMessage`(`id` TEXT, `dialogId` TEXT, `dateSent` INTEGER, `body` TEXT, `recipientId` INTEGER, `senderId` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SQLMessage`(`id`,`dialogId`,`dateSent`,`body`,`recipientId`,`senderId`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SQLMessage` SET `id`=?,`dialogId`=?,`dateSent`=?,`body`=?,`recipientId`=?,`senderId`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SQLMessage` WHERE `id`=?";
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, SQLMessage model) {
    // Values are read by column name, so the cursor's column order need not match the table's;
    // integer ids default to null when absent.
    model.setId(cursor.getStringOrDefault("id"));
    model.setDialogId(cursor.getStringOrDefault("dialogId"));
    model.setDateSent(cursor.getLongOrDefault("dateSent"));
    model.setBody(cursor.getStringOrDefault("body"));
    model.setRecipientId(cursor.getIntOrDefault("recipientId", null));
    model.setSenderId(cursor.getIntOrDefault("senderId", null));
  }

  @Override
  public SQLMessage newInstance() {
    return new SQLMessage();
  }

  /**
   * One equality on id; exists and getPrimaryConditionClause both reuse this clause.
   */
  public final OperatorGroup primaryKeyCondition(SQLMessage model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(idProperty.eq(model.getId()));
    return clause;
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(SQLMessage model) {
    return primaryKeyCondition(model);
  }
}
