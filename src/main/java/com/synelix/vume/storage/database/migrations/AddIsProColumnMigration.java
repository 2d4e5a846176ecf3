/*
 * Adds an INTEGER column named isPro to the SQLUser table through DBFlow's alter-table migration.
 * Existing rows hold NULL there because no default is given.
 */
package com.synelix.vume.storage.database.migrations;

import com.synelix.vume.storage.database.models.SQLUser;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class AddIsProColumnMigration extends AlterTableMigration<SQLUser> {

  public AddIsProColumnMigration(Class<SQLUser> table) {
    super(table);
  }

  @Override
  public void onPreMigrate() {
    super.onPreMigrate();
    addColumn(SQLiteType.INTEGER, "isPro");
  }

}
