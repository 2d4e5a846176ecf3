/*
 * Maps SQLUser objects to and from one SQLite table through DBFlow's ModelAdapter contract. The
 * static Property fields name each column, and allColumns lists them in the same order as the
 * CREATE, INSERT and UPDATE strings and the bind methods, so the positional placeholders line up.
 * Insert and update statements are filled by position from the model's getters, ContentValues are
 * filled by quoted column name, and loadFromCursor reads each column back by name with a default.
 * A row is identified by identityId alone: it is the table's primary key and the only term in the
 * clause used by exists, update and delete.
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
 * The column set appears in several places that must stay in step: adding a column needs a
 * Property, an allColumns entry, a getProperty case, a column in each SQL string, a bind in the
 * three bind methods and in bindToInsertValues, and a read in loadFromCursor.
 */
public final class SQLUserAdapter extends ModelAdapter<SQLUser> {
  /**
   * The key column, and the only property used in primaryKeyClause and getPrimaryConditionClause.
   */
  public static final Property<String> identityIdProperty = new Property<String>(SQLUser.class, "identityId");

  public static final Property<String> createdAtProperty = new Property<String>(SQLUser.class, "createdAt");

  public static final Property<Double> lastUpdatedInDBProperty = new Property<Double>(SQLUser.class, "lastUpdatedInDB");

  public static final Property<Integer> favoritesCountProperty = new Property<Integer>(SQLUser.class, "favoritesCount");

  public static final Property<Integer> followedCountProperty = new Property<Integer>(SQLUser.class, "followedCount");

  public static final Property<Integer> followersCountProperty = new Property<Integer>(SQLUser.class, "followersCount");

  public static final Property<Integer> likesCountProperty = new Property<Integer>(SQLUser.class, "likesCount");

  public static final Property<Double> likedMediaItemLastUpdateProperty = new Property<Double>(SQLUser.class, "likedMediaItemLastUpdate");

  public static final Property<String> usernameProperty = new Property<String>(SQLUser.class, "username");

  public static final Property<Integer> videosCountProperty = new Property<Integer>(SQLUser.class, "videosCount");

  public static final Property<Integer> qbValidUserProperty = new Property<Integer>(SQLUser.class, "qbValidUser");

  public static final Property<String> qbIdProperty = new Property<String>(SQLUser.class, "qbId");

  public static final Property<Double> lastInsertedAtProperty = new Property<Double>(SQLUser.class, "lastInsertedAt");

  public static final Property<String> bioProperty = new Property<String>(SQLUser.class, "bio");

  public static final Property<String> cityProperty = new Property<String>(SQLUser.class, "city");

  public static final Property<String> countryProperty = new Property<String>(SQLUser.class, "country");

  public static final Property<Integer> publicVideosCountProperty = new Property<Integer>(SQLUser.class, "publicVideosCount");

  public static final Property<Integer> publicLikesCountProperty = new Property<Integer>(SQLUser.class, "publicLikesCount");

  public static final Property<Integer> photoCountProperty = new Property<Integer>(SQLUser.class, "photoCount");

  public static final Property<String> avatarNameProperty = new Property<String>(SQLUser.class, "avatarName");

  public static final Property<Integer> avatarTypeProperty = new Property<Integer>(SQLUser.class, "avatarType");

  public static final Property<String> backgroundNameProperty = new Property<String>(SQLUser.class, "backgroundName");

  public static final Property<Integer> backgroundTypeProperty = new Property<Integer>(SQLUser.class, "backgroundType");

  public static final Property<String> userUUIDProperty = new Property<String>(SQLUser.class, "userUUID");

  /**
   * Typed as Boolean here, but the table stores it as INTEGER and the bind methods write 1 or 0.
   */
  public static final Property<Boolean> isProProperty = new Property<Boolean>(SQLUser.class, "isPro");

  /**
   * Order matters: it matches the column order of the CREATE and INSERT strings.
   * getAllColumnProperties returns this same array instance rather than a copy.
   */
  public static final IProperty[] allColumns = {identityIdProperty, createdAtProperty, lastUpdatedInDBProperty, favoritesCountProperty, followedCountProperty, followersCountProperty, likesCountProperty, likedMediaItemLastUpdateProperty, usernameProperty, videosCountProperty, qbValidUserProperty, qbIdProperty, lastInsertedAtProperty, bioProperty, cityProperty, countryProperty, publicVideosCountProperty, publicLikesCountProperty, photoCountProperty, avatarNameProperty, avatarTypeProperty, backgroundNameProperty, backgroundTypeProperty, userUUIDProperty, isProProperty};

