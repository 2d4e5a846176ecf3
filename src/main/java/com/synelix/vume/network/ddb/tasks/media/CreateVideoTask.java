package com.synelix.vume.network.ddb.tasks.media;

import android.location.Location;
import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.MediaConstants;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.models.media.VuMeVideo;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.PLog;
import com.synelix.vume.utils.PrivacyHelper;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Creates the DDB record for an uploaded video, then reads it back to confirm it was stored. The
 * listener is called on the main thread with either the video or an error message.
 */
@Instrumented
public class CreateVideoTask {

    public static void execute(final String videoId, final String videoTitle, final String thumbDataUrl,
                               final int privacyType, final Location location, final ResultListener resultListener) {
        AsyncTaskInstrumentation.execute(new AsyncTask<Video, Void, Video>() {
            // Set in the background and read in onPostExecute. It stays empty when the record
            // simply wasn't found, though a message is still set in that case.
            String error = "";

            @Override
            protected Video doInBackground(Video... params) {
                try {
                    // A null user throws here, and the catch below turns that into an error for
                    // the listener.
                    User user = SessionManager.getInstance().getUser();

                    DDBVideo video = new DDBVideo();
                    String userId = user.getIdentityId();
                    video.setUserId(userId);
                    video.setVideoId(videoId);
                    video.setVideoTitle(videoTitle);
                    video.setMediaType(MediaConstants.MEDIA_TYPE_VIDEOS);
                    video.setPrivacyType(privacyType);

                    Media.MediaScope scope = PrivacyHelper.getMediaScope(privacyType);
                    String content = scope.toString();
                    video.setMediaScope(content);

                    SimpleDateFormat dateFormat =
                            new SimpleDateFormat(Media.DATE_FORMAT);
                    dateFormat.setTimeZone(TimeZone.getTimeZone(Media.DATE_TIME_ZONE));
                    // The same created-date string serves both as the record's range key and as
                    // part of the storage key. The read-back below must use the same value.
                    String photoCreatedDate = dateFormat.format(Media.getTimeStamp());
                    video.setMediaCreatedDate(photoCreatedDate);

                    if (location != null) {
                        video.setMediaLatitude(location.getLatitude());
                        video.setMediaLongitude(location.getLongitude());
                    }

                    video.setMediaStorageKey(MediaConstants.S3_MEDIA_STORAGE_KEY_PREFIX
                            + photoCreatedDate + '/' + videoId);
                    video.setMediaStatus(PLog.TIMING_STATUS_PENDING);
                    video.setThumbDataUrl(thumbDataUrl);
                    DynamoDBMapper mapper = AwsClientManager.getInstance().getDynamoDbMapper();
                    mapper.save(video, CommonUtils.getContentConfig(MediaConstants.MEDIA_TYPE_VIDEOS));
                    // The read uses the mapper's default config rather than the content config
                    // used for the save.
                    DDBVideo verifiedComment = mapper.load(DDBVideo.class, videoId, video.getMediaCreatedDate());
                    if (verifiedComment == null) {
                        error = "video record not in DDB";
                        return null;
                    } else {
                        VuMeVideo vuMeVideo = MediaMapper.convertToVuMeVideo(verifiedComment);
                        vuMeVideo.setVideoLocalPath(FileUtils.getVideoDownloadCachePath(vuMeVideo.getVideoId()).getAbsolutePath());
                        return vuMeVideo;
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                    Timber.e(e, "getting video error");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Video video) {
                if (video != null) {
                    if (resultListener != null) {
                        resultListener.onVideoCreated(video);
                    }
                } else {
                    if (resultListener != null) {
                        resultListener.onVideoDDBCreationError(error);
                    }
                }
            }
        }, new Video[0]);
    }

    public interface ResultListener {

        void onVideoCreated(Video video);

        void onVideoDDBCreationError(String error);
    }
}
