/*
 * Treats one SharedPreferences key as an int. get reads the stored value or the constructor
 * default, and set writes through apply() without waiting for the disk.
 */
package prefs.typed.android.core;

import android.content.SharedPreferences;

/** An int stored under one key. */
public class IntegerPreference {

    private final SharedPreferences preferences;
    private final String key;
    private final int defaultValue;

    public IntegerPreference(SharedPreferences preferences, String key, int defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public int get() {
        // If a value of another type is stored under this key, getInt throws ClassCastException.
        return preferences.getInt(key, defaultValue);
    }

    public void set(int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
