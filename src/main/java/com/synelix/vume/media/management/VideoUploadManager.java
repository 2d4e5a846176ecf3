/*
 * Uploads recorded or imported videos to S3 in a fixed chain of steps and then creates the video's
 * DDB record. Each upload is registered with TransferTracker under the video id and a step value.
 * onStateChanged switches on getSizeById, and its cases match those step values: thumbnail (2),
 * second thumbnail (3) and video file (4), after which it calls createMediaRecord. resumeUpload
 * enters the chain at the first step whose result is missing. Once the record exists, local
 * thumbnails and the row are deleted and the video is shared through MediaShareManager.
 */
package com.synelix.vume.media.management;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.exifinterface.media.ExifInterface;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.synelix.vume.chat4.ShareDescription;
import com.synelix.vume.listeners.MediaActionListener;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.ddb.models.Location;
import com.synelix.vume.network.ddb.utils.MediaPrivacyUtils;
import com.synelix.vume.network.s3.manager.S3BucketManager;
import com.synelix.vume.storage.database.models.SQLVideo;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.adapters.holders.MediaCellViewHolder;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.LocationProvider;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import logging.core.Logger;

public class VideoUploadManager extends TransferTracker {
    /**
     * Keyed by video id; adding a second listener for the same id replaces the first, and
     * ConcurrentHashMap rejects a null listener with NullPointerException.
     */
    private ConcurrentHashMap<String, MediaActionListener> transferListeners = new ConcurrentHashMap<>();

    public static VideoUploadManager getInstance() {
        return VideoUploadManager.SingletonHolder.INSTANCE;
    }

    /**
     * Uploads the row's own file when it has a local path, such as the content Uri that
     * saveImportedVideo stores, otherwise the app's video file for the id. The key is the id plus
     * .MP4, and step 4 marks this transfer as the final file.
     */
    private void uploadVideo(SQLVideo video) {
        int transferId = S3BucketManager.uploadFileToS3(
                (video.getLocalFilePath() == null ? new File(FileUtils.getVideoPath(video.getId())) : new File(FileUtils.getFilePath(Uri.parse(video.getLocalFilePath()), 0))),
                video.getId() + ".MP4",
                NetworkConfig.getVideoUploadBucket(),
                this);
        register(transferId, video.getId(), 4);
    }

    /**
     * Key of the step-5 thumbnail; uploadMetaData checks S3 for this same key, so both go through
     * this method.
     */
    private String thumbnailKey(String videoId) {
        return videoId + ".jpg";
    }

    /**
     * Step 3, keyed id_thumb.JPG; S3 keys are case-sensitive, so this is a separate object from
     * the id_thumb.jpg that step 2 uploads.
     */
    private void uploadThumbnail(String videoId) {
        int transferId = S3BucketManager.uploadFileToS3(
                FileUtils.getVideoThumbFile(videoId),
                String.format("%s_thumb.JPG", videoId),
                "iristhumbs",
                this);
        register(transferId, videoId, 3);
    }

    private void uploadJpgThumbnail(String videoId) {
        int transferId = S3BucketManager.uploadFileToS3(
                FileUtils.getVideoThumbFile(videoId),
                thumbnailKey(videoId),
                "iristhumbs",
                this);
        register(transferId, videoId, 5);
    }

    /**
     * Runs on AsyncTask's serial executor, so the record call and the share after it stay off the
     * main thread and run one after another. If the row is gone or the record call fails, nothing
     * is deleted, and the row stays for a later resumeUpload.
     */
    void createMediaRecord(String videoId) {
        AsyncTask.execute(() -> {
            SQLVideo video = UserStorage.getVideo(videoId);
            if (video != null) {
                // prepare and create media object in ddb
                DDBVideo ddbVideo = new DDBVideo();
                // Description fields, and the username fields below, are set only when present,
                // each with a lowercase copy.
                if (!KeyboardUtils.isEmpty(video.getDescription())) {
                    ddbVideo.setMediaDescription(video.getDescription());
                    ddbVideo.setDescriptionLowercase(video.getDescription().toLowerCase());
                }
                ddbVideo.setDateCreated(video.getDateInterval());
                ddbVideo.setDateInterval(String.valueOf(video.getDateInterval()));
                ddbVideo.setDuration(video.getDuration());
                ddbVideo.setId(video.getId());
                ddbVideo.setIdentityId(video.getOwnerIdentityId());
                Location mediaLocation = new Location(video.getLatitude(), video.getLongitude());
                ddbVideo.setLocation(mediaLocation);
                ddbVideo.setTitle(video.getTitle());
                ddbVideo.setType("1");
                if (video.getUserName() != null) {
                    ddbVideo.setUsername(video.getUserName());
                    ddbVideo.setUsernameLowercase(video.getUserName().toLowerCase());
                }
                MediaPrivacyUtils.setMediaPrivacy(ddbVideo, video.getPrivacyType());
                boolean success = DDBManager.createMediaRecordInDDB(ddbVideo);
                if (success) {
                    // remove local files and remove from upload manager
                    deleteLocalFiles(videoId);
                    // share the video with the queued chats
                    MediaShareManager.getInstance().shareMedia(videoId, 0);
                    ErrorReporter.logEvent("VideoManager", String.format("Video record created: %s", videoId));
                }
            }
        });
    }

