/*
 * Shows an elapsed-time readout with its last two characters coloured separately, plus a status
 * label, background and icon chosen by privacy level. setElapsedSeconds formats the time and
 * stores it. onMeasure re-formats zero whenever the stored value is 0, so the timer shows a zero
 * time before the first update.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.utils.AppUtils;

public class StreamTimerView extends LinearLayout {
    protected TextView statusText;
    protected TextView timerText;
    protected View backgroundView;
    protected ImageView privacyIcon;
    private int seconds = 0;

    public StreamTimerView(Context context) {
        super(context);
    }

    public StreamTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreamTimerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Splits the total into hours, minutes and seconds; for example, 3725 gives 1, 2 and 5. Hours
     * are not wrapped at 24.
     */
    public void setElapsedSeconds(int seconds) {
        this.seconds = seconds;
        int hour = seconds / 3600;
        int min = seconds % 3600 / 60;
        int sec = seconds % 60;

        String text = String.format(AppUtils.getString(R.string.timer_text_template), hour, min, sec);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // Colour the trailing two characters (the seconds)
        ForegroundColorSpan fcs = new ForegroundColorSpan(AppUtils.getColor(R.color.stream_timer_seconds));
        int start = text.length() - 2;
        int end = text.length();
        // SPAN_INCLUSIVE_INCLUSIVE also extends the colour to text later inserted at either edge
        // of the span.
        builder.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        timerText.setText(builder);
    }

    /**
     * Level 3 gives the offline look. Every other level gives the live look, with the only-me icon
     * for 0 and the everyone icon for any other value.
     */
    public void setPrivacyMode(int privacyLevel) {
        if (privacyLevel == 3) {
            backgroundView.setBackgroundResource(R.drawable.view_stream_timer_mode_offline_bg);
            statusText.setText(R.string.privacy_picker_offline);
            privacyIcon.setImageResource(R.drawable.ic_stream_privacy_offline);
        } else {
            backgroundView.setBackgroundResource(R.drawable.view_stream_timer_mode_live_bg);
            statusText.setText(R.string.stream_video_stream_live);
            int id = privacyLevel == 0
                    ? R.drawable.ic_stream_privacy_only_me : R.drawable.ic_stream_privacy_everyone;
            privacyIcon.setImageResource(id);
        }
    }

    /**
     * Runs on each measure pass. While seconds is 0 it re-formats the zero time, so the text is
     * filled before any update arrives. Once a nonzero value is set, it leaves the text alone.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (seconds == 0) {
            setElapsedSeconds(0);
        }
    }
}
