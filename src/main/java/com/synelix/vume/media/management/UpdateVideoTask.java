/*
 * Runs one record update off the main thread: doInBackground writes the record, and onPostExecute
 * reports the outcome on the main thread.
 */
package com.synelix.vume.media.management;

import android.os.AsyncTask;

import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.ddb.manager.DDBManager;

import timber.log.Timber;

/**
 * Publishes a recorded video's final title and privacy to its DynamoDB record, then tells the
 * session's listener whether the record was updated.
 */
class UpdateVideoTask extends AsyncTask<Boolean, Void, Boolean> {

    private final VideoSession session;
    private final String title;

    UpdateVideoTask(VideoSession session, String title) {
        this.session = session;
        this.title = title;
    }

    @Override
    protected Boolean doInBackground(Boolean... booleans) {
        Video video = session.getVideo();
        // With no video in the session there is nothing to update, which is reported as false.
        if (video == null) {
            return false;
        }
        try {
            // The local Video changes only after the remote write returns, so a failed write
            // leaves its title and privacy as they were.
            DDBManager.updateMediaRecordInDDB(video.getId(), 0, title, session.getPrivacy());
            video.setTitle(title);
            video.setPrivacy(session.getPrivacy());
            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        // Without a listener, the result is dropped.
        if (session.listener != null) {
            session.listener.onUpdated(updated);
        }
    }
}
