/*
 * Keeps the event type and media list from the last broadcast it received, so a caller can poll
 * isReceived, read both getters, and then call reset before waiting for the next broadcast.
 */
package com.synelix.vume.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synelix.vume.models.media.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaListReceiver extends BroadcastReceiver {
    private int eventType;
    private ArrayList<Media> mediaList;
    private boolean received = false;

    public List<Media> getMediaList() {
        return mediaList;
    }

    public int getEventType() {
        return eventType;
    }

    public boolean isReceived() {
        return received;
    }

    /**
     * Restores the same state as a broadcast that has no extras: event type 2, no list, and not
     * yet received.
     */
    public void reset() {
        received = false;
        eventType = 2;
        mediaList = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.eventType = intent.getIntExtra("event_type", 2);
        mediaList = intent.getParcelableArrayListExtra("media_list");
        // Set last, so by the time isReceived is true both fields already hold the new broadcast's
        // values.
        received = true;
    }
}
