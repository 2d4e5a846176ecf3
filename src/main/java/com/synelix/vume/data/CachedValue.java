/*
 * Wraps one value under a random UUID key; when the held value has been set to null, getValue
 * tries to refill it from CacheManager under that key.
 */
package com.synelix.vume.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synelix.vume.utils.CacheManager;

import timber.log.Timber;

import java.util.UUID;

public class CachedValue<T> {

    private T value;
    private String key;

    public CachedValue(@NonNull T value) {
        this.value = value;
        key = UUID.randomUUID().toString();
    }

    @Nullable
    public T getValue() {
        try {
            if (value == null && CacheManager.getInstance().contains(key))
                value = CacheManager.getInstance().get(key);
        } catch (Exception | AssertionError e) {
            // A failed cache lookup is only logged; the held value, possibly still null, is
            // returned.
            Timber.e(e);
        }
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
