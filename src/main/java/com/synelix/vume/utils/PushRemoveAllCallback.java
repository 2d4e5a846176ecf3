/*
 * Logs the status of a PubNub request that removes all push channels as an event. The result is
 * ignored, and a null status logs nothing.
 */
package com.synelix.vume.utils;

import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushRemoveAllChannelsResult;

public final class PushRemoveAllCallback extends PNCallback<PNPushRemoveAllChannelsResult> {
    @Override
    public void onResponse(PNPushRemoveAllChannelsResult result, PNStatus status) {
        if(status != null)
            ErrorReporter.logEvent("", status.toString());
    }
}
