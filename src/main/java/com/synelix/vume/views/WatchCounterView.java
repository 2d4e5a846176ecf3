/*
 * A text view that shows a live viewer count for one bound Media. bindMedia shows the last count
 * and registers two receivers through CognitoJWTParser. One replaces the held media when an update
 * arrives, and the other takes counts, runs them through adjustCount and shows the result.
 * Receivers are dropped on detach and registered again on reattach if media is set, so the view
 * listens only while in a window. Subclasses override adjustCount to change how a raw count maps
 * to the shown number.
 */
package com.synelix.vume.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.models.media.Media;

public class WatchCounterView extends AppCompatTextView {
    /**
     * Replaced from MediaUpdateReceiver; volatile so a write from one thread is visible to reads
     * from another.
     */
    private volatile Media media;
    /**
     * Last count shown; starts at 1 and is only replaced by values of 1 or more.
     */
    private int liveCount = 1;
    private MediaUpdateReceiver mediaReceiver;
    private LiveCountReceiver liveCountReceiver;

    public WatchCounterView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (media != null) {
            bindMedia(this.media);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterReceivers();
        super.onDetachedFromWindow();
    }

    public WatchCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindMedia(@NonNull Media media) {
        this.media = media;
        // Drops any earlier registration first, so rebinding or reattaching doesn't leave
        // duplicate receivers.
        unregisterReceivers();

        setText(String.valueOf(liveCount));

        if (mediaReceiver == null) {
            mediaReceiver = new MediaUpdateReceiver();
        }

        if (liveCountReceiver == null) {
            liveCountReceiver = new LiveCountReceiver();
        }

        CognitoJWTParser.registerMediaChangedReceiver(mediaReceiver, this.media.getId());
        CognitoJWTParser.registerLiveUserCountReceiver(liveCountReceiver);
    }

    public WatchCounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void unregisterReceivers() {
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{mediaReceiver, liveCountReceiver}) {
            LocalBroadcastManager.getInstance(VuMeApplication.Companion.getAppContext()).unregisterReceiver(receiver);
        }
        liveCountReceiver = null;
    }

    protected int adjustCount(int liveCount) {
        // Live media subtracts one, so a raw count of 5 shows 4; other media shows the raw count
        // unchanged.
        return media.isLive() ? liveCount - 1 : liveCount;
    }

    private class MediaUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Media media = intent.getParcelableExtra("media");

            if (media != null) {
                WatchCounterView.this.media = media;
            }
        }
    }

    private class LiveCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // A missing extra defaults to 1; for live media that adjusts to 0, which the check
            // below rejects, so the text stays as it is.
            int liveCount1 = intent.getIntExtra("LIVE_USER_COUNT_KEY", 1);
            int adjustedCount = adjustCount(liveCount1);

            // Text changes only when the value differs from the current one and is at least 1.
            if (liveCount != adjustedCount && adjustedCount >= 1) {
                liveCount = adjustedCount;
                setText(String.valueOf(liveCount));
            }
        }
    }
}
