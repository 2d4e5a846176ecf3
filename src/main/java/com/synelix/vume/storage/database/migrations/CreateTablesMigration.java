/*
 * Rebuilds ten DBFlow tables from scratch. For each model it drops the table if it exists and
 * recreates it from the creation SQL that DBFlow generates for that model, so the schema matches
 * the current model classes. All earlier rows in those tables are lost. After the tables are
 * rebuilt, it deletes the external cache directory and clears CacheManager. The SQLUser table is
 * not among those rebuilt.
 */
package com.synelix.vume.storage.database.migrations;

import com.synelix.vume.storage.database.models.SQLFavoriteObject;
import com.synelix.vume.storage.database.models.SQLFollowers;
import com.synelix.vume.storage.database.models.SQLPhoto;
import com.synelix.vume.storage.database.models.SQLPhotoLike;
import com.synelix.vume.storage.database.models.SQLVideo;
import com.synelix.vume.storage.database.models.SQLVideoLike;
import com.synelix.vume.storage.database.models.messages.SQLDialog;
import com.synelix.vume.storage.database.models.messages.SQLDialogOccupantsIds;
import com.synelix.vume.storage.database.models.messages.SQLMessage;
import com.synelix.vume.storage.database.models.messages.SQLMessageProperties;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.CacheManager;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

@Instrumented
public class CreateTablesMigration extends BaseMigration {

  @Override
  public void migrate(DatabaseWrapper databaseWrapper) {
    // Each table is dropped before it is created, so the recreated table has exactly the model's
    // current columns rather than any old ones.
    ModelAdapter modalAdapter = FlowManager.getModelAdapter(SQLVideo.class);
    // IF EXISTS stops the drop from failing on a database where this table was never created.
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLVideo");
    databaseWrapper.execSQL(modalAdapter.getCreationQuery());
    ModelAdapter modalAdapter1 = FlowManager.getModelAdapter(SQLDialog.class);
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLDialog");
    databaseWrapper.execSQL(modalAdapter1.getCreationQuery());
    ModelAdapter modalAdapter2 = FlowManager.getModelAdapter(SQLDialogOccupantsIds.class);
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLDialogOccupantsIds");
    databaseWrapper.execSQL(modalAdapter2.getCreationQuery());
    ModelAdapter modalAdapter3 = FlowManager.getModelAdapter(SQLMessage.class);
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLMessage");
    databaseWrapper.execSQL(modalAdapter3.getCreationQuery());
    ModelAdapter modalAdapter4 = FlowManager.getModelAdapter(SQLMessageProperties.class);
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLMessageProperties");
    databaseWrapper.execSQL(modalAdapter4.getCreationQuery());
    ModelAdapter modalAdapter5 = FlowManager.getModelAdapter(SQLFavoriteObject.class);
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLFavoriteObject");
    databaseWrapper.execSQL(modalAdapter5.getCreationQuery());
    ModelAdapter modalAdapter6 = FlowManager.getModelAdapter(SQLFollowers.class);
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLFollowers");
    databaseWrapper.execSQL(modalAdapter6.getCreationQuery());
    ModelAdapter modalAdapter7 = FlowManager.getModelAdapter(SQLPhoto.class);
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLPhoto");
    databaseWrapper.execSQL(modalAdapter7.getCreationQuery());
    ModelAdapter modalAdapter8 = FlowManager.getModelAdapter(SQLPhotoLike.class);
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLPhotoLike");
    databaseWrapper.execSQL(modalAdapter8.getCreationQuery());
    ModelAdapter modalAdapter9 = FlowManager.getModelAdapter(SQLVideoLike.class);
    databaseWrapper.execSQL("DROP TABLE IF EXISTS SQLVideoLike");
    databaseWrapper.execSQL(modalAdapter9.getCreationQuery());
    // Clears the on-disk external cache directory and CacheManager along with the tables, so
    // neither keeps entries tied to the dropped rows.
    FileUtils.deleteRecursively(FileUtils.getExternalCacheDir());
    CacheManager.getInstance().clear();
  }
}
