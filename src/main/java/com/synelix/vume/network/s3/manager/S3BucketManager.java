package com.synelix.vume.network.s3.manager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.services.s3.AmazonS3Client;
import com.synelix.vume.utils.AwsClientManager;

import timber.log.Timber;

import java.io.File;

public class S3BucketManager {

    /**
     * Starts an asynchronous download of key into file. Progress and completion come only through
     * listener.
     */
    public static void getImageFromS3(String bucketName, String key, File file,
            TransferListener listener) {
        AwsClientManager.getInstance()
                        .getTransferUtility()
                        .download(bucketName, key, file)
                        .setTransferListener(listener);
    }

    /**
     * Checks is the file exist in the specific bucket.
     *
     * @param bucketName The bucket name
     * @param key the name of the path
     * @return true if file is exist otherwise it will return false
     * @throws AmazonClientException amazon client exception
     */
    public static boolean isFileExistOnS3(String bucketName, String key)
            throws AmazonClientException {
        AmazonS3Client s3Client;
        try {
            s3Client = (AmazonS3Client) AwsClientManager.getInstance()
                                                        .getS3Client();
            boolean result = s3Client.doesObjectExist(bucketName, key);
            Timber.d("isFileExistOnS3: %s", String.valueOf(result));
            return result;
        } catch (AmazonClientException ex) {
            // a failed check counts as a missing file
        }

        return false;
    }

    /**
     * Starts an asynchronous upload and returns the transfer id at once, before the upload
     * finishes.
     */
    public static int uploadFileToS3(File file, String fileNameWithFormat, String bucketName,
            TransferListener listener) {
        TransferObserver observer = AwsClientManager.getInstance()
                                                    .getTransferUtility()
                                                    .upload(bucketName, fileNameWithFormat, file);
        observer.setTransferListener(listener);
        return observer.getId();
    }
}
