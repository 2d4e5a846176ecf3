/*
 * Callback with a single success notification; QuickbloxJoinCallback calls it when a join succeeds
 * and has no way to report a failure through it.
 */
package com.synelix.vume.utils;

public interface JoinListener {
    void onSuccess();
}
