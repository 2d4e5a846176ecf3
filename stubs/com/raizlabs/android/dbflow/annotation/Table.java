// Stand-in for DBFlow 4's @Table (com.raizlabs.android.dbflow, not served by any registry): marks a model's table
// and its database. Nothing reads it at run time: the app's adapters and database holder are written out.
package com.raizlabs.android.dbflow.annotation;

/**
 * Lacks DBFlow's name attribute, so a table name cannot be set here.
 */
public @interface Table {
    Class<?> database();

    boolean allFields() default false;
}
