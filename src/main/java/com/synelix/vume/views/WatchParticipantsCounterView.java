/*
 * Counter that shows each received live count unchanged, where its parent subtracts one for live
 * media.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;

public class WatchParticipantsCounterView extends WatchCounterView {
    public WatchParticipantsCounterView(Context context) {
        super(context);
    }

    public WatchParticipantsCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchParticipantsCounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int adjustCount(int liveCount) {
        return liveCount;
    }
}
