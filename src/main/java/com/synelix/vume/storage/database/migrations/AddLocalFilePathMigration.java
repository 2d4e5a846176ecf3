/*
 * Adds a TEXT column named localFilePath to the SQLVideo table through DBFlow's alter-table
 * migration. Existing rows hold NULL there because no default is given.
 */
package com.synelix.vume.storage.database.migrations;

import com.synelix.vume.storage.database.models.SQLVideo;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class AddLocalFilePathMigration extends AlterTableMigration<SQLVideo> {

  public AddLocalFilePathMigration(Class<SQLVideo> table) {
    super(table);
  }

  @Override
  public void onPreMigrate() {
    super.onPreMigrate();
    addColumn(SQLiteType.TEXT, "localFilePath");
  }
}
