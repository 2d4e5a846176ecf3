/*
 * Handles the events of a subscription. Status and presence events are only logged. Messages that
 * convert to an activity message are logged and passed to a background task. Signal, user, space,
 * membership and message action events are accepted and ignored.
 */
package com.synelix.vume.utils;

import android.os.AsyncTask;

import com.synelix.vume.models.pubnub.PubNubActivityMessage;
import com.synelix.vume.network.pubnub.PubNubDetailDataTask;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

@Instrumented
public final class PubNubSubscribeCallback extends SubscribeCallback {
    @Override
    public void status(PubNub pubnub, PNStatus status) {
        ErrorReporter.logEvent("Pubnub", status.toString());
    }

    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult presence) {
        ErrorReporter.logEvent("Pubnub", presence.toString());
    }

    @Override
    public void message(PubNub pubnub, PNMessageResult message) {
        // convert may return null; such messages are dropped without being logged or processed.
        PubNubActivityMessage activityMessage = PubNubActivityMessage.convert(message);

        if (activityMessage != null) {
            ErrorReporter.logEvent("Pubnub", message.toString());
            // THREAD_POOL_EXECUTOR lets several detail tasks run in parallel instead of one after
            // another on the default serial executor; the instrumentation wrapper starts the task
            // on it.
            AsyncTaskInstrumentation.executeOnExecutor(new PubNubDetailDataTask(), AsyncTask.THREAD_POOL_EXECUTOR, activityMessage);
        }
    }

    @Override
    public void signal(PubNub pubnub, PNSignalResult pnSignalResult) {

    }

    @Override
    public void user(PubNub pubnub, PNUserResult pnUserResult) {

    }

    @Override
    public void space(PubNub pubnub, PNSpaceResult pnSpaceResult) {

    }

    @Override
    public void membership(PubNub pubnub, PNMembershipResult pnMembershipResult) {

    }

    @Override
    public void messageAction(PubNub pubnub, PNMessageActionResult pnMessageActionResult) {

    }
}
