/*
 * Each factory call returns a new accessor object. Accessors keep no cached value, so two made for
 * the same key read and write the same entry and see each other's changes.
 */
package prefs.typed.android.core;

import android.content.SharedPreferences;

/**
 * Base for typed preference stores: subclasses hand out one typed accessor per key, all backed
 * by the given SharedPreferences.
 */
public class PreferenceHelper {

    /**
     * Shared by every accessor this helper creates; it is the only store they touch.
     */
    private final SharedPreferences preferences;

    public PreferenceHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    protected StringPreference stringPreference(String key, String defaultValue) {
        return new StringPreference(preferences, key, defaultValue);
    }

    protected BooleanPreference booleanPreference(String key, boolean defaultValue) {
        return new BooleanPreference(preferences, key, defaultValue);
    }

    protected IntegerPreference integerPreference(String key, int defaultValue) {
        return new IntegerPreference(preferences, key, defaultValue);
    }
}
