/*
 * Keeps one volatile SharedPreferences reference that every call reads through store(), so any
 * call before build throws IllegalStateException. Values are written as class name, a newline,
 * then Gson JSON; reads load that class and parse the JSON back. Generic type arguments are not
 * written, so a stored collection's element types are lost. All writes use commit, which writes to
 * disk before returning.
 */
package lib.cache.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * A small persistent key-value store: each value is kept as its class name and its Gson JSON in
 * private SharedPreferences, and read back as the same class. Call init(context).build() first.
 */
public final class KeyValueStore {

    private static final String FILE_NAME = "KeyValueStore";
    private static final Gson GSON = new Gson();
    /**
     * Volatile so a store built on one thread is seen by the others.
     */
    private static volatile SharedPreferences preferences;

    private KeyValueStore() {
    }

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static boolean isBuilt() {
        return preferences != null;
    }

    public static <T> void put(String key, T value) {
        // Storing null deletes the key.
        if (value == null) {
            delete(key);
            return;
        }
        String stored = value.getClass().getName() + "\n" + GSON.toJson(value);
        // The result of commit is ignored here; delete and deleteAll return theirs.
        store().edit().putString(key, stored).commit();
    }

    /** The value stored under the key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        String stored = store().getString(key, null);
        if (stored == null) {
            return null;
        }
        // Every entry must have the put format; one without a newline makes indexOf return -1 and
        // substring throw.
        int split = stored.indexOf('\n');
        try {
            // The class is loaded without running its static initialisers; a class that cannot be
            // found ends in IllegalStateException.
            Class<?> type = Class.forName(stored.substring(0, split), false, KeyValueStore.class.getClassLoader());
            // The cast to T is unchecked, so the wrong T throws ClassCastException at the caller.
            return (T) GSON.fromJson(stored.substring(split + 1), type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Stored type not found for key " + key, e);
        }
    }

    public static boolean contains(String key) {
        return store().contains(key);
    }

    public static boolean delete(String key) {
        return store().edit().remove(key).commit();
    }

    public static boolean deleteAll() {
        return store().edit().clear().commit();
    }

    private static SharedPreferences store() {
        if (preferences == null) {
            throw new IllegalStateException("KeyValueStore.init(context).build() was not called");
        }
        return preferences;
    }

    public static final class Builder {

        private final Context context;

        Builder(Context context) {
            // The application context is kept when there is one, so the store does not hold an
            // activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void build() {
            // Calling build again just replaces the reference with the same file.
            preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }
}
