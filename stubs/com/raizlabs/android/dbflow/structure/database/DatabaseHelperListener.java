// Stand-in for DBFlow 4's DatabaseHelperListener (com.raizlabs.android.dbflow, not served by any registry):
// handed to an OpenHelper with its DatabaseDefinition; the app registers none, so it carries no callbacks here.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseHelperListener {
}
