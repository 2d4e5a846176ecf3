/*
 * Uploads a video's local thumbnail file to S3 on a background thread and reports the outcome
 * through ResultListener. The file comes from FileUtils for the given id, and the object key is
 * the id followed by "_thumb.jpg". On completion the listener is told of success and the local
 * file is deleted. On a transfer error the listener is told of failure and the exception is
 * logged, leaving the file in place.
 */
package com.synelix.vume.network.s3.tasks;

import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.synelix.vume.network.s3.manager.S3BucketManager;
import com.synelix.vume.utils.FileUtils;

import timber.log.Timber;

import java.io.File;

public class ResizedVideoThumbnailUploader {

    public interface ResultListener {
        void onResizedThumbnailUploadError();

        void onResizedThumbnailUploaded();
    }

    public static void execute(final String id, final ResultListener callback) {

        final File fileThumbnail = FileUtils.getVideoThumbFile(id);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                S3BucketManager.uploadFileToS3(fileThumbnail, id + "_thumb" + ".jpg",
                        "iristhumbs", new TransferListener() {

                            @Override
                            public void onStateChanged(int id, TransferState state) {
                                // Other states are ignored, and the file is deleted only after the
                                // success callback returns.
                                if (state == TransferState.COMPLETED) {
                                    callback.onResizedThumbnailUploaded();
                                    FileUtils.deleteFile(fileThumbnail.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onProgressChanged(int id, long bytesCurrent,
                                    long bytesTotal) {
                            }

                            @Override
                            public void onError(int id, Exception ex) {
                                callback.onResizedThumbnailUploadError();
                                Timber.e(ex);
                            }
                        });
            }
        });
    }
}
