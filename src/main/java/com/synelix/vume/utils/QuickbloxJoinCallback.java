/*
 * Adapts QuickBlox's entity callback to JoinListener. Success is forwarded to the listener,
 * discarding the result object and bundle. An error is only logged through ErrorReporter, and the
 * listener is not called.
 */
package com.synelix.vume.utils;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

final class QuickbloxJoinCallback implements QBEntityCallback {

    /**
     * Must be non-null, because onSuccess calls it without a check.
     */
    final JoinListener callback;

    QuickbloxJoinCallback(JoinListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o, Bundle bundle) {
        callback.onSuccess();
    }

    @Override
    public void onError(QBResponseException e) {
        ErrorReporter.logEvent("Quickblox", "Join id error: " + e.getMessage());
    }
}
