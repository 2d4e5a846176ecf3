/*
 * Stateless static methods: save and syncMedia hand work to UploadMediaWorker.enqueue, and the log
 * methods write Locale.US formatted lines under the one PLAYBACK tag through
 * ErrorReporter.logEvent.
 */
package com.synelix.vume.repository;

import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.workers.UploadMediaWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The user's own media as the screens see it: a new item is announced to the lists showing them
 * and, when it is only on the device, queued for upload; playback of a video is reported.
 */
public final class MediaRepository {

    private static final String PLAYBACK = "Playback";

    private MediaRepository() {
    }

    public static void save(@Nullable Media media) {
        // A null media gets neither a broadcast nor an upload.
        if (media == null) {
            return;
        }
        // The broadcast carries a mutable one-item ArrayList built from the media.
        CognitoJWTParser.sendMediaListUpdatedBroadcast(false, new ArrayList<>(Collections.singletonList(media)));
        // Media already on the server is only announced; a local item also queues an upload.
        if (media.isLocal()) {
            UploadMediaWorker.enqueue();
        }
    }

    /** Queues whatever media is still only on the device for upload. */
    public static void syncMedia() {
        UploadMediaWorker.enqueue();
    }

    public static void logPlaybackStarted(Video video, @Nullable String referralId) {
        // Locale.US keeps the text in one fixed form whatever the device locale; a null referralId
        // prints as null.
        ErrorReporter.logEvent(PLAYBACK, String.format(Locale.US, "started id=%s referral=%s", video.getId(), referralId));
    }

    /** Times in seconds: the stream's duration and position when it got ready, and the position now. */
    public static void logPlaybackStats(Video video, @Nullable String referralId, double duration, double readyPosition, double position) {
        // %.1f rounds each time to one decimal with a point, e.g. a duration of 12.345 logs as
        // duration=12.3.
        ErrorReporter.logEvent(PLAYBACK, String.format(Locale.US, "stats id=%s referral=%s duration=%.1f ready=%.1f position=%.1f",
                video.getId(), referralId, duration, readyPosition, position));
    }

    public static void logMessageCount(Video video, int count) {
        ErrorReporter.logEvent(PLAYBACK, String.format(Locale.US, "messages id=%s count=%d", video.getId(), count));
    }
}
