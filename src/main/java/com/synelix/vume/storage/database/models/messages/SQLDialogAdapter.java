/*
 * Describes the SQLDialog table to DBFlow: its column properties, the schema with dialogId as
 * primary key, the insert and update SQL, and how a model's fields are bound to statements or read
 * back from a cursor. Each bind method must follow the column order of the matching SQL string,
 * because values are placed by position. DBFlow calls exists before a save to choose between
 * insert and update. Both exists and getPrimaryConditionClause match rows on dialogId alone, so
 * there is one row per dialog id whatever its userIdentityId.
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

public final class SQLDialogAdapter extends ModelAdapter<SQLDialog> {

    /**
     * Typed column handles for building where clauses, such as DialogStore's filters on dialog id,
     * identity id, type and last message.
     */
    public static final Property<String> DIALOG_ID = new Property<>(SQLDialog.class, "dialogId");
    public static final Property<String> USER_IDENTITY_ID = new Property<>(SQLDialog.class, "userIdentityId");
    public static final Property<String> LAST_MESSAGE = new Property<>(SQLDialog.class, "lastMessage");
    public static final Property<Long> LAST_MESSAGE_DATE_SENT = new Property<>(SQLDialog.class, "lastMessageDateSent");
    public static final Property<Integer> LAST_MESSAGE_USER_ID = new Property<>(SQLDialog.class, "lastMessageUserId");
    public static final Property<Integer> USER_ID = new Property<>(SQLDialog.class, "userId");
    public static final Property<String> ROOM_JID = new Property<>(SQLDialog.class, "roomJid");
    public static final Property<Integer> UNREAD_MESSAGE_COUNT = new Property<>(SQLDialog.class, "unreadMessageCount");
    public static final Property<String> NAME = new Property<>(SQLDialog.class, "name");
    public static final Property<Integer> TYPE = new Property<>(SQLDialog.class, "type");
    public static final Property<Long> CREATED_AT = new Property<>(SQLDialog.class, "createdAt");
    public static final Property<Long> UPDATED_AT = new Property<>(SQLDialog.class, "updatedAt");
    /**
     * Holds the same twelve columns in the order used by the creation, insert and update
     * statements.
     */
    public static final IProperty[] ALL_COLUMNS = new IProperty[]{DIALOG_ID, USER_IDENTITY_ID, LAST_MESSAGE, LAST_MESSAGE_DATE_SENT, LAST_MESSAGE_USER_ID, USER_ID, ROOM_JID, UNREAD_MESSAGE_COUNT, NAME, TYPE, CREATED_AT, UPDATED_AT};

    public SQLDialogAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public Class<SQLDialog> getModelClass() {
        return SQLDialog.class;
    }

    @Override
    public String getTableName() {
        return "`SQLDialog`";
    }

    /**
     * Quotes the name first, so both dialogId and `dialogId` resolve to DIALOG_ID; any name
     * outside this table throws IllegalArgumentException.
     */
    @Override
    public Property getProperty(String columnName) {
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`dialogId`": {
                return DIALOG_ID;
            }
            case "`userIdentityId`": {
                return USER_IDENTITY_ID;
            }
            case "`lastMessage`": {
                return LAST_MESSAGE;
            }
            case "`lastMessageDateSent`": {
                return LAST_MESSAGE_DATE_SENT;
            }
            case "`lastMessageUserId`": {
                return LAST_MESSAGE_USER_ID;
            }
            case "`userId`": {
                return USER_ID;
            }
            case "`roomJid`": {
                return ROOM_JID;
            }
            case "`unreadMessageCount`": {
                return UNREAD_MESSAGE_COUNT;
            }
            case "`name`": {
                return NAME;
            }
            case "`type`": {
                return TYPE;
            }
            case "`createdAt`": {
                return CREATED_AT;
            }
            case "`updatedAt`": {
                return UPDATED_AT;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final String getCreationQuery() {
        // dialogId is the only key column; type holds the integer code from QBDialogType, and the
        // three time columns hold INTEGER millisecond values.
        return "CREATE TABLE IF NOT EXISTS `SQLDialog`(`dialogId` TEXT, `userIdentityId` TEXT, `lastMessage` TEXT, `lastMessageDateSent` INTEGER, `lastMessageUserId` INTEGER, `userId` INTEGER, `roomJid` TEXT, `unreadMessageCount` INTEGER, `name` TEXT, `type` INTEGER, `createdAt` INTEGER, `updatedAt` INTEGER, PRIMARY KEY(`dialogId`))";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `SQLDialog`(`dialogId`,`userIdentityId`,`lastMessage`,`lastMessageDateSent`,`lastMessageUserId`,`userId`,`roomJid`,`unreadMessageCount`,`name`,`type`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // The thirteenth placeholder is the WHERE value, so the row is found by its dialogId.
        return "UPDATE `SQLDialog` SET `dialogId`=?,`userIdentityId`=?,`lastMessage`=?,`lastMessageDateSent`=?,`lastMessageUserId`=?,`userId`=?,`roomJid`=?,`unreadMessageCount`=?,`name`=?,`type`=?,`createdAt`=?,`updatedAt`=? WHERE `dialogId`=?";
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, SQLDialog model, int start) {
        sqLiteStatement.bindStringOrNull(start + 1, model.getDialogId());
        sqLiteStatement.bindStringOrNull(start + 2, model.getUserIdentityId());
        sqLiteStatement.bindStringOrNull(start + 3, model.getLastMessage());
        sqLiteStatement.bindLong(start + 4, model.getLastMessageDateSent());
        sqLiteStatement.bindNumberOrNull(start + 5, model.getLastMessageUserId());
        sqLiteStatement.bindNumberOrNull(start + 6, model.getUserId());
        sqLiteStatement.bindStringOrNull(start + 7, model.getRoomJid());
        sqLiteStatement.bindNumberOrNull(start + 8, model.getUnreadMessageCount());
        sqLiteStatement.bindStringOrNull(start + 9, model.getName());
        sqLiteStatement.bindNumberOrNull(start + 10, model.getType());
        sqLiteStatement.bindLong(start + 11, model.getCreatedAt());
        sqLiteStatement.bindLong(start + 12, model.getUpdatedAt());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, SQLDialog model) {
        sqLiteStatement.bindStringOrNull(1, model.getDialogId());
        sqLiteStatement.bindStringOrNull(2, model.getUserIdentityId());
        sqLiteStatement.bindStringOrNull(3, model.getLastMessage());
        sqLiteStatement.bindLong(4, model.getLastMessageDateSent());
        sqLiteStatement.bindNumberOrNull(5, model.getLastMessageUserId());
        sqLiteStatement.bindNumberOrNull(6, model.getUserId());
        sqLiteStatement.bindStringOrNull(7, model.getRoomJid());
        sqLiteStatement.bindNumberOrNull(8, model.getUnreadMessageCount());
        sqLiteStatement.bindStringOrNull(9, model.getName());
        sqLiteStatement.bindNumberOrNull(10, model.getType());
        sqLiteStatement.bindLong(11, model.getCreatedAt());
        sqLiteStatement.bindLong(12, model.getUpdatedAt());
        sqLiteStatement.bindStringOrNull(13, model.getDialogId());
    }

    @Override
    public final void bindToInsertValues(ContentValues values, SQLDialog model) {
        values.put("`dialogId`", model.getDialogId());
        values.put("`userIdentityId`", model.getUserIdentityId());
        values.put("`lastMessage`", model.getLastMessage());
        values.put("`lastMessageDateSent`", model.getLastMessageDateSent());
        values.put("`lastMessageUserId`", model.getLastMessageUserId());
        values.put("`userId`", model.getUserId());
        values.put("`roomJid`", model.getRoomJid());
        values.put("`unreadMessageCount`", model.getUnreadMessageCount());
        values.put("`name`", model.getName());
        values.put("`type`", model.getType());
        values.put("`createdAt`", model.getCreatedAt());
        values.put("`updatedAt`", model.getUpdatedAt());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, SQLDialog model) {
        sqLiteStatement.bindStringOrNull(1, model.getDialogId());
    }

    @Override
    public SQLDialog newInstance() {
        return new SQLDialog();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMNS;
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, SQLDialog model) {
        model.setDialogId(cursor.getStringOrDefault("dialogId"));
        model.setUserIdentityId(cursor.getStringOrDefault("userIdentityId"));
        model.setLastMessage(cursor.getStringOrDefault("lastMessage"));
        model.setLastMessageDateSent(cursor.getLongOrDefault("lastMessageDateSent"));
        model.setLastMessageUserId(cursor.getIntOrDefault("lastMessageUserId", null));
        model.setUserId(cursor.getIntOrDefault("userId", null));
        model.setRoomJid(cursor.getStringOrDefault("roomJid"));
        model.setUnreadMessageCount(cursor.getIntOrDefault("unreadMessageCount", null));
        model.setName(cursor.getStringOrDefault("name"));
        model.setType(cursor.getIntOrDefault("type", null));
        model.setCreatedAt(cursor.getLongOrDefault("createdAt"));
        model.setUpdatedAt(cursor.getLongOrDefault("updatedAt"));
    }

    @Override
    public boolean exists(SQLDialog model, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf()
                .from(SQLDialog.class).where(buildDialogIdCondition(model)).hasData(wrapper);
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(SQLDialog model) {
        return buildDialogIdCondition(model);
    }

    /**
     * Builds the single condition, dialogId equal to the model's id, that both exists and
     * getPrimaryConditionClause use.
     */
    public final OperatorGroup buildDialogIdCondition(SQLDialog model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(DIALOG_ID.eq(model.getDialogId()));
        return clause;
    }
}
