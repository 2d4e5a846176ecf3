package com.synelix.vume.utils;

import com.synelix.vume.VuMeApplication;

import lib.cache.store.KeyValueStore;

/**
 * Lazy holder singleton: the instance is built on the first getInstance call, thread-safely by
 * class initialisation.
 */
public class CacheManager {


    public static CacheManager getInstance(){
        return Holder.INSTANCE;
    }

    private static final class Holder{
        private static final CacheManager INSTANCE = new CacheManager();
    }

    /**
     * Each public method calls this first, so the store is built from the application context on
     * first use.
     */
    private void initIfNeeded(){
        if (!KeyValueStore.isBuilt()) {
            KeyValueStore.init(VuMeApplication.Companion.getInstance()).build();
        }
    }

    /**
     * Clears the cache
     */
    public void clear(){
        initIfNeeded();
        KeyValueStore.deleteAll();
    }

    /**
     * Get object for key from cache
     */
    public <T> T get(String key){
        initIfNeeded();
        return KeyValueStore.get(key);
    }

    /**
     * Whether the cache holds an object for key
     */
    public boolean contains(String key){
        initIfNeeded();
        return KeyValueStore.contains(key);
    }

    /**
     * Deletes an object from cache with key
     */
    public boolean delete(String key){
        initIfNeeded();
        return KeyValueStore.delete(key);

    }

    /**
     * Put object to cache with key
     */
    public <T> void put(String key,T object){
        initIfNeeded();
        KeyValueStore.put(key,object);
    }


}
