/*
 * Watches one media item until its DynamoDB record stops being live. The enqueued request carries
 * the item as Gson JSON and a type number, and doWork reads them back as a Photo or a Video. Each
 * run looks up the record by the item's id and either hands the item on, or queues itself again
 * after 5 seconds while the record is still live. Every request uses the same unique work name
 * with REPLACE, so observing a new item replaces any pending observation of another item.
 */
package com.synelix.vume.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.google.gson.Gson;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import timber.log.Timber;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * Checks the DynamoDB record of a media item and hands the item to
 * CognitoJWTParser.sendMediaChangedBroadcast once the record is no longer live.
 */
@Instrumented
public class MediaStateObserverWorker extends Worker {
    public MediaStateObserverWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueueMediaObserver(Media media, boolean delay) {
        // The type is stored next to the JSON because it decides which concrete class is used when
        // the JSON is parsed back in doWork.
        Data inputData = new Data.Builder()
                .putString("MediaStateObserverService.Media", GsonInstrumentation.toJson(new Gson(), media))
                .putInt("MediaType", media.getMediaType())
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MediaStateObserverWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(media.getId())
                .setInitialDelay(delay ? 5L : 0L, TimeUnit.SECONDS)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(VuMeApplication.Companion.getContext())
                .beginUniqueWork("MediaStateObserverWorker", ExistingWorkPolicy.REPLACE, workRequest)
                .enqueue();
    }


    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        // The value -1 marks input that has no type; any other value that is not 1 is parsed as a
        // Video.
        int mediaType = inputData.getInt("MediaType", -1);
        // Type 1 is a photo, anything else is read as a video
        Media media = (Media) GsonInstrumentation.fromJson(new Gson(), inputData.getString("MediaStateObserverService.Media"),
                (Type) (mediaType == 1 ? Photo.class : Video.class));

        // Missing JSON makes Gson return null, and a missing type is checked here after parsing,
        // so either case fails without a lookup.
        if (mediaType == -1 || media == null) {
            Timber.e("Error during starting VuMeLikeService. MediaId must be not null");
            return Result.failure();
        }

        try {
            Media videoRecord = DDBManager.getVideoRecordFromDDB(media.getId());
            if (videoRecord == null) {
                // A missing record ends the observation, because no further run is queued.
                return Result.failure();
            } else if (!videoRecord.isLive()) {
                CognitoJWTParser.sendMediaChangedBroadcast(media);
                return Result.success();
            } else {
                // A record that is still live is checked again after a short delay.
                enqueueMediaObserver(media, true);
                return Result.success();
            }
        } catch (Exception e) {
            // Any exception from the lookup or the broadcast also ends the observation without
            // queueing another run.
            Timber.e("LikeRunnable exception: = %s", e.getMessage());
            return Result.failure();
        }
    }
}
