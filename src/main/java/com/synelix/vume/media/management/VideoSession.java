/*
 * Tracks one recording's id, title, description, privacy and resulting Video, and drives the steps
 * that turn it into a stored video. startSession picks a new id, and createVideo or saveVideo
 * makes the record under that id. The CreateVideoTask callbacks compare ids so they can ignore
 * results from earlier sessions. publish and setDuration later update the record, and
 * scheduleUpload queues the background upload. The active flag decides whether a late result
 * reaches the listener or goes straight to upload.
 */
package com.synelix.vume.media.management;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.ddb.tasks.media.CreateVideoTask;
import com.synelix.vume.network.s3.tasks.ResizedVideoThumbnailUploader;
import com.synelix.vume.storage.database.models.SQLVideo;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.LocationProvider;
import com.synelix.vume.workers.UploadMediaWorker;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import logging.core.Logger;

@Instrumented
public class VideoSession implements CreateVideoTask.ResultListener {
    VideoSessionListener listener;
    /**
     * Starts at 1; it is only stored and returned here.
     */
    protected int state = 1;
    /**
     * Empty before the first startSession and null after reset; in both cases no incoming id
     * matches it in the callbacks.
     */
    private String videoId = "";
    boolean active = false;

    private String title;
    private String description;
    /**
     * Defaults to 2, which setPrivacy logs as PRIVACY_PUBLIC; the value 3 sends publish down the
     * local-only path.
     */
    int privacy = 2;
    /**
     * Set only by onVideoCreated for this session's id; while it is null, scheduleUpload and
     * publish do nothing on the online path.
     */
    Video video = null;

    public VideoSession() {
    }

    public int getPrivacy() {
        return privacy;
    }

    public int getState() {
        return state;
    }

    public Video getVideo() {
        return video;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Clears id, video and listener but leaves active and the text fields; a video created after
     * this fails the id check in onVideoCreated and only has its upload queued.
     */
    public void reset() {
        videoId = null;
        video = null;
        listener = null;
    }

    public void scheduleUpload() {
        Logger.debug("startUpdateVideoOnBackend");
        if (video != null) {
            UploadMediaWorker.enqueue();
        }
    }

    /**
     * Any privacy other than 3 runs an UpdateVideoTask with the resolved title, and does nothing
     * if no video has arrived yet. Privacy 3 writes the title straight into the local row and
     * reports onUpdated(true) at once.
     */
    public void publish() {
        if (privacy != 3) {
            if (video != null) {
                String title = getTitle(false);
                AsyncTaskInstrumentation.execute(new UpdateVideoTask(this, title), new Boolean[0]);
            }
        } else { // when offline
            SQLVideo video = UserStorage.getVideo(videoId);
            video.setTitle(getTitle(false));
            video.update();

            if (listener != null)
                listener.onUpdated(true);
        }
    }

    public void endSession() {
        active = false;
    }

    @Override
    public void onVideoCreated(Video video) {
        Logger.info("In Callback: Saving new media: %s, title: %s", video.getId(), video.getTitle());
        if (!video.getId().equals(videoId)) {
            // Created video belongs to a session that has already ended; only its upload is started.
            Logger.debug("In Callback: onVideoCreated for a video of an earlier session");
            UploadMediaWorker.enqueue();
            return;
        }
        this.video = video;
        if (listener != null)
            listener.onVideoReady(video);
        // A session that ended before its video arrived gets its upload queued here, because an
        // earlier scheduleUpload call did nothing while video was null.
        if (!active) {
            Logger.debug("In Callback: onVideoCreated but session is not active anymore");
            VideoSession.this.scheduleUpload();
        }
    }

    @Override
    public void onVideoDDBCreationError(String videoId) {
        Logger.info("In Callback: onVideoDDBCreationError: %s", videoId);
        if (listener != null) {
            // Errors reach the listener only for the current, active session; without a listener
            // they are only logged above.
            if (active && videoId.equals(VideoSession.this.videoId)) {
                listener.onVideoError();
            } else {
                Logger.info("onVideoDDBCreationError for video that is ended already: %s", videoId);
            }
        }
    }

    public void setListener(VideoSessionListener listener) {
        this.listener = listener;
    }

    public void setState(int paused) {
        this.state = paused;
    }

    /**
     * Each session gets a fresh UUID, and clearing video keeps a previous session's result from
     * being uploaded or published under the new id.
     */
    public void startSession() {
        active = true;
        videoId = CommonUtils.generateUuid();
        video = null;
        Logger.debug("Video identifier: %s", videoId);
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Builds the video with privacy 3 whatever the privacy field holds, saves it to the local
     * database and returns it, without storing it in the video field.
     */
    public Video saveVideo() {
        Video video = MediaEditController.createVideo(videoId, getTitle(false),
                getDescription(false), 3,
                LocationProvider.getInstance().getLocation());

        MediaMapper.videoToSQL(video, 0).save();

        if (listener != null)
            listener.onSaved();

        return video;
    }

    /**
     * Results come back through onVideoCreated or onVideoDDBCreationError, because this session is
     * passed as the task's listener.
     */
    public void createVideo() {
        CreateVideoTask.execute(videoId, getTitle(false),
                getDescription(false), privacy,
                LocationProvider.getInstance().getLocation(), this);
    }

    /**
     * Returns the stored title or, when it is empty, the photo or video title hint formatted with
     * the current username.
     */
    public String getTitle(boolean photo) {
        if(KeyboardUtils.isEmpty(title)) {
            return VuMeApplication.Companion.getAppContext().getString(photo ? R.string.settings_title_hint_photo : R.string.settings_title_hint_video, UserStorage.getCurrentUsername());
        } else {
            return title;
        }
    }

    public String getDescription(boolean photo) {
        if(KeyboardUtils.isEmpty(description)) {
            return VuMeApplication.Companion.getAppContext().getString(photo ? R.string.settings_description_hint_photo : R.string.settings_description_hint_video);
        } else {
            return description;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A duration of -1 is ignored, and a missing local row is skipped.
     */
    public void setDuration(int duration) {
        if (duration == -1)
            return;
        // set value in db
        SQLVideo video = UserStorage.getVideo(videoId);
        if (video != null) {
            video.setDuration(duration);
            video.update();
        }
    }

    public void uploadThumbnail(ResizedVideoThumbnailUploader.ResultListener listener) {
        if (active) {
            ResizedVideoThumbnailUploader.execute(videoId, listener);
        }
    }

    /**
     * Any int is stored; the switch only picks a label for the log and falls back to the unknown
     * text for values outside 0 to 3.
     */
    public void setPrivacy(int privacy) {
        String level = "UNKNOWN PRIVACY :(";
        switch (privacy) {
            case 0:
                level = "PRIVACY_ONLY_ME";
                break;
            case 1:
                level = "PRIVACY_PRIVATE";
                break;
            case 2:
                level = "PRIVACY_PUBLIC";
                break;
            case 3:
                level = "PRIVACY_OFFLINE";
                break;
        }

        Logger.debug("setPrivacy %s privacy id = %s", level, privacy);
        this.privacy = privacy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public interface VideoSessionListener {
        void onSaved();

        void onVideoReady(Video video);

        void onUpdated(boolean videoWasUpdated);

        void onVideoError();
    }
}
