/*
 * A BaseAsyncTaskLoader that reads its Media from the Bundle built by createArgs and deletes it in
 * loadInBackground. Local media are removed straight from the device through PhotoManager or
 * deleteVideo. Remote media first lose their DynamoDB record through DDBManager. Only after that
 * succeeds is a BulkDeleteMediaContentTask started for the S3 files and device copies, and the
 * loader does not wait for it. BulkDeleteMediaContentTask also calls deleteVideo.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.synelix.vume.media.management.PhotoManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.storage.database.models.SQLVideo;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.FileUtils;

import java.util.Collections;

import timber.log.Timber;

/**
 * Deletes one of the user's own media: a local one (display type 2) from the device only, any
 * other from its DynamoDB table and then its stored files. Returns the media, or null when the
 * record could not be deleted.
 */
public class DeleteMediaTask extends BaseAsyncTaskLoader<Media> {

    /**
     * createArgs and the constructor must use the same key, or the media reads back as null.
     */
    private static final String EXTRA_MEDIA = "com.synelix.vume.activity.DeleteMediaTask.media";

    private final Media media;

    public DeleteMediaTask(Bundle args) {
        // A Bundle without the key gives null here, which loadInBackground turns into a null
        // result.
        media = args.getParcelable(EXTRA_MEDIA);
    }

    public static Bundle createArgs(@NonNull Media media) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_MEDIA, media);
        return args;
    }

    /** Removes a video that exists only on the device: its row, its file and its thumbnail. */
    public static void deleteVideo(Media media) {
        SQLVideo sqlVideo = UserStorage.getVideo(media.getId());
        // A video without a database row still has its files deleted.
        if (sqlVideo != null) {
            sqlVideo.delete();
        }
        FileUtils.deleteFile(FileUtils.getVideoPath(media.getId()));
        FileUtils.deleteFile(FileUtils.getVideoThumbPath(media.getId()));
    }

    @Override
    public Media loadInBackground() {
        if (media == null) {
            return null;
        }
        try {
            if (media.isLocal()) {
                // mediaType 1 means photo; every other value is treated as a video.
                if (media.getMediaType() == 1) {
                    PhotoManager.getInstance().deleteLocalRecord(media.getId());
                } else {
                    deleteVideo(media);
                }
                return media;
            }
            // A false result stops here, so stored files are never removed while their record
            // still exists.
            if (!DDBManager.deleteMediaRecordFromDDB(media.getId(), media.getMediaType())) {
                return null;
            }
            // A returned media does not mean the files are gone: the content task runs on its own
            // and only logs its failures.
            AsyncTaskInstrumentation.execute(new BulkDeleteMediaContentTask(Collections.singletonList(media), media.getMediaType()), new Void[0]);
            return media;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }
}