    /**
     * Deletes both thumbnail files and then the local row; without the row, the step-3 handler and
     * createMediaRecord find null and stop, which ends any chain still running for this id.
     */
    public void deleteLocalFiles(String videoId) {
        SQLVideo video = UserStorage.getVideo(videoId);
        FileUtils.deleteFile(FileUtils.getVideoThumbFile(videoId).getAbsolutePath());
        FileUtils.deleteFile(FileUtils.getVideoThumbnailFile(videoId).getAbsolutePath());
        if (video != null) {
            video.delete();
        }
    }

    public void removeTransferListener(String videoId) {
        transferListeners.remove(videoId);
    }

    /**
     * With a local row and a remote record, writes the local duration to the record. It then
     * finishes by deleting local files when id.jpg is already on S3 or no local thumbnail exists,
     * and otherwise uploads that thumbnail as step 5. A missing remote record only deletes local
     * files, and a missing row does nothing.
     */
    public void uploadMetaData(final String videoId) {
        Logger.debug("Uploading MetaData ...... START %s", videoId);
        // AmazonServiceException extends AmazonClientException, so its catch clause must stay
        // first; in the other order the compiler rejects the later clause as unreachable.
        try {
            SQLVideo video = UserStorage.getVideo(videoId);
            if (video != null) {
                Logger.debug("SQLVideo update to remote...");
                DDBVideo ddbVideo = DDBManager.getDDBVideoRecordFromDDB(videoId);
                if (ddbVideo != null) {
                    DDBManager.updateVideoWithDurationInDDB(ddbVideo, video.getDuration());
                    if (S3BucketManager.isFileExistOnS3("iristhumbs", thumbnailKey(videoId)) || !FileUtils.getVideoThumbFile(videoId).exists()) {
                        // delete local media
                        deleteLocalFiles(videoId);
                    } else {
                        uploadJpgThumbnail(videoId);
                    }
                } else {
                    deleteLocalFiles(videoId);
                    Logger.debug("Uploading MetaData ...... DONE %s", videoId);
                    return;
                }
            } else {
                Logger.debug("SQLVideo for this %s is null...", videoId);
            }
        } catch (AmazonServiceException ase) {
            // The call was transmitted successfully, but Amazon S3 couldn't process
            // it, so it returned an error response.
            ErrorReporter.recordException("VideoManager", ase, null, null);
            Logger.error("AmazonServiceException Error Message:    %s", ase.getMessage());
        } catch (AmazonClientException ace) {
            // Amazon S3 couldn't be contacted for a response, or the client
            // couldn't parse the response from Amazon S3.
            ErrorReporter.recordException("VideoManager", ace, null, null);
            Logger.error("Caught an AmazonClientException, which means the client encountered an internal error while trying to communicate with S3, such as not being able to access the network.");
            Logger.error("Error Message: %s", ace.getMessage());
        } catch (Exception e) {
            ErrorReporter.recordException("VideoManager", e, null, null);
        } finally {
            Logger.debug("Uploading MetaData ...... DONE %s", videoId);
        }
    }

