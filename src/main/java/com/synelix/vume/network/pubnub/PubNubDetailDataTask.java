/*
 * doInBackground has PubNubHistoryLoader.loadAdditionData work on a list view of the same array
 * and returns that array. onPostExecute then sends one local broadcast per message on the main
 * thread, with the message under EXTRA_ACTIVITY_MESSAGE.
 */
package com.synelix.vume.network.pubnub;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.models.pubnub.PubNubActivityMessage;

import java.util.Arrays;

/**
 * Fills in the sender, follow state and media records of activity messages that came live from
 * PubNub, as the history loader does for its pages, then hands each to the activity feed as a
 * "pub_nub_message" broadcast.
 */
public class PubNubDetailDataTask extends AsyncTask<PubNubActivityMessage, Void, PubNubActivityMessage[]> {

    @Override
    protected PubNubActivityMessage[] doInBackground(PubNubActivityMessage... messages) {
        PubNubHistoryLoader.loadAdditionData(Arrays.asList(messages));
        return messages;
    }

    @Override
    protected void onPostExecute(PubNubActivityMessage[] messages) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(VuMeApplication.Companion.getAppContext());
        for (PubNubActivityMessage message : messages) {
            // Local broadcasts stay inside the app process; a receiver registered for
            // "pub_nub_message" gets each message separately, in array order.
            broadcastManager.sendBroadcast(new Intent("pub_nub_message")
                    .putExtra(PubNubActivityMessage.EXTRA_ACTIVITY_MESSAGE, message));
        }
    }
}
