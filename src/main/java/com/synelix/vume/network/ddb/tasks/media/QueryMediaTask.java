/*
 * Reads the record through DDBManager.getMediaRecordFromDDB on a background thread. It passes the
 * record to whichever callback is set when onPostExecute runs on the main thread.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.tasks.callbacks.MediaCallback;

import timber.log.Timber;

/**
 * Loads one media record by id and type (0 video, 1 photo) from DynamoDB and hands it to the
 * callback; null when it does not exist or the read fails.
 */
public class QueryMediaTask extends AsyncTask<Void, Void, Media> {

    private final String mediaId;
    private final int mediaType;
    @Nullable
    private MediaCallback callback;

    public QueryMediaTask(String mediaId, int mediaType, @Nullable MediaCallback callback) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.callback = callback;
    }

    /**
     * Can be called while the task runs, for example to set null so that nothing is delivered;
     * only the callback present at delivery time receives the media.
     */
    public void setCallback(@Nullable MediaCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Media doInBackground(Void... voids) {
        try {
            // Exceptions are logged and become null, the same result as a missing record.
            return DDBManager.getMediaRecordFromDDB(mediaId, mediaType);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Media media) {
        if (callback != null) {
            callback.onMediaLoaded(media);
        }
    }
}