  public SQLUserAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  /**
   * Builds a single condition, identityId equal to the model's value, which exists uses to look up
   * the row; it produces the same clause as getPrimaryConditionClause, so a key change must update
   * both.
   */
  public final OperatorGroup primaryKeyClause(SQLUser model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(identityIdProperty.eq(model.getIdentityId()));
    return clause;
  }

  @Override
  public final Class<SQLUser> getModelClass() {
    return SQLUser.class;
  }

  @Override
  public final String getTableName() {
    return "`SQLUser`";
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "city" and "`city`" both become "`city`"
    // and match the cityProperty case. Any other name, such as a column of another table, falls to
    // the default branch and throws.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch(name) {
      case "`identityId`": {
        return identityIdProperty;
      }
      case "`createdAt`": {
        return createdAtProperty;
      }
      case "`lastUpdatedInDB`": {
        return lastUpdatedInDBProperty;
      }
      case "`favoritesCount`": {
        return favoritesCountProperty;
      }
      case "`followedCount`": {
        return followedCountProperty;
      }
      case "`followersCount`": {
        return followersCountProperty;
      }
      case "`likesCount`": {
        return likesCountProperty;
      }
      case "`likedMediaItemLastUpdate`": {
        return likedMediaItemLastUpdateProperty;
      }
      case "`username`": {
        return usernameProperty;
      }
      case "`videosCount`": {
        return videosCountProperty;
      }
      case "`qbValidUser`": {
        return qbValidUserProperty;
      }
      case "`qbId`": {
        return qbIdProperty;
      }
      case "`lastInsertedAt`": {
        return lastInsertedAtProperty;
      }
      case "`bio`": {
        return bioProperty;
      }
      case "`city`": {
        return cityProperty;
      }
      case "`country`": {
        return countryProperty;
      }
      case "`publicVideosCount`": {
        return publicVideosCountProperty;
      }
      case "`publicLikesCount`": {
        return publicLikesCountProperty;
      }
      case "`photoCount`": {
        return photoCountProperty;
      }
      case "`avatarName`": {
        return avatarNameProperty;
      }
      case "`avatarType`": {
        return avatarTypeProperty;
      }
      case "`backgroundName`": {
        return backgroundNameProperty;
      }
      case "`backgroundType`": {
        return backgroundTypeProperty;
      }
      case "`userUUID`": {
        return userUUIDProperty;
      }
      case "`isPro`": {
        return isProProperty;
      }
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getCreationQuery() {
    // identityId is the only primary key column. IF NOT EXISTS means that once the table exists,
    // later edits to this string do not change it. Double fields use REAL, and int and boolean
    // fields use INTEGER.
    return "CREATE TABLE IF NOT EXISTS `SQLUser`(`identityId` TEXT, `createdAt` TEXT, `lastUpdatedInDB` REAL, `favoritesCount` INTEGER, `followedCount` INTEGER, `followersCount` INTEGER, `likesCount` INTEGER, `likedMediaItemLastUpdate` REAL, `username` TEXT, `videosCount` INTEGER, `qbValidUser` INTEGER, `qbId` TEXT, `lastInsertedAt` REAL, `bio` TEXT, `city` TEXT, `country` TEXT, `publicVideosCount` INTEGER, `publicLikesCount` INTEGER, `photoCount` INTEGER, `avatarName` TEXT, `avatarType` INTEGER, `backgroundName` TEXT, `backgroundType` INTEGER, `userUUID` TEXT, `isPro` INTEGER, PRIMARY KEY(`identityId`))";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // There are 26 placeholders: 25 for the SET list in allColumns order, then identityId for
    // WHERE. bindToUpdateStatement binds the model's identityId at both 1 and 26, so the row is
    // found by the id the model holds now.
    return "UPDATE `SQLUser` SET `identityId`=?,`createdAt`=?,`lastUpdatedInDB`=?,`favoritesCount`=?,`followedCount`=?,`followersCount`=?,`likesCount`=?,`likedMediaItemLastUpdate`=?,`username`=?,`videosCount`=?,`qbValidUser`=?,`qbId`=?,`lastInsertedAt`=?,`bio`=?,`city`=?,`country`=?,`publicVideosCount`=?,`publicLikesCount`=?,`photoCount`=?,`avatarName`=?,`avatarType`=?,`backgroundName`=?,`backgroundType`=?,`userUUID`=?,`isPro`=? WHERE `identityId`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // There are 25 placeholders in allColumns order. bindToInsertStatement fills them as start+1
    // through start+25.
    return "INSERT INTO `SQLUser`(`identityId`,`createdAt`,`lastUpdatedInDB`,`favoritesCount`,`followedCount`,`followersCount`,`likesCount`,`likedMediaItemLastUpdate`,`username`,`videosCount`,`qbValidUser`,`qbId`,`lastInsertedAt`,`bio`,`city`,`country`,`publicVideosCount`,`publicLikesCount`,`photoCount`,`avatarName`,`avatarType`,`backgroundName`,`backgroundType`,`userUUID`,`isPro`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Its single placeholder is filled with identityId by bindToDeleteStatement.
    return "DELETE FROM `SQLUser` WHERE `identityId`=?";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumns;
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement statement, SQLUser model, int start) {
    statement.bindStringOrNull(1 + start, model.getIdentityId());
    statement.bindStringOrNull(2 + start, model.getCreatedAt());
    statement.bindDouble(3 + start, model.getLastUpdatedInDB());
    statement.bindLong(4 + start, model.getFavoritesCount());
    statement.bindLong(5 + start, model.getFollowedCount());
    statement.bindLong(6 + start, model.getFollowersCount());
    statement.bindLong(7 + start, model.getLikesCount());
    statement.bindDouble(8 + start, model.getLikedMediaItemLastUpdate());
    statement.bindStringOrNull(9 + start, model.getUsername());
    statement.bindLong(10 + start, model.getVideosCount());
    statement.bindLong(11 + start, model.getQbValidUser());
    statement.bindStringOrNull(12 + start, model.getQbId());
    statement.bindDouble(13 + start, model.getLastInsertedAt());
    statement.bindStringOrNull(14 + start, model.getBio());
    statement.bindStringOrNull(15 + start, model.getCity());
    statement.bindStringOrNull(16 + start, model.getCountry());
    statement.bindLong(17 + start, model.getPublicVideosCount());
    statement.bindLong(18 + start, model.getPublicLikesCount());
    statement.bindLong(19 + start, model.getPhotoCount());
    statement.bindStringOrNull(20 + start, model.getAvatarName());
    statement.bindLong(21 + start, model.getAvatarType());
    statement.bindStringOrNull(22 + start, model.getBackgroundName());
    statement.bindLong(23 + start, model.getBackgroundType());
    statement.bindStringOrNull(24 + start, model.getUserUUID());
    // SQLite has no boolean type, so true is stored as 1 and false as 0. loadFromCursor reads it
    // back through getBoolean.
    statement.bindLong(25 + start, model.isPro() ? 1L : 0L);
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, SQLUser model) {
    statement.bindStringOrNull(1, model.getIdentityId());
    statement.bindStringOrNull(2, model.getCreatedAt());
    statement.bindDouble(3, model.getLastUpdatedInDB());
    statement.bindLong(4, model.getFavoritesCount());
    statement.bindLong(5, model.getFollowedCount());
    statement.bindLong(6, model.getFollowersCount());
    statement.bindLong(7, model.getLikesCount());
    statement.bindDouble(8, model.getLikedMediaItemLastUpdate());
    statement.bindStringOrNull(9, model.getUsername());
    statement.bindLong(10, model.getVideosCount());
    statement.bindLong(11, model.getQbValidUser());
    statement.bindStringOrNull(12, model.getQbId());
    statement.bindDouble(13, model.getLastInsertedAt());
    statement.bindStringOrNull(14, model.getBio());
    statement.bindStringOrNull(15, model.getCity());
    statement.bindStringOrNull(16, model.getCountry());
    statement.bindLong(17, model.getPublicVideosCount());
    statement.bindLong(18, model.getPublicLikesCount());
    statement.bindLong(19, model.getPhotoCount());
    statement.bindStringOrNull(20, model.getAvatarName());
    statement.bindLong(21, model.getAvatarType());
    statement.bindStringOrNull(22, model.getBackgroundName());
    statement.bindLong(23, model.getBackgroundType());
    statement.bindStringOrNull(24, model.getUserUUID());
    statement.bindLong(25, model.isPro() ? 1L : 0L);
    // The key is bound a second time for the WHERE clause. Without it, placeholder 26 stays
    // unbound.
    statement.bindStringOrNull(26, model.getIdentityId());
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, SQLUser model) {
    statement.bindStringOrNull(1, model.getIdentityId());
  }

  @Override
  public void bindToInsertValues(ContentValues contentValues, SQLUser model) {
    contentValues.put("`identityId`", model.getIdentityId());
    contentValues.put("`createdAt`", model.getCreatedAt());
    contentValues.put("`lastUpdatedInDB`", model.getLastUpdatedInDB());
    contentValues.put("`favoritesCount`", model.getFavoritesCount());
    contentValues.put("`followedCount`", model.getFollowedCount());
    contentValues.put("`followersCount`", model.getFollowersCount());
    contentValues.put("`likesCount`", model.getLikesCount());
    contentValues.put("`likedMediaItemLastUpdate`", model.getLikedMediaItemLastUpdate());
    contentValues.put("`username`", model.getUsername());
    contentValues.put("`videosCount`", model.getVideosCount());
    contentValues.put("`qbValidUser`", model.getQbValidUser());
    contentValues.put("`qbId`", model.getQbId());
    contentValues.put("`lastInsertedAt`", model.getLastInsertedAt());
    contentValues.put("`bio`", model.getBio());
    contentValues.put("`city`", model.getCity());
    contentValues.put("`country`", model.getCountry());
    contentValues.put("`publicVideosCount`", model.getPublicVideosCount());
    contentValues.put("`publicLikesCount`", model.getPublicLikesCount());
    contentValues.put("`photoCount`", model.getPhotoCount());
    contentValues.put("`avatarName`", model.getAvatarName());
    contentValues.put("`avatarType`", model.getAvatarType());
    contentValues.put("`backgroundName`", model.getBackgroundName());
    contentValues.put("`backgroundType`", model.getBackgroundType());
    contentValues.put("`userUUID`", model.getUserUUID());
    contentValues.put("`isPro`", model.isPro() ? 1 : 0);
  }

  @Override
  public boolean exists(SQLUser model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
            .from(SQLUser.class)
            .where(primaryKeyClause(model))
            .hasData(wrapper);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(SQLUser model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(identityIdProperty.eq(model.getIdentityId()));
    return clause;
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, SQLUser model) {
    model.setIdentityId(cursor.getStringOrDefault("identityId", null));
    model.setCreatedAt(cursor.getStringOrDefault("createdAt", null));
    model.setLastUpdatedInDB(cursor.getDoubleOrDefault("lastUpdatedInDB", (double) 0.0));
    model.setFavoritesCount(cursor.getIntOrDefault("favoritesCount", 0));
    model.setFollowedCount(cursor.getIntOrDefault("followedCount", 0));
    model.setFollowersCount(cursor.getIntOrDefault("followersCount", 0));
    model.setLikesCount(cursor.getIntOrDefault("likesCount", 0));
    model.setLikedMediaItemLastUpdate(cursor.getDoubleOrDefault("likedMediaItemLastUpdate", (double) 0.0));
    model.setUsername(cursor.getStringOrDefault("username", null));
    model.setVideosCount(cursor.getIntOrDefault("videosCount", 0));
    model.setQbValidUser(cursor.getIntOrDefault("qbValidUser", 0));
    model.setQbId(cursor.getStringOrDefault("qbId", null));
    model.setLastInsertedAt(cursor.getDoubleOrDefault("lastInsertedAt", (double) 0.0));
    model.setBio(cursor.getStringOrDefault("bio", null));
    model.setCity(cursor.getStringOrDefault("city", null));
    model.setCountry(cursor.getStringOrDefault("country", null));
    model.setPublicVideosCount(cursor.getIntOrDefault("publicVideosCount", 0));
    model.setPublicLikesCount(cursor.getIntOrDefault("publicLikesCount", 0));
    model.setPhotoCount(cursor.getIntOrDefault("photoCount", 0));
    model.setAvatarName(cursor.getStringOrDefault("avatarName", null));
    model.setAvatarType(cursor.getIntOrDefault("avatarType", 0));
    model.setBackgroundName(cursor.getStringOrDefault("backgroundName", null));
    model.setBackgroundType(cursor.getIntOrDefault("backgroundType", 0));
    model.setUserUUID(cursor.getStringOrDefault("userUUID", null));
    // isPro is read by hand: getColumnIndex gives -1 when the cursor lacks the column. Only a
    // present, non-NULL value goes through getBoolean; otherwise the flag is false, like the
    // defaults above.
    int index_isPro = cursor.getColumnIndex("isPro");
    if(index_isPro != -1 && !cursor.isNull(index_isPro)) {
      model.setPro(cursor.getBoolean(index_isPro));
    } else {
      model.setPro(false);
    }
  }

  @Override
  public SQLUser newInstance() {
    // Returns an empty SQLUser for loadFromCursor to fill.
    return new SQLUser();
  }
}
