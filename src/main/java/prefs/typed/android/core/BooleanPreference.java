/*
 * Treats one SharedPreferences key as a boolean with a fixed default. Each read goes straight to
 * the store, and writes and removals go through apply(), which returns before the disk is written.
 */
package prefs.typed.android.core;

import android.content.SharedPreferences;

/** A boolean stored under one key. */
public class BooleanPreference {

    private final SharedPreferences preferences;
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(SharedPreferences preferences, String key, boolean defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        // Routing through getOrDefault keeps both read paths on the same key.
        return getOrDefault(defaultValue);
    }

    /** The stored value, or the given default when none is stored. */
    public boolean getOrDefault(boolean value) {
        return preferences.getBoolean(key, value);
    }

    public void set(boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void delete() {
        // After removal, get returns the constructor's default again.
        preferences.edit().remove(key).apply();
    }
}
