/*
 * Applies a title, description and privacy change to one media item off the main thread. It
 * returns the updated item, or null when any step throws. Arguments travel in a Bundle built by
 * createArgs and unpacked by the constructor. For local media the SQL row is updated and the
 * in-memory object is patched. For remote media the change is written to DynamoDB through
 * DDBManager, and the record is then read back.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.storage.database.models.SQLPhoto;
import com.synelix.vume.storage.database.models.SQLVideo;
import com.synelix.vume.storage.session.cleanup.UserStorage;

import timber.log.Timber;

public class UpdateMediaTask extends BaseAsyncTaskLoader<Media> {


    private static final String EXTRA_MEDIA = "media";
    private static final String EXTRA_NEW_TITLE = "newTitle";
    private static final String EXTRA_NEW_DESCRIPTION = "newDescription";
    private static final String EXTRA_NEW_PRIVACY = "newPrivacy";

    /**
     * Sentinel meaning no privacy change was requested; fillMedia applies only values above it.
     */
    private static final int EMPTY_PRIVACY = -1;

    private Media mMedia;

    private String
        mNewTitle,
        mNewDescription;

    private int mNewPrivacy;

    public UpdateMediaTask(Bundle bundle) {
        mMedia = bundle.getParcelable(EXTRA_MEDIA);
        mNewTitle = bundle.getString(EXTRA_NEW_TITLE);
        mNewDescription = bundle.getString(EXTRA_NEW_DESCRIPTION);
        mNewPrivacy = bundle.getInt(EXTRA_NEW_PRIVACY, EMPTY_PRIVACY);

    }

    public static Bundle createArgs(@NonNull Media media, String newTitle, String newDescription,
                                    Integer newPrivacy) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MEDIA, media);
        bundle.putString(EXTRA_NEW_TITLE, newTitle);
        bundle.putString(EXTRA_NEW_DESCRIPTION, newDescription);
        // A null privacy leaves the key out, so the constructor's default turns it into
        // EMPTY_PRIVACY.
        if (newPrivacy != null) {
            bundle.putInt(EXTRA_NEW_PRIVACY, newPrivacy);
        }

        return bundle;
    }

    /**
     * A null or empty title or description keeps the current value. For privacy, -1 is skipped
     * while 0 is applied.
     */
    private void fillMedia() {
        if (!TextUtils.isEmpty(mNewTitle)) {
            mMedia.setTitle(mNewTitle);
        }
        if (!TextUtils.isEmpty(mNewDescription)) {
            mMedia.setMediaDescription(mNewDescription);
        }
        if (mNewPrivacy > EMPTY_PRIVACY) {
            mMedia.setPrivacy(mNewPrivacy);
        }
    }

    /**
     * Only title and description reach the photo row; privacy is set only on the Media object, by
     * fillMedia.
     */
    private void fillPhotoSQL(SQLPhoto sqlPhoto) {

        if (!TextUtils.isEmpty(mNewTitle)) {
            sqlPhoto.setTitle(mNewTitle);
        }
        if (!TextUtils.isEmpty(mNewDescription)) {
            sqlPhoto.setDescription(mNewDescription);
        }
    }

    private void fillVideoSQL(SQLVideo sqlVideo) {
        if (!TextUtils.isEmpty(mNewTitle)) {
            sqlVideo.setTitle(mNewTitle);
        }
        if (!TextUtils.isEmpty(mNewDescription)) {
            sqlVideo.setDescription(mNewDescription);
        }
    }

    @Override
    public Media loadInBackground() {
        Media media = null;
        try {
            if (mMedia.isLocal()) {
                // media type 0 is a video
                if (mMedia.getMediaType() == 0) {
                    SQLVideo sqlVideo = UserStorage.getVideo(mMedia.getId());
                    fillVideoSQL(sqlVideo);
                    sqlVideo.update();
                } else {
                    SQLPhoto photo = SQLPhoto.getPhotoMetaDataWithId(mMedia.getId());
                    fillPhotoSQL(photo);
                    photo.update();
                }
                // This runs after the SQL update, so a failed lookup or update leaves mMedia
                // unchanged and the task returns null.
                fillMedia();
                media = mMedia;
            } else {
                // The raw values are passed on, including empty strings and EMPTY_PRIVACY when
                // nothing was given.
                DDBManager.updateMediaRecordInDDB(mMedia.getId(), mMedia.getMediaType(), mNewTitle,
                        mNewDescription, mNewPrivacy);
                // The record is read back instead of patching mMedia, so the result reflects what
                // DynamoDB returns after the write.
                media = DDBManager.getMediaRecordFromDDB(mMedia.getId(), mMedia.getMediaType());
            }
        } catch (Exception e) {
            Timber.e(e, "Could not update media in DDB");
        }
        return media;
    }
}
