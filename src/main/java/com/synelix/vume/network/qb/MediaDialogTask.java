/*
 * Looks up the video record through DDBManager in the background, then either fetches the dialog
 * it names or creates one, both by QuickBlox REST calls. onPostExecute hands the result, null
 * included, to the callback on the main thread. Any exception on either path yields null.
 */
package com.synelix.vume.network.qb;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.tasks.callbacks.MediaDialogTaskCallback;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;

/**
 * Gives the public chat dialog of a video (its comments): the one the video record names, else
 * a new public group dialog whose id is written to the record. Null when neither works.
 */
public class MediaDialogTask extends AsyncTask<Void, Void, QBChatDialog> {

    private final String videoId;
    @Nullable
    private final MediaDialogTaskCallback callback;

    public MediaDialogTask(String videoId, @Nullable MediaDialogTaskCallback callback) {
        this.videoId = videoId;
        this.callback = callback;
    }

    @Override
    protected QBChatDialog doInBackground(Void... voids) {
        try {
            Video video = DDBManager.getVideoRecordFromDDB(videoId);
            // An empty dialog id counts as none, so a record without one gets a new dialog.
            if (video != null && !TextUtils.isEmpty(video.getQbDialogId())) {
                return QBRestChatService.getChatDialogById(video.getQbDialogId()).perform();
            }
            QBChatDialog dialog = new QBChatDialog();
            dialog.setType(QBDialogType.PUBLIC_GROUP);
            // The name is the video's title, or the video id when the record is missing or its
            // title empty.
            dialog.setName(video != null && !TextUtils.isEmpty(video.getTitle()) ? video.getTitle() : videoId);
            QBChatDialog created = QBRestChatService.createChatDialog(dialog).perform();
            // media type 0 is a video
            DDBManager.updateMediaQbDialogId(0, videoId, created.getDialogId());
            return created;
        } catch (Exception e) {
            timber.log.Timber.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(QBChatDialog chatDialog) {
        // The callback runs even for null, so it has to handle failure itself.
        if (callback != null) {
            callback.onMediaDialogTaskFinished(chatDialog);
        }
    }
}
