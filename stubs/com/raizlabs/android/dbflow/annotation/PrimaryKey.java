// Stand-in for DBFlow 4's @PrimaryKey (com.raizlabs.android.dbflow, not served by any registry): marks a model's key field.
package com.raizlabs.android.dbflow.annotation;

/**
 * Lacks DBFlow's rowID and quickCheckAutoIncrement attributes.
 */
public @interface PrimaryKey {
    boolean autoincrement() default false;
}
