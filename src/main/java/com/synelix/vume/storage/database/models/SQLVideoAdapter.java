/*
 * Maps SQLVideo objects to and from the `SQLVideo` SQLite table for the DBFlow ORM. It supplies
 * the table's creation SQL and its insert, update and delete SQL, and binds each model field to
 * statement placeholders or ContentValues in a fixed column order. Reading goes the other way
 * through loadFromCursor, which copies each named cursor column into the model. The
 * auto-incrementing primaryKey is the only key: the plain insert leaves it out so SQLite assigns
 * it, updateAutoIncrement writes it back to the model, and every WHERE clause uses it. The SQL
 * strings, allProperties and the bind methods must keep the same column order, because
 * placeholders are bound by position.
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

public final class SQLVideoAdapter extends ModelAdapter {

    /**
     * Typed column handles for building queries against SQLVideo; each name must match the column
     * name in getCreationQuery and the names read in loadFromCursor.
     */
    public static final Property<Long> primaryKey = new Property(SQLVideo.class, "primaryKey");

    public static final Property<String> id = new Property(SQLVideo.class, "id");

    public static final Property<Double> dateInterval = new Property(SQLVideo.class, "dateInterval");

    public static final Property<Double> duration = new Property(SQLVideo.class, "duration");

    public static final Property<Double> latitude = new Property(SQLVideo.class, "latitude");

    public static final Property<Double> longitude = new Property(SQLVideo.class, "longitude");

    public static final Property<String> description = new Property(SQLVideo.class, "description");

    public static final Property<String> ownerIdentityId = new Property(SQLVideo.class, "ownerIdentityId");

    public static final Property<String> title = new Property(SQLVideo.class, "title");

    public static final Property<String> type = new Property(SQLVideo.class, "type");

    public static final Property<String> userName = new Property(SQLVideo.class, "userName");

    public static final Property<Integer> status = new Property(SQLVideo.class, "status");

    public static final Property<Integer> uploadStatus = new Property(SQLVideo.class, "uploadStatus");

    public static final Property<Integer> privacyType = new Property(SQLVideo.class, "privacyType");

    public static final Property<String> localFilePath = new Property(SQLVideo.class, "localFilePath");

    /**
     * Listed in table column order with primaryKey first, the same order as the compiled insert
     * and the update SET list.
     */
    public static final IProperty[] allProperties = new IProperty[]{primaryKey, id, dateInterval, duration, latitude, longitude, description, ownerIdentityId, title, type, userName, status, uploadStatus, privacyType, localFilePath};

    public final String getTableName() {
        return "`SQLVideo`";
    }

    public final String getAutoIncrementingColumnName() {
        return "primaryKey";
    }

    public final IProperty[] getAllColumnProperties() {
        return allProperties;
    }

    public SQLVideoAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public boolean exists(Object object, DatabaseWrapper wrapper) {
        SQLVideo model = (SQLVideo) object;
        // A key of 0 or less, as on a model that was never saved, returns false without touching
        // the database; otherwise a COUNT query filtered on primaryKey decides.
        return model.primaryKey > 0 && SQLite.selectCountOf().from(SQLVideo.class).where(primaryKeyCondition(model)).hasData(wrapper);
    }

    public final OperatorGroup primaryKeyCondition(SQLVideo model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The primitive long key is boxed so it can be compared through the Property<Long> column.
        clause.and(primaryKey.eq((Long) model.primaryKey));
        return clause;
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object object) {
        SQLVideo model = (SQLVideo) object;
        OperatorGroup clause = OperatorGroup.clause();
        // Builds the same primaryKey equals value clause as primaryKeyCondition, for callers that
        // only hold an untyped Object.
        clause.and(primaryKey.eq(Long.valueOf(model.primaryKey)));
        return clause;
    }

    public final String getInsertStatementQuery() {
        // Fourteen placeholders with primaryKey left out, so SQLite's AUTOINCREMENT assigns the
        // key; bindToInsertStatement fills them with start 0.
        return "INSERT INTO `SQLVideo`(`id`,`dateInterval`,`duration`,`latitude`,`longitude`,`description`,`ownerIdentityId`,`title`,`type`,`userName`,`status`,`uploadStatus`,`privacyType`,`localFilePath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public final String getCompiledStatementQuery() {
        // Fifteen placeholders with primaryKey first; bindToStatement binds the key at index 1 and
        // the other fields at 2 to 15.
        return "INSERT INTO `SQLVideo`(`primaryKey`,`id`,`dateInterval`,`duration`,`latitude`,`longitude`,`description`,`ownerIdentityId`,`title`,`type`,`userName`,`status`,`uploadStatus`,`privacyType`,`localFilePath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public final String getUpdateStatementQuery() {
        // Sixteen placeholders: 1 to 15 set every column and 16 is the WHERE key;
        // bindToUpdateStatement binds the model's primaryKey to both 1 and 16, so the row keeps
        // its key.
        return "UPDATE `SQLVideo` SET `primaryKey`=?,`id`=?,`dateInterval`=?,`duration`=?,`latitude`=?,`longitude`=?,`description`=?,`ownerIdentityId`=?,`title`=?,`type`=?,`userName`=?,`status`=?,`uploadStatus`=?,`privacyType`=?,`localFilePath`=? WHERE `primaryKey`=?";
    }

    public final String getDeleteStatementQuery() {
        // The single placeholder takes the primaryKey bound by bindToDeleteStatement.
        return "DELETE FROM `SQLVideo` WHERE `primaryKey`=?";
    }

    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run when the table is already present without failing. Doubles
        // map to REAL, ints to INTEGER and strings to TEXT, and SQLite's AUTOINCREMENT keeps keys
        // of deleted rows from being handed out again.
        return "CREATE TABLE IF NOT EXISTS `SQLVideo`(`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `dateInterval` REAL, `duration` REAL, `latitude` REAL, `longitude` REAL, `description` TEXT, `ownerIdentityId` TEXT, `title` TEXT, `type` TEXT, `userName` TEXT, `status` INTEGER, `uploadStatus` INTEGER, `privacyType` INTEGER, `localFilePath` TEXT)";
    }

    public final Class<SQLVideo> getModelClass() {
        return SQLVideo.class;
    }

    public final Property getProperty(String str) {
        // quoteIfNeeded adds backticks when they are missing, so both title and `title` resolve to
        // the title property; any name not listed throws IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(str)) {
            case "`primaryKey`":
                return primaryKey;
            case "`id`":
                return id;
            case "`dateInterval`":
                return dateInterval;
            case "`duration`":
                return duration;
            case "`latitude`":
                return latitude;
            case "`longitude`":
                return longitude;
            case "`description`":
                return description;
            case "`ownerIdentityId`":
                return ownerIdentityId;
            case "`title`":
                return title;
            case "`type`":
                return type;
            case "`userName`":
                return userName;
            case "`status`":
                return status;
            case "`uploadStatus`":
                return uploadStatus;
            case "`privacyType`":
                return privacyType;
            case "`localFilePath`":
                return localFilePath;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Stores the row id SQLite generated for an insert into the model, converting the given Number
     * to long.
     */
    @Override
    public void updateAutoIncrement(Object model, Number id) {
        ((SQLVideo) model).primaryKey = id.longValue();
    }

    @Override
    public Number getAutoIncrementingId(Object model) {
        // The long key is autoboxed; exists treats a value of 0 or less as a row that is not
        // stored.
        return ((SQLVideo) model).primaryKey;
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement databaseStatement, Object model, int start) {
        // Casts and forwards to the typed overload, so DBFlow's untyped calls and direct typed
        // calls share one binding order.
        bindToInsertStatement(databaseStatement, (SQLVideo) model, start);
    }

    // Binds every column except the auto-incrementing key, starting after the given offset.
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, SQLVideo model, int start) {
        // With start 0 this fills indexes 1 to 14 of the insert query; with start 1, as
        // bindToStatement passes, it fills 2 to 15 after the key. bindStringOrNull binds SQL NULL
        // for a null string.
        databaseStatement.bindStringOrNull(start + 1, model.getId());
        databaseStatement.bindDouble(start + 2, model.getDateInterval());
        databaseStatement.bindDouble(start + 3, model.getDuration());
        databaseStatement.bindDouble(start + 4, model.getLatitude());
        databaseStatement.bindDouble(start + 5, model.getLongitude());
        databaseStatement.bindStringOrNull(start + 6, model.getDescription());
        databaseStatement.bindStringOrNull(start + 7, model.getOwnerIdentityId());
        databaseStatement.bindStringOrNull(start + 8, model.getTitle());
        databaseStatement.bindStringOrNull(start + 9, model.getType());
        databaseStatement.bindStringOrNull(start + 10, model.getUserName());
        // The int status codes are widened to long for bindLong without loss and land in INTEGER
        // columns.
        databaseStatement.bindLong(start + 11, model.getStatus());
        databaseStatement.bindLong(start + 12, model.getUploadStatus());
        databaseStatement.bindLong(start + 13, model.getPrivacyType());
        databaseStatement.bindStringOrNull(start + 14, model.getLocalFilePath());
    }

    @Override
    public void bindToStatement(DatabaseStatement databaseStatement, Object object) {
        SQLVideo model = (SQLVideo) object;
        // The key must take index 1 so the remaining fields, offset by 1, line up with the
        // compiled insert's column list.
        databaseStatement.bindLong(1, model.primaryKey);
        bindToInsertStatement(databaseStatement, model, 1);
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, Object object) {
        SQLVideo model = (SQLVideo) object;
        // Keys are backticked column names; this set includes primaryKey, for writes where an
        // explicit key must be stored.
        contentValues.put("`primaryKey`", Long.valueOf(model.primaryKey));
        bindToInsertValues(contentValues, model);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, Object model) {
        bindToInsertValues(contentValues, (SQLVideo) model);
    }

    public final void bindToInsertValues(ContentValues contentValues, SQLVideo model) {
        // Leaves primaryKey out, as getInsertStatementQuery does, so inserting these values lets
        // SQLite assign the key; a null string is stored as NULL.
        contentValues.put("`id`", model.getId());
        contentValues.put("`dateInterval`", Double.valueOf(model.getDateInterval()));
        contentValues.put("`duration`", Double.valueOf(model.getDuration()));
        contentValues.put("`latitude`", Double.valueOf(model.getLatitude()));
        contentValues.put("`longitude`", Double.valueOf(model.getLongitude()));
        contentValues.put("`description`", model.getDescription());
        contentValues.put("`ownerIdentityId`", model.getOwnerIdentityId());
        contentValues.put("`title`", model.getTitle());
        contentValues.put("`type`", model.getType());
        contentValues.put("`userName`", model.getUserName());
        contentValues.put("`status`", Integer.valueOf(model.getStatus()));
        contentValues.put("`uploadStatus`", Integer.valueOf(model.getUploadStatus()));
        contentValues.put("`privacyType`", Integer.valueOf(model.getPrivacyType()));
        contentValues.put("`localFilePath`", model.getLocalFilePath());
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement databaseStatement, Object object) {
        SQLVideo model = (SQLVideo) object;
        // Index 1 rewrites the key column with the model's own key.
        databaseStatement.bindLong(1, model.primaryKey);
        databaseStatement.bindStringOrNull(2, model.getId());
        databaseStatement.bindDouble(3, model.getDateInterval());
        databaseStatement.bindDouble(4, model.getDuration());
        databaseStatement.bindDouble(5, model.getLatitude());
        databaseStatement.bindDouble(6, model.getLongitude());
        databaseStatement.bindStringOrNull(7, model.getDescription());
        databaseStatement.bindStringOrNull(8, model.getOwnerIdentityId());
        databaseStatement.bindStringOrNull(9, model.getTitle());
        databaseStatement.bindStringOrNull(10, model.getType());
        databaseStatement.bindStringOrNull(11, model.getUserName());
        databaseStatement.bindLong(12, model.getStatus());
        databaseStatement.bindLong(13, model.getUploadStatus());
        databaseStatement.bindLong(14, model.getPrivacyType());
        databaseStatement.bindStringOrNull(15, model.getLocalFilePath());
        // Index 16 is the WHERE primaryKey; binding the same key as index 1 updates the row in
        // place.
        databaseStatement.bindLong(16, model.primaryKey);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement databaseStatement, Object model) {
        databaseStatement.bindLong(1, ((SQLVideo) model).primaryKey);
    }

    @Override
    public Object newInstance() {
        return new SQLVideo();
    }

    @Override
    public void loadFromCursor(FlowCursor flowCursor, Object object) {
        SQLVideo model = (SQLVideo) object;
        // Missing or NULL columns fall back to the cursor defaults of 0 for numbers and null for
        // strings, so a missing key reads as 0 and exists then reports false.
        model.primaryKey = flowCursor.getLongOrDefault("primaryKey");
        model.setId(flowCursor.getStringOrDefault("id"));
        model.setDateInterval(flowCursor.getDoubleOrDefault("dateInterval"));
        model.setDuration(flowCursor.getDoubleOrDefault("duration"));
        model.setLatitude(flowCursor.getDoubleOrDefault("latitude"));
        model.setLongitude(flowCursor.getDoubleOrDefault("longitude"));
        model.setDescription(flowCursor.getStringOrDefault("description"));
        model.setOwnerIdentityId(flowCursor.getStringOrDefault("ownerIdentityId"));
        model.setTitle(flowCursor.getStringOrDefault("title"));
        model.setType(flowCursor.getStringOrDefault("type"));
        model.setUserName(flowCursor.getStringOrDefault("userName"));
        model.setStatus(flowCursor.getIntOrDefault("status"));
        model.setUploadStatus(flowCursor.getIntOrDefault("uploadStatus"));
        model.setPrivacyType(flowCursor.getIntOrDefault("privacyType"));
        model.setLocalFilePath(flowCursor.getStringOrDefault("localFilePath"));
    }

    @Override
    public final ModelSaver<SQLVideo> createSingleModelSaver() {
        // DBFlow's auto-increment saver writes the generated id back through updateAutoIncrement
        // after an insert.
        return new AutoIncrementModelSaver();
    }
}