    /**
     * Only the video-file step (4) reports progress. Example: 512 of 2048 bytes gives 0.25 × 100 =
     * 25, and the int cast truncates, so 99.9 shows as 99.
     */
    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        if (getSizeById(id) == 4) {
            int percentDone = (int) ((float) bytesCurrent / (float) bytesTotal * 100.0F);
            String videoId = getKeyById(id);
            // post to the notification manager
            MediaActionListener listener = transferListeners.get(videoId);
            // Every listener added here must be a MediaCellViewHolder, or this cast throws
            // ClassCastException.
            if (listener != null) {
                ((MediaCellViewHolder) listener).onUploadProgress(videoId, percentDone);
            }
            ErrorReporter.logEvent("VideoManager", String.format(Locale.US, "Transfer id: %d, Uploading progress: %d:", id, percentDone));
        }
    }

    /**
     * A completed transfer starts the next step for its video: 2 uploads the second thumbnail, 3
     * looks up the row and uploads the video file, 4 creates the DDB record, and 5 ends the chain.
     */
    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {
            String videoId = getKeyById(id);
            switch (getSizeById(id)) {
                case 2:
                    uploadThumbnail(videoId);
                    break;
                case 3:
                    SQLVideo video = UserStorage.getVideo(videoId);
                    // If the row has been deleted, video is null and the chain stops here.
                    if (video != null) {
                        uploadVideo(video);
                    }
                    break;
                case 4:
                    removeByTransferId(id);
                    createMediaRecord(videoId);
                    break;
                case 5:
                    removeByTransferId(id);
                    break;
            }
            // remove id
            removeId(id);
        } else {
            // A canceled or failed transfer is dropped without starting the next step, so the
            // chain stays stopped until resumeUpload or uploadMetaData starts a transfer again.
            if (state == TransferState.CANCELED || state == TransferState.FAILED) {
                removeId(id);
            }
            ErrorReporter.logEvent("VideoManager", String.format("Uploading state: %s ", state));
        }
    }

    /**
     * Only records the exception; this handler clears no transfer id.
     */
    @Override
    public void onError(int id, Exception ex) {
        // Log error.
        ErrorReporter.recordException("VideoManager", ex, null, null);
    }


    /**
     * Copies the picked video into the app's video path under the share key, then saves a local
     * row with the title, description and privacy the caller supplies. The stored local path is
     * the original Uri, so uploadVideo later reads from the source rather than the copy.
     */
    public void saveImportedVideo(Uri videoUri, ShareDescription shareDescription, int privacy) {
        FileUtils.copyFile(
                new File(FileUtils.getFilePath(videoUri, 0)),
                new File(FileUtils.getVideoPath(shareDescription.getKey()))
        );
        android.location.Location vumeLocation = LocationProvider.getInstance().getLocation();
        Location location = null;
        // Location comes from the file's EXIF lat/long when present. If the stream cannot be
        // opened or read, the exception is recorded, location stays null, and the device location
        // from LocationProvider is used below.
        try (InputStream inputStream = AppUtils.getContentResolver().openInputStream(videoUri)) {
            if (inputStream != null) {
                ExifInterface exifInterface = new ExifInterface(inputStream);
                double[] latLong = exifInterface.getLatLong();
                boolean hasLatLong = latLong != null;
                Double latitude = hasLatLong ? latLong[0] : vumeLocation.getLatitude();
                Double longitude = hasLatLong ? latLong[1] : vumeLocation.getLongitude();
                location = new Location(latitude, longitude);
            }
        } catch (Exception e) {
            ErrorReporter.recordException("VideoManager", e, null, null);
        }
        android.location.Location importedLocation = new android.location.Location("provider");
        if (location != null) {
            importedLocation.setLatitude(location.getLatitude());
            importedLocation.setLongitude(location.getLongitude());
        } else {
            importedLocation.setLatitude(vumeLocation.getLatitude());
            importedLocation.setLongitude(vumeLocation.getLongitude());
        }
        String videoId = shareDescription.getKey();
        String videoTitle = shareDescription.getText();
        String videoDescription = shareDescription.getHint();
        //save to db
        Video video = new Video();
        video.setId(videoId);
        video.setLocalFilePath(videoUri.toString());
        video.setDuration(FileUtils.getVideoDuration(videoUri));
        // Milliseconds become seconds with a fraction: 12345 ms is stored as 12.345.
        video.setDateCreated(KeyboardUtils.getCurrentTimestamp() / 1000.0);
        video.setMediaDescription(videoDescription);
        video.setDomain(NetworkConfig.getRtmpHost());
        video.setLocation(new Location(importedLocation.getLatitude(), importedLocation.getLongitude()));
        video.setIdentityId(SessionManager.getInstance().getIdentityId());
        video.setPrivacy(privacy);
        video.setReady(true);
        video.setTitle(videoTitle);
        video.setUsername(UserStorage.getCurrentUsername());
        SQLVideo sqlVideo = MediaMapper.videoToSQL(video, 0);
        sqlVideo.save();
    }

    /**
     * Skips ids that TransferTracker already holds. Otherwise it checks the chain in order and
     * starts at the first missing piece: id_thumb.jpg, then id_thumb.JPG, then the .MP4 in the
     * upload bucket, then the DDB record. If all four exist, only the local files are deleted.
     * Example: both thumbnails on S3 but no .MP4 starts at uploadVideo, and onStateChanged carries
     * the chain on from there.
     */
    public void resumeUpload(SQLVideo video) {
        String videoId = video.getId();
        if (!hasKey(videoId)) {
            // Step 2 sends getVideoThumbnailFile, while steps 3 and 5 send getVideoThumbFile.
            if (!S3BucketManager.isFileExistOnS3("iristhumbs", videoId + "_thumb.jpg")) {
                int transferId = S3BucketManager.uploadFileToS3(
                        FileUtils.getVideoThumbnailFile(videoId),
                        videoId + "_thumb.jpg",
                        "iristhumbs",
                        this);
                register(transferId, videoId, 2);
            } else if (!S3BucketManager.isFileExistOnS3(
                    "iristhumbs",
                    String.format("%s_thumb.JPG", videoId))) {
                uploadThumbnail(videoId);
            } else if (!S3BucketManager.isFileExistOnS3(NetworkConfig.getVideoUploadBucket(), videoId + ".MP4")) {
                uploadVideo(video);
            } else if (!DDBManager.isMediaRecordInDynamoDB(videoId, 0)) {
                // Builds and stores the same record as createMediaRecord on the same serial
                // executor, and on success also deletes the local files and shares the video.
                AsyncTask.execute(() -> {
                    SQLVideo storedVideo = UserStorage.getVideo(videoId);
                    if (storedVideo != null) {
                        // prepare and create media object in ddb
                        DDBVideo ddbVideo = new DDBVideo();
                        if (!KeyboardUtils.isEmpty(storedVideo.getDescription())) {
                            ddbVideo.setMediaDescription(storedVideo.getDescription());
                            ddbVideo.setDescriptionLowercase(storedVideo.getDescription().toLowerCase());
                        }
                        ddbVideo.setDateCreated(storedVideo.getDateInterval());
                        ddbVideo.setDateInterval(String.valueOf(storedVideo.getDateInterval()));
                        ddbVideo.setDuration(storedVideo.getDuration());
                        ddbVideo.setId(storedVideo.getId());
                        ddbVideo.setIdentityId(storedVideo.getOwnerIdentityId());
                        Location mediaLocation = new Location(storedVideo.getLatitude(), storedVideo.getLongitude());
                        ddbVideo.setLocation(mediaLocation);
                        ddbVideo.setTitle(storedVideo.getTitle());
                        ddbVideo.setType("1");
                        if (storedVideo.getUserName() != null) {
                            ddbVideo.setUsername(storedVideo.getUserName());
                            ddbVideo.setUsernameLowercase(storedVideo.getUserName().toLowerCase());
                        }
                        MediaPrivacyUtils.setMediaPrivacy(ddbVideo, storedVideo.getPrivacyType());
                        boolean success = DDBManager.createMediaRecordInDDB(ddbVideo);
                        if (success) {
                            // remove local files and remove from upload manager
                            deleteLocalFiles(videoId);
                            // share the video with the queued chats
                            MediaShareManager.getInstance().shareMedia(videoId, 0);
                            ErrorReporter.logEvent("VideoManager", String.format("Video record created: %s", videoId));
                        }
                    }
                });
            } else {
                deleteLocalFiles(videoId);
            }
        }
    }

    public void addTransferListener(String videoId, MediaActionListener listener) {
        transferListeners.put(videoId, listener);
    }

    private static final class SingletonHolder {
        private static final VideoUploadManager INSTANCE = new VideoUploadManager();
    }
}
