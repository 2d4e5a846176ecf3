/*
 * Uploads the user's pending media in the background through WorkManager. enqueue schedules a
 * single unique run that needs a network, and also needs charging when the battery is under 10%;
 * doWork runs doUpload under a class-wide lock. doUpload flushes pending shares and turns queued
 * shared links into local media records through processMedia. It then uploads photos owned by the
 * current identity, resumes the user's own video uploads and uploads metadata for videos with
 * status 1, and shows a notification only while there is work. Static helpers let callers cancel,
 * observe or poll the work by its tag or unique name.
 */
package com.synelix.vume.workers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.chat4.ShareDescription;
import com.synelix.vume.media.management.MediaShareManager;
import com.synelix.vume.media.management.PhotoManager;
import com.synelix.vume.media.management.VideoUploadManager;
import com.synelix.vume.storage.database.models.SQLPhoto;
import com.synelix.vume.storage.database.models.SQLPhotoAdapter;
import com.synelix.vume.storage.database.models.SQLVideo;
import com.synelix.vume.storage.database.models.SQLVideoAdapter;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadMediaWorker extends Worker {
    /**
     * Static lock shared by every instance, so only one upload pass runs at a time in this
     * process.
     */
    private static final Object lock = new Object();

    public UploadMediaWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cancels by tag, so both pending and running upload requests are stopped.
     */
    public static void cancelAll() {
        WorkManager.getInstance(VuMeApplication.Companion.getContext())
                   .cancelAllWorkByTag("UploadMediaWorker");
    }

    public static void enqueue() {
        WorkManager workManager = WorkManager.getInstance(VuMeApplication.Companion.getContext());

        // Registering a null receiver for the sticky battery-changed broadcast returns its last
        // intent without subscribing; a null intent leaves level and scale at -1.
        Intent batteryStatus = VuMeApplication.Companion.getContext()
                .registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int level = batteryStatus != null ? batteryStatus.getIntExtra("level", -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra("scale", -1) : -1;
        // Below 10% battery the upload waits for the device to charge
        boolean isBatteryLow = (int) ((float) level / scale * 100.0F) < 10;

        // For example, level 7 of scale 100 gives 7, which is under 10, so the request also
        // requires charging. With no battery intent, -1 / -1 gives 100 and charging is not
        // required.
        WorkRequest compressionWork =
                new OneTimeWorkRequest.Builder(UploadMediaWorker.class)
                        .setConstraints(new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .setRequiresCharging(isBatteryLow)
                                .build())
                        .addTag("UploadMediaWorker")
                        .build();

        // REPLACE under the fixed unique name cancels any pending or running upload and starts
        // this one, which reads the database afresh.
        workManager
                .beginUniqueWork("UploadMediaWorker", ExistingWorkPolicy.REPLACE, (OneTimeWorkRequest) compressionWork)
                .enqueue();
    }

    /**
     * Ids of every video row whose status column equals 1; doUpload passes each to uploadMetaData.
     */
    private ArrayList<String> getVideoIds() {
        List<SQLVideo> videos = SQLite.select()
                                      .from(SQLVideo.class)
                                      .where(SQLVideoAdapter.status.is(1))
                                      .queryList();

        ArrayList<String> videoIds = new ArrayList<String>(videos.size());
        for (SQLVideo video : videos) {
            videoIds.add(video.getId());
        }
        return videoIds;
    }

    /**
     * Ids of every photo row owned by the current session identity, with no status filter;
     * doUpload passes each to uploadPhoto.
     */
    private ArrayList<String> getPhotoIds() {
        List<SQLPhoto> photos = SQLite.select()
                                      .from(SQLPhoto.class)
                                      .where(SQLPhotoAdapter.ownerIdentityId.is(SessionManager.getInstance()
                                                                                              .getIdentityId()))
                                      .queryList();
        ArrayList<String> photoIds = new ArrayList<String>();
        for (SQLPhoto photo : photos) {
            photoIds.add(photo.getId());
        }
        return photoIds;
    }

    public static LiveData<List<WorkInfo>> observeWorkInfos() {
        return WorkManager.getInstance(VuMeApplication.Companion.getContext())
                          .getWorkInfosByTagLiveData("UploadMediaWorker");
    }

    /**
     * Tag and id match showNotification, so this removes that notification only.
     */
    private void cancelNotification() {
        NotificationManagerCompat.from(getApplicationContext())
                                 .cancel("UploadMediaWorker", 1);
    }

    /**
     * Reads the LiveData's current value without observing it. So it returns false both when no
     * value has been delivered yet and when there are no records; otherwise it reports whether the
     * first record has not finished.
     */
    public static boolean isRunning() {
        List<WorkInfo> statuses = WorkManager.getInstance(VuMeApplication.Companion.getContext())
                                             .getWorkInfosForUniqueWorkLiveData("UploadMediaWorker")
                                             .getValue();
        if (statuses == null || statuses.isEmpty()) {
            return false;
        } else {
            WorkInfo workInfo = statuses.get(0);
            return !workInfo.getState()
                            .isFinished();
        }
    }

    /**
     * Walks the sharing queue stored in the session. Each item's text parts are links, and the
     * content resolver's MIME type sorts each link into one of two maps keyed by the link. Each
     * entry gets a share description built from the item's description and name.
     */
    private void processMedia() {
        List<MessageLinks> queue = SessionManager.getInstance().getSharingQueue();
        for (int i = 0; i < queue.size(); i++) {
            MessageLinks links = queue.get(i);
            Map<String, ShareDescription> videoMap = new HashMap<String, ShareDescription>();
            Map<String, ShareDescription> imageMap = new HashMap<String, ShareDescription>();
            for (String link : links.getTextParts()) {
                Uri uri = Uri.parse(link);
                String type = getApplicationContext().getContentResolver()
                                                     .getType(uri);
                if (FileUtils.isVideoMimeType(type)) {
                    ShareDescription description = ShareDescription.create(links.getDescription(), links.getName(), false);
                    imageMap.put(uri.toString(), description);
                }
                if (FileUtils.isImageMimeType(type)) {
                    ShareDescription description = ShareDescription.create(links.getDescription(), links.getName(), true);
                    videoMap.put(uri.toString(), description);
                }
            }

            boolean hasVideo = videoMap.size() > 0;
            boolean hasPhoto = imageMap.size() > 0;
            if (hasVideo) {
                // For each entry: save it via PhotoManager at the item's position, add its
                // description key to the labels, remove its link from the text parts, and write
                // the item back at index i. So if a later entry throws, the entries already
                // handled are no longer in the stored queue.
                for (Map.Entry<String, ShareDescription> entry : videoMap.entrySet()) {
                    String key = entry.getKey();
                    Uri uri = Uri.parse(key);
                    ShareDescription description = entry.getValue();
                    Logger.debug("Process %s, mediaId: %s", uri.toString(), description.getKey());
                    PhotoManager.getInstance()
                                .savePhotoFromUri(uri, description, links.getPosition(), "");
                    links.getLabels()
                         .add(description.getKey());
                    // Removing from the text parts does not disturb this loop, which iterates the
                    // map built earlier.
                    links.getTextParts()
                         .remove(key);
                    SessionManager.getInstance()
                                  .setSharingItem(i, links);
                }
            }
            if (hasPhoto) {
                for (Map.Entry<String, ShareDescription> entry : imageMap.entrySet()) {
                    String key = entry.getKey();
                    Uri uri = Uri.parse(key);
                    ShareDescription description = entry.getValue();

                    // Resolves a file path from the DATA column. An entry with no cursor, no such
                    // column or no first row is skipped and keeps its link in the text parts, so
                    // it stays queued for a later run.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getApplicationContext().getContentResolver()
                                                           .query(uri, filePathColumn, null, null, null);
                    String picturePath = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex >= 0 && cursor.moveToFirst()) {
                            picturePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }

                    if (picturePath != null) {
                        String mediaId = description.getKey();
                        // A frame is saved full size as a JPEG at the thumbnail path for the media
                        // key, and a copy scaled with 854 is saved at the thumb path, before the
                        // record is saved via VideoUploadManager.
                        Bitmap bitmap = FileUtils.createVideoThumbnail(uri);

                        String fullImagePath = FileUtils.getVideoThumbnailPath(mediaId);
                        FileUtils.saveBitmapAsJpeg(bitmap, fullImagePath);

                        String thumbnailPath = FileUtils.getVideoThumbPath(mediaId);
                        Bitmap resized = KeyboardUtils.scaleBitmap(bitmap, 854);
                        FileUtils.saveBitmapAsJpeg(resized, thumbnailPath);

                        Logger.debug("Process %s, mediaId: %s", uri.toString(), mediaId);
                        VideoUploadManager.getInstance()
                                          .saveImportedVideo(uri, description, links.getPosition());
                        links.getLabels()
                             .add(mediaId);
                        links.getTextParts()
                             .remove(key);
                        SessionManager.getInstance()
                                      .setSharingItem(i, links);
                    }
                }
            }
        }
    }

    private void showNotification() {
        Context context = this.getApplicationContext();
        String channelID = AppUtils.getString(R.string.vume_notifications_channel_id);
        // The channel may not exist yet (it is otherwise made when a push arrives).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves it unchanged, so repeating this on
            // every run does no harm.
            context.getSystemService(android.app.NotificationManager.class).createNotificationChannel(new android.app.NotificationChannel(
                    channelID, AppUtils.getString(R.string.vume_notifications_channel_title), android.app.NotificationManager.IMPORTANCE_LOW));
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelID)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setContentTitle(AppUtils.getString(R.string.vume_is_processing_your_media))
                        .setPriority(3)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.mipmap.ic_launcher);

        // Posted under the same tag and id that cancelNotification removes.
        NotificationManagerCompat.from(getApplicationContext())
                                 .notify("UploadMediaWorker", 1, builder.build());
    }

    /**
     * Pending shares and the sharing queue run before the database is read, so anything they store
     * there is included in this pass.
     */
    private Result doUpload() {
        boolean isNotificitonShown = false;
        try {
            MediaShareManager.getInstance().sharePending();

            processMedia();

            ArrayList<String> photoIds = getPhotoIds();
            List<SQLVideo> videos = UserStorage.getOwnVideos();

            ArrayList<String> videoIds = getVideoIds();

            // The notification is shown only when at least one list is non-empty, and the flag
            // lets the finally block remove it only in that case.
            if (photoIds.size() > 0 || videos.size() > 0 || videoIds.size() > 0) {
                showNotification();
                isNotificitonShown = true;
            }
            // Uploads run one after another on the worker thread: photos, then resumed own videos,
            // then video metadata.
            for (String photoId : photoIds) {
                PhotoManager.getInstance().uploadPhoto(photoId);
            }

            for (SQLVideo video : videos) {
                VideoUploadManager.getInstance().resumeUpload(video);
            }

            for (String videoId : videoIds) {
                VideoUploadManager.getInstance().uploadMetaData(videoId);
            }

            return Result.success();
        } catch (Exception e) {
            ErrorReporter.recordException("App", e, null, null);

            return Result.failure();
        } finally {
            if (isNotificitonShown) {
                cancelNotification();
            }
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Result result;
        // Holding the shared lock keeps two upload passes from overlapping if WorkManager starts a
        // replacement before the previous run returns.
        synchronized (lock) {
            result = doUpload();
        }
        return result;
    }
}
