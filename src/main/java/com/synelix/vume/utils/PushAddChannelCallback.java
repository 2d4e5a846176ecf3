/*
 * Handles the reply to a push channel registration by logging its status when present; the result
 * object itself is never read.
 */
package com.synelix.vume.utils;

import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;

public final class PushAddChannelCallback extends PNCallback<PNPushAddChannelResult> {
    @Override
    public void onResponse(PNPushAddChannelResult result, PNStatus status) {
        if (status != null)
            ErrorReporter.logEvent("Pubnub", status.toString());
    }
}
