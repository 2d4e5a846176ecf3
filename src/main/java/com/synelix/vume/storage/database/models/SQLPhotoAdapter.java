/*
 * Maps SQLPhoto objects to rows of a SQLite table through DBFlow's ModelAdapter contract. It holds
 * the table schema, the SQL text for insert, update and delete, and the code that binds a model's
 * fields to those statements or reads them back from a cursor. The static Property fields name
 * each column for query building. Every binding method must put values in the same column order as
 * its matching SQL string, because placeholders are filled by position. The auto-increment
 * primaryKey is left out of plain inserts so SQLite assigns it, and updateAutoIncrement can then
 * copy the new key onto the model.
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

public final class SQLPhotoAdapter extends ModelAdapter<SQLPhoto> {
  /**
   * The row identity column; getPrimaryConditionClause, exists, update and delete all match rows
   * on this value alone.
   */
  public static final Property<Long> primaryKey = new Property<Long>(SQLPhoto.class, "primaryKey");

  public static final Property<String> id = new Property<String>(SQLPhoto.class, "id");

  public static final Property<Double> dateCreated = new Property<Double>(SQLPhoto.class, "dateCreated");

  public static final Property<String> description = new Property<String>(SQLPhoto.class, "description");

  public static final Property<String> title = new Property<String>(SQLPhoto.class, "title");

  public static final Property<Double> latitude = new Property<Double>(SQLPhoto.class, "latitude");

  public static final Property<Double> longitude = new Property<Double>(SQLPhoto.class, "longitude");

  public static final Property<String> ownerIdentityId = new Property<String>(SQLPhoto.class, "ownerIdentityId");

  public static final Property<String> username = new Property<String>(SQLPhoto.class, "username");

  public static final Property<String> videoId = new Property<String>(SQLPhoto.class, "videoId");

  public static final Property<Integer> typePrivacy = new Property<Integer>(SQLPhoto.class, "typePrivacy");

  public static final Property<Integer> uploadStatus = new Property<Integer>(SQLPhoto.class, "uploadStatus");

  /**
   * Kept in the same order as the columns in getCreationQuery and getCompiledStatementQuery, with
   * primaryKey first.
   */
  public static final IProperty[] allProperties = new IProperty[]{primaryKey,id,dateCreated,description,title,latitude,longitude,ownerIdentityId,username,videoId,typePrivacy,uploadStatus};

  public SQLPhotoAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SQLPhoto> getModelClass() {
    return SQLPhoto.class;
  }

  @Override
  public final String getTableName() {
    return "`SQLPhoto`";
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so both title and `title` reach the same case
    // below.
    final String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`primaryKey`": {
        return primaryKey;
      }
      case "`id`": {
        return id;
      }
      case "`dateCreated`": {
        return dateCreated;
      }
      case "`description`": {
        return description;
      }
      case "`title`": {
        return title;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`ownerIdentityId`": {
        return ownerIdentityId;
      }
      case "`username`": {
        return username;
      }
      case "`videoId`": {
        return videoId;
      }
      case "`typePrivacy`": {
        return typePrivacy;
      }
      case "`uploadStatus`": {
        return uploadStatus;
      }
      default: {
        // Any name that is not one of this table's twelve columns ends here, including a column
        // from another table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Must name the column declared INTEGER PRIMARY KEY AUTOINCREMENT in getCreationQuery, or
    // generated keys would not be tracked.
    return "primaryKey";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run on every open without failing when the table is already there;
    // it never alters an existing table's columns.
    return "CREATE TABLE IF NOT EXISTS `SQLPhoto`(`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `dateCreated` REAL, `description` TEXT, `title` TEXT, `latitude` REAL, `longitude` REAL, `ownerIdentityId` TEXT, `username` TEXT, `videoId` TEXT, `typePrivacy` INTEGER, `uploadStatus` INTEGER)";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SQLPhoto model, int start) {
    // Positions are offset by start: with start 0 this fills placeholders 1 to 11 of
    // getInsertStatementQuery, and with start 1 it fills 2 to 12 of the compiled statement,
    // leaving slot 1 for primaryKey.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindDouble(2 + start, model.getDateCreated());
    statement.bindStringOrNull(3 + start, model.getDescription());
    statement.bindStringOrNull(4 + start, model.getTitle());
    statement.bindDouble(5 + start, model.getLatitude());
    statement.bindDouble(6 + start, model.getLongitude());
    statement.bindStringOrNull(7 + start, model.getOwnerIdentityId());
    statement.bindStringOrNull(8 + start, model.getUsername());
    statement.bindStringOrNull(9 + start, model.getVideoId());
    // The two integer fields are bound as longs into INTEGER columns and read back with
    // getIntOrDefault in loadFromCursor.
    statement.bindLong(10 + start, model.getTypePrivacy());
    statement.bindLong(11 + start, model.getUploadStatus());
  }

  @Override
  public void bindToStatement(DatabaseStatement statement, SQLPhoto model) {
    // Slot 1 takes primaryKey; the call below with start 1 shifts the other eleven values to slots
    // 2 to 12. For example, id goes to 1 + 1 = 2 and uploadStatus to 11 + 1 = 12.
    statement.bindLong(1, model.primaryKey);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, SQLPhoto model) {
    // The first twelve slots follow the SET list of getUpdateStatementQuery in order, starting
    // with primaryKey.
    statement.bindLong(1, model.primaryKey);
    statement.bindStringOrNull(2, model.getId());
    statement.bindDouble(3, model.getDateCreated());
    statement.bindStringOrNull(4, model.getDescription());
    statement.bindStringOrNull(5, model.getTitle());
    statement.bindDouble(6, model.getLatitude());
    statement.bindDouble(7, model.getLongitude());
    statement.bindStringOrNull(8, model.getOwnerIdentityId());
    statement.bindStringOrNull(9, model.getUsername());
    statement.bindStringOrNull(10, model.getVideoId());
    statement.bindLong(11, model.getTypePrivacy());
    statement.bindLong(12, model.getUploadStatus());
    // Slot 13 is the WHERE placeholder, so the same key is bound twice and the row keeps its own
    // key.
    statement.bindLong(13, model.primaryKey);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, SQLPhoto model) {
    // Keys use the backtick-quoted column names, the same form as in getCreationQuery; primaryKey
    // is left out so an insert from these values lets SQLite assign it.
    values.put("`id`", model.getId());
    values.put("`dateCreated`", model.getDateCreated());
    values.put("`description`", model.getDescription());
    values.put("`title`", model.getTitle());
    values.put("`latitude`", model.getLatitude());
    values.put("`longitude`", model.getLongitude());
    values.put("`ownerIdentityId`", model.getOwnerIdentityId());
    values.put("`username`", model.getUsername());
    values.put("`videoId`", model.getVideoId());
    values.put("`typePrivacy`", model.getTypePrivacy());
    values.put("`uploadStatus`", model.getUploadStatus());
  }

  @Override
  public final void bindToContentValues(ContentValues values, SQLPhoto model) {
    // Adds the key ahead of the insert columns, giving the full set of twelve values.
    values.put("`primaryKey`", model.primaryKey);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, SQLPhoto model) {
    // Fills the single WHERE placeholder of getDeleteStatementQuery.
    statement.bindLong(1, model.primaryKey);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Omits primaryKey and has eleven placeholders, so the AUTOINCREMENT column gets a new value
    // on each insert.
    return "INSERT INTO `SQLPhoto`(`id`,`dateCreated`,`description`,`title`,`latitude`,`longitude`,`ownerIdentityId`,`username`,`videoId`,`typePrivacy`,`uploadStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Lists all twelve columns, primaryKey included, matching the layout bound by bindToStatement.
    return "INSERT INTO `SQLPhoto`(`primaryKey`,`id`,`dateCreated`,`description`,`title`,`latitude`,`longitude`,`ownerIdentityId`,`username`,`videoId`,`typePrivacy`,`uploadStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SQLPhoto` SET `primaryKey`=?,`id`=?,`dateCreated`=?,`description`=?,`title`=?,`latitude`=?,`longitude`=?,`ownerIdentityId`=?,`username`=?,`videoId`=?,`typePrivacy`=?,`uploadStatus`=? WHERE `primaryKey`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SQLPhoto` WHERE `primaryKey`=?";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allProperties;
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, SQLPhoto model) {
    // The OrDefault reads fall back to a default when a column is absent or null, so a missing key
    // becomes 0, which exists treats as unsaved.
    model.primaryKey = cursor.getLongOrDefault("primaryKey");
    model.setId(cursor.getStringOrDefault("id"));
    model.setDateCreated(cursor.getDoubleOrDefault("dateCreated"));
    model.setDescription(cursor.getStringOrDefault("description"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setLatitude(cursor.getDoubleOrDefault("latitude"));
    model.setLongitude(cursor.getDoubleOrDefault("longitude"));
    model.setOwnerIdentityId(cursor.getStringOrDefault("ownerIdentityId"));
    model.setUsername(cursor.getStringOrDefault("username"));
    model.setVideoId(cursor.getStringOrDefault("videoId"));
    model.setTypePrivacy(cursor.getIntOrDefault("typePrivacy"));
    model.setUploadStatus(cursor.getIntOrDefault("uploadStatus"));
  }

  @Override
  public boolean exists(SQLPhoto model, DatabaseWrapper wrapper) {
    // A key of 0 or less short-circuits to false without a query; otherwise the count query checks
    // for a row with this key.
    return model.primaryKey > 0 && SQLite.selectCountOf()
    .from(SQLPhoto.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SQLPhoto model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only primaryKey is matched, so two models with equal keys point to the same row even if
    // every other field differs.
    clause.and(primaryKey.eq(model.primaryKey));
    return clause;
  }

  @Override
  public Number getAutoIncrementingId(SQLPhoto model) {
    return model.primaryKey;
  }

  @Override
  public void updateAutoIncrement(SQLPhoto model, Number id) {
    // longValue converts whatever Number type the generated id arrives as into the long key field.
    model.primaryKey = id.longValue();
  }

  @Override
  public final ModelSaver<SQLPhoto> createSingleModelSaver() {
    // The auto-increment saver fits this table because its key is generated on insert rather than
    // set by the caller.
    return new AutoIncrementModelSaver<SQLPhoto>();
  }

  @Override
  public final SQLPhoto newInstance() {
    // A blank model with key 0, which loadFromCursor can then fill from a row.
    return new SQLPhoto();
  }
}
