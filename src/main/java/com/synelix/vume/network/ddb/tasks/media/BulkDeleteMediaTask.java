/*
 * Deletes two sets of media, photos and videos, that arrive as parcelled converters in a Bundle.
 * In each set, items of display type 2 are removed locally. The rest are sent to a delete lambda,
 * and if the lambda reports nothing they are batch-deleted from DynamoDB and a content-deletion
 * task is started. Photos are handled before videos. Any exception returns null; otherwise the
 * same two converters are returned.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.media.management.PhotoManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.binder.LambdaGsonBinder;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.LambdaDeleteMediaInterface;
import com.synelix.vume.network.lambdas.requests.LambdaDeleteMediasRequest;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Instrumented
public class BulkDeleteMediaTask extends BaseAsyncTaskLoader<Pair<AbstractMediaConverter, AbstractMediaConverter>> {

    /**
     * The Bundle keys under which createArgs stores the converters; the constructor reads them
     * back with the same keys.
     */
    private static final String EXTRA_PHOTO_MEDIA = "com.synelix.vume.activity.DeleteMediaTask.photo_media";
    private static final String EXTRA_VIDEO_MEDIA = "com.synelix.vume.activity.DeleteMediaTask.video_media";
    @NonNull
    private AbstractMediaConverter mPhotoConverter;
    @NonNull
    private AbstractMediaConverter mVideoConverter;

    /**
     * Args must hold both converters, as createArgs builds them. A missing key leaves a null
     * field, and loadInBackground then fails and returns null.
     */
    public BulkDeleteMediaTask(Bundle args) {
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

    /**
     * Returns true only when the lambda reply holds a non-empty result map. An empty or null map,
     * or any exception, gives false, which makes the caller use the DynamoDB path.
     */
    private boolean removeMediasWithLambda(List<Media> medias) {
        boolean resp = false;
        try {
            List<String> idList = new ArrayList<>(medias.size());
            for (Media media : medias) {
                idList.add(media.getId());
            }

            LambdaDeleteMediaInterface deleteMediaInterface = VuMeLambdaInvokerFactory.build(LambdaDeleteMediaInterface.class,
                    LambdaGsonBinder.getInstance());
            LambdaDeleteMediasRequest request = new LambdaDeleteMediasRequest(idList);
            Map<String, Boolean> resultMap = deleteMediaInterface.getFavoriteList(request).getResult();
            if (resultMap != null && !resultMap.isEmpty()) {
                resp = true;
            }
        } catch (Exception e) {
            Timber.e(e, "lambda bulk deleting media error");
        }
        return resp;
    }

    private void removePhotosWithDDB(List<Media> medias) {
        DynamoDBMapper mapper = AwsClientManager.getInstance().getDynamoDbMapper();
        DynamoDBMapperConfig config = CommonUtils.getContentConfig(1);
        // The first list passed to batchWrite holds the records to save and the second the records
        // to delete, so with an empty first list this only deletes. Content config 1 is used for
        // photos.
        mapper.batchWrite(Collections.emptyList(), MediaMapper.toDDBMediaList(medias), config);
        // Starts a separate async task for the same media with type 1. This method does not wait
        // for it to finish.
        AsyncTaskInstrumentation.execute(new BulkDeleteMediaContentTask(medias, 1), new Void[0]);
    }

    private void removeVideosWithDDB(List<Media> medias) {
        DynamoDBMapper mapper = AwsClientManager.getInstance().getDynamoDbMapper();
        DynamoDBMapperConfig config = CommonUtils.getContentConfig(0);
        // Same as the photo path, but with content config and task type 0 for videos.
        mapper.batchWrite(Collections.emptyList(), MediaMapper.toDDBMediaList(medias), config);
        AsyncTaskInstrumentation.execute(new BulkDeleteMediaContentTask(medias, 0), new Void[0]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Pair<AbstractMediaConverter, AbstractMediaConverter> loadInBackground() {
        final Pair<AbstractMediaConverter, AbstractMediaConverter> ret;
        try {
            final List<Media> photos = mPhotoConverter.convertMedia();
            if (!photos.isEmpty()) {
                List<Media> photoList = new ArrayList<>();
                // photos of display type 2 are only removed from the local records
                for (Media media : photos) {
                    if (media.getMediaDisplayType() == 2) {
                        PhotoManager.getInstance().deleteLocalRecord(media.getId());
                    } else {
                        photoList.add(media);
                    }
                }

                if (!photoList.isEmpty()) {
                    // fall back to DDB when the lambda does not delete them
                    if (!removeMediasWithLambda(photoList)) {
                        removePhotosWithDDB(photoList);
                    }
                }
            }

            // An exception while handling videos returns null even though the photos above are
            // already deleted.
            final List<Media> videos = mVideoConverter.convertMedia();
            if (!videos.isEmpty()) {
                List<Media> videoList = new ArrayList<>();
                for (Media media : videos) {
                    if (media.getMediaDisplayType() == 2) {
                        // Display type 2 videos go through DeleteMediaTask.deleteVideo, one at a
                        // time, instead of the bulk path.
                        DeleteMediaTask.deleteVideo(media);
                    } else {
                        videoList.add(media);
                    }
                }

                if (!videoList.isEmpty()) {
                    if (!removeMediasWithLambda(videoList)) {
                        removeVideosWithDDB(videoList);
                    }
                }
            }

            ret = new Pair<AbstractMediaConverter, AbstractMediaConverter>(mPhotoConverter, mVideoConverter);
        } catch (Exception e) {
            Timber.e(e, "bulk deleting media error");
            return null;
        }
        return ret;
    }
}
