/*
 * Tracks transfers with two concurrent maps: transfer id to key, and key to a record holding the
 * size. register fills both maps. getSizeById follows id to key to record and returns -1 when
 * either step finds nothing. Removal is split across two calls, one dropping the record and one
 * dropping the id mapping.
 */
package com.synelix.vume.media.management;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple transfer tracker class that keeps track of transfer record and ids.
 */

public abstract class TransferTracker implements TransferListener {

    private ConcurrentHashMap<String, TransferRecord> recordsByKey = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, String> keysById = new ConcurrentHashMap<>();

    String getKeyById(int id) {
        return keysById.get(id);
    }

    boolean hasKey(String key) {
        return recordsByKey.containsKey(key);
    }

    /**
     * Removes only the record; the id-to-key entry stays until removeId is called. Call this
     * first, because after removeId the key can no longer be found from the id.
     */
    void removeByTransferId(int id) {
        String key = keysById.get(id);
        if (key != null) {
            recordsByKey.remove(key);
        }
    }

    void removeId(int id) {
        keysById.remove(id);
    }

    void register(int transferId, String key, int size) {
        // Registering a key again replaces its record with a new size. Any older id still mapped
        // to that key then reports the new size.
        keysById.put(transferId, key);
        TransferRecord transferRecord = new TransferRecord(size, TransferState.UNKNOWN);
        recordsByKey.put(key, transferRecord);
    }

    /**
     * For example, after register(7, "k", 512) this returns 512. After removeByTransferId(7) it
     * returns -1, even though id 7 still maps to "k".
     */
    int getSizeById(int id) {
        String key = keysById.get(id);
        TransferRecord record = key == null ? null : recordsByKey.get(key);
        if (record != null) {
            return record.size;
        }

        return -1;
    }

    public boolean isTracked(String key) {
        return recordsByKey.containsKey(key);
    }

    static class TransferRecord {
        int size;

        TransferRecord(int size, TransferState state) {
            this.size = size;
        }
    }
}
