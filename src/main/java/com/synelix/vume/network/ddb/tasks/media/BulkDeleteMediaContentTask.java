/*
 * Runs on a background thread over a copy of the list taken at construction, using the shared S3
 * client from AwsClientManager. For each media the two S3 deletes share one try block, so when the
 * file delete throws, the thumbnail delete is skipped for that item.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3;
import com.synelix.vume.media.management.PhotoManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.utils.AwsClientManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * After media records are deleted: removes each one's file and thumbnail from their S3 buckets,
 * then any copy kept on the device (mediaType 1 photos, else videos). A failure on one item is
 * logged and the rest go on.
 */
public class BulkDeleteMediaContentTask extends AsyncTask<Void, Void, Void> {

    private final List<Media> medias;
    private final int mediaType;

    public BulkDeleteMediaContentTask(List<Media> medias, int mediaType) {
        this.medias = new ArrayList<>(medias);
        this.mediaType = mediaType;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AmazonS3 s3 = AwsClientManager.getInstance().getS3Client();
        for (Media media : medias) {
            try {
                s3.deleteObject(media.getFileBucketName(), media.getFileName());
                s3.deleteObject(media.getThumbnailBucketName(), media.getThumbnailName());
            } catch (Exception e) {
                Timber.e(e, "deleting the stored content of %s", media.getId());
            }
            // The device copy is removed even when the S3 deletes failed, since this step sits
            // outside the try block. Example: mediaType 1 calls PhotoManager.deleteLocalRecord; 0
            // or any other value calls DeleteMediaTask.deleteVideo.
            if (mediaType == 1) {
                PhotoManager.getInstance().deleteLocalRecord(media.getId());
            } else {
                DeleteMediaTask.deleteVideo(media);
            }
        }
        return null;
    }
}
