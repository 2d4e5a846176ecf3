/*
 * One argument-free callback signalling that upload progress changed, carrying no byte counts.
 */
package com.synelix.vume.network.s3;

public interface OnFileS3UploadProgress {
    void onProgressChanged();
}
