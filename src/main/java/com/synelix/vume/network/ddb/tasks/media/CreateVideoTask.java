/*
 * Saves a new video record in DynamoDB and confirms it by reading it back, all on an AsyncTask.
 * The record is built from the session user and the given fields and starts as not ready with type
 * "0". Each failure path (no session user, a failed save, a missing read-back, or any exception)
 * stores a message in error and returns null. onPostExecute then logs that message before calling
 * the error callback.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.location.Location;
import android.os.AsyncTask;

import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.ddb.utils.MediaPrivacyUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import timber.log.Timber;


/**
 * Creates the DDB record for an uploaded video, then reads it back to confirm it was stored. The
 * listener is called on the main thread with either the video or, on an error, the video's id.
 */
@Instrumented
public class CreateVideoTask {

    public static void execute(final String videoId, final String videoTitle, final String thumbDataUrl,
                               final int privacyType, final Location location, final ResultListener resultListener) {
        AsyncTaskInstrumentation.execute(new AsyncTask<Video, Void, Video>() {
            // Written in doInBackground and read in onPostExecute. AsyncTask makes writes from the
            // background step visible to the post step.
            String error = "";

            @Override
            protected Video doInBackground(Video... params) {
                try {
                    // A null session user throws on the next use, which ends in the catch with the
                    // exception's message as the error.
                    User user = SessionManager.getInstance().getUser();

                    DDBVideo video = new DDBVideo();
                    video.setIdentityId(user.getIdentityId());
                    video.setId(videoId);
                    video.setTitle(videoTitle);
                    // Callers pass the description in the third argument.
                    video.setMediaDescription(thumbDataUrl);
                    // The new record's groups come from the privacy type alone.
                    video.setGroups(MediaPrivacyUtils.createNewGroupsObject(privacyType));

                    // Dates are kept in seconds, as the other media records.
                    double created = KeyboardUtils.getCurrentTimestamp() / 1000.0;
                    video.setDateCreated(created);
                    video.setDateInterval(String.valueOf(created));

                    // Location is optional; a null leaves the record's location unset.
                    if (location != null) {
                        video.setLocation(new com.synelix.vume.network.ddb.models.Location(location.getLatitude(), location.getLongitude()));
                    }
                    video.setUsername(user.getUsername());
                    // Not ready until the recording is uploaded.
                    video.setReady(false);
                    // Live while it streams; ending the stream marks it recorded ("1").
                    video.setType("0");
                    if (!DDBManager.createMediaRecordInDDB(video)) {
                        error = "video record not saved in DDB";
                        return null;
                    }
                    // Reading the record back by id confirms it was stored before success is
                    // reported.
                    DDBVideo verifiedComment = DDBManager.getDDBVideoRecordFromDDB(videoId);
                    if (verifiedComment == null) {
                        error = "video record not in DDB";
                        return null;
                    } else {
                        return MediaMapper.videoFromDDB(verifiedComment);
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                    Timber.e(e, "getting video error");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Video video) {
                // Both callbacks check for a null listener, so a caller may pass none.
                if (video != null) {
                    if (resultListener != null) {
                        resultListener.onVideoCreated(video);
                    }
                } else {
                    Timber.e("video record not created: %s", error);
                    if (resultListener != null) {
                        resultListener.onVideoDDBCreationError(videoId);
                    }
                }
            }
        }, new Video[0]);
    }

    /**
     * Callbacks from onPostExecute, run on the main thread. Only one of the two is called per
     * execute.
     */
    public interface ResultListener {

        void onVideoCreated(Video video);

        void onVideoDDBCreationError(String error);
    }
}
