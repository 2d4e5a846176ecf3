/*
 * A vertical upload progress panel with a cancel control. show attaches a listener and makes the
 * panel visible, while hide clears the listener and removes the panel from layout. A tap on cancel
 * reaches the listener only while one is set.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.synelix.vume.R;

public class WatchScreenUploadStatusView extends LinearLayout {
    private TextView cancelView;
    private @Nullable UploadCancelListener listener;

    public WatchScreenUploadStatusView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(getContext(), R.layout.merge_watch_screen_upload_view, this);

        cancelView = findViewById(R.id.watch_cancel_uploading);
        ProgressBar progressBar = findViewById(R.id.watch_progress);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null after hide, so a tap on a hidden or never-shown panel does nothing.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(UploadCancelListener listener) {
        this.listener = listener;
    }

    public WatchScreenUploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void hide() {
        // Clearing the listener first means a late cancel tap cannot reach a listener that no
        // longer applies.
        setListener(null);
        setVisibility(GONE);
    }

    public WatchScreenUploadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Replaces any earlier listener, so only the latest caller hears the cancel.
     */
    public void show(UploadCancelListener listener) {
        setListener(listener);
        setVisibility(VISIBLE);
    }

    public WatchScreenUploadStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public interface UploadCancelListener {
        void onCancel();
    }
}
