// Stand-in for DBFlow 4's @Column (com.raizlabs.android.dbflow, not served by any registry): marks a model field stored as a column.
package com.raizlabs.android.dbflow.annotation;

/**
 * Has none of DBFlow's attributes, such as name.
 */
public @interface Column {
}
