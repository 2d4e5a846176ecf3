/*
 * Applies each media item's own privacy type to its DynamoDB record, one update per item, for a
 * photo set and a video set passed as parcelled converters. Photos of display type 2 are skipped,
 * but every video is updated whatever its display type. An exception stops the remaining updates
 * and returns null; updates already made stay in place.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;

import timber.log.Timber;

import java.util.List;

public class BulkPrivacyMediaTask extends BaseAsyncTaskLoader<Pair<AbstractMediaConverter, AbstractMediaConverter>> {

    private static final String EXTRA_PHOTO_MEDIA = "com.synelix.vume.activity.BulkPrivacyMediaTask.photo_media";
    private static final String EXTRA_VIDEO_MEDIA = "com.synelix.vume.activity.BulkPrivacyMediaTask.video_media";
    @NonNull
    private AbstractMediaConverter mPhotoConverter;
    @NonNull
    private AbstractMediaConverter mVideoConverter;

    /**
     * Both converters must be in args under the keys createArgs uses, or convertMedia below fails
     * and the load returns null.
     */
    public BulkPrivacyMediaTask(Bundle args) {
        mPhotoConverter = args.getParcelable(EXTRA_PHOTO_MEDIA);
        mVideoConverter = args.getParcelable(EXTRA_VIDEO_MEDIA);
    }

    public static Bundle createArgs(@NonNull AbstractMediaConverter photoMediaHolders,
                                    @NonNull AbstractMediaConverter videoMediaHolders) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PHOTO_MEDIA, photoMediaHolders);
        args.putParcelable(EXTRA_VIDEO_MEDIA, videoMediaHolders);
        return args;
    }


    @SuppressWarnings("unchecked")
    @Override
    public Pair<AbstractMediaConverter, AbstractMediaConverter> loadInBackground() {
        final Pair<AbstractMediaConverter, AbstractMediaConverter> ret;
        try {
            final List<Media> photos = mPhotoConverter.convertMedia();
            if (!photos.isEmpty()) {
                for (Media media : photos) {
                    // photos of display type 2 are skipped
                    if (media.getMediaDisplayType() != 2) {
                        // The privacy value written is whatever the Media object carries, so the
                        // converters must already hold the new privacy types.
                        DDBManager.updateMediaPrivacy(media.getMediaType(), media.getId(), media.getPrivacyType());
                    }
                }
            }

            final List<Media> videos = mVideoConverter.convertMedia();
            if (!videos.isEmpty()) {
                for (Media media : videos) {
                    DDBManager.updateMediaPrivacy(media.getMediaType(), media.getId(), media.getPrivacyType());
                }
            }

            // On success the caller gets back the same converters it passed in.
            ret = new Pair<AbstractMediaConverter, AbstractMediaConverter>(mPhotoConverter, mVideoConverter);
        } catch (Exception e) {
            Timber.e(e, "bulk privacy media error");
            return null;
        }
        return ret;
    }
}
