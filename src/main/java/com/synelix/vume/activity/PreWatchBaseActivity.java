/*
 * Loads one media record by mediaId and mediaType on the thread pool and acts on the result
 * through MediaCallback. Both fields must be set before onCreate, since the query is built there.
 * onMediaLoaded opens the media, or shows a not-available notice, and then always finishes this
 * activity. onDestroy detaches the callback and cancels a query still in flight.
 */
package com.synelix.vume.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.synelix.vume.R;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.tasks.callbacks.MediaCallback;
import com.synelix.vume.network.ddb.tasks.media.QueryMediaTask;
import com.synelix.vume.utils.KeyboardUtils;

/**
 * Opens a media item known only by id and type (0 video, 1 photo): shows a spinner while the
 * record loads, then the watch screen, or a notice when it no longer exists.
 */
public class PreWatchBaseActivity extends BaseActivity implements MediaCallback {

    String mediaId;
    int mediaType;

    @Nullable
    private QueryMediaTask mediaTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query starts at creation, so mediaId and mediaType must already hold their values.
        mediaTask = new QueryMediaTask(mediaId, mediaType, this);
        mediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        if (mediaTask != null) {
            // The activity detaches itself as callback before cancelling the task.
            mediaTask.setCallback(null);
            mediaTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onMediaLoaded(@Nullable Media media) {
        // The task is done, so onDestroy has nothing left to cancel.
        mediaTask = null;
        if (media == null) {
            // Any type other than 1 is named as a video in the notice.
            Toast.makeText(this, getString(R.string.media_is_not_available,
                    getString(mediaType == 1 ? R.string.media_type_photo_lowercase : R.string.media_type_video_lowercase)),
                    Toast.LENGTH_SHORT).show();
        } else {
            KeyboardUtils.openMedia(this, media, null, false);
        }
        // Finishes whether or not the media was found.
        finish();
    }
}
