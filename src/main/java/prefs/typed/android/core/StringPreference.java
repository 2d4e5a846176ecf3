/*
 * Treats one key as a string. get returns the stored string, or else the constructor default,
 * which may itself be null; set writes through apply().
 */
package prefs.typed.android.core;

import android.content.SharedPreferences;

/** A string stored under one key; setting null removes it. */
public class StringPreference {

    private final SharedPreferences preferences;
    private final String key;
    private final String defaultValue;

    public StringPreference(SharedPreferences preferences, String key, String defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String get() {
        return preferences.getString(key, defaultValue);
    }

    public void set(String value) {
        if (value == null) {
            // After removal, a later get returns the constructor's default instead of a stored
            // value.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
