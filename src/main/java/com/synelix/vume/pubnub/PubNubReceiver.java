/*
 * Broadcast receiver that hands incoming activity messages to a feed screen. It holds the host
 * only weakly, so a registered receiver does not keep the host in memory, and broadcasts arriving
 * after the host is collected are dropped. Each message is read from the intent extra and appended
 * through the feed fragment.
 */
package com.synelix.vume.pubnub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synelix.vume.views.ActivityHost;
import com.synelix.vume.fragments.ActivityFeedFragment;
import com.synelix.vume.models.pubnub.PubNubActivityMessage;

import java.lang.ref.WeakReference;

public class PubNubReceiver extends BroadcastReceiver {

    private WeakReference<ActivityHost> activityRef;

    public PubNubReceiver(ActivityHost activityHost) {
        activityRef = new WeakReference<>(activityHost);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityHost activityHost = activityRef.get();

        if (activityHost != null) {
            PubNubActivityMessage activityMessage = intent.getParcelableExtra("activity_message");
            // The cast requires the host given to the constructor to be an ActivityFeedFragment;
            // any other ActivityHost throws ClassCastException here.
            ActivityFeedFragment fragment = (ActivityFeedFragment) activityHost;
            fragment.addIncomingMessage(activityMessage);
        }

    }
}
