/*
 * Robolectric tests of two watch-screen features: downloading a media file that was first uploaded
 * to the bucket, and the live viewer counter fed by local broadcasts. Each test saves a fresh
 * record as the signed-in owner. It then opens the screen from the Intent that
 * KeyboardUtils.openMedia starts, as the app does. Background work is awaited with Seed.await, and
 * broadcasts are delivered by idling the main looper.
 */
package com.synelix.vume.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synelix.vume.R;
import com.synelix.vume.activity.WatchActivity_;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.s3.manager.S3BucketManager;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.utils.KeyboardUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/** Watch screen extras: download of the media file, and the live viewers counter. */
@RunWith(RobolectricTestRunner.class)
public class WatchExtrasTest {
    private User owner;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void users() {
        owner = Seed.signIn(Seed.user("olga"));
    }

    private Media video(String type) {
        DDBVideo record = new DDBVideo();
        // A random id keeps the records of different tests apart on the servers shared by the
        // class, and it makes the title unique too.
        record.setId(UUID.randomUUID().toString());
        record.setTitle("Sunset " + record.getId());
        record.setUsername(owner.getUsername());
        record.setType(type);
        assertTrue(DDBManager.createMediaRecordInDDB(record));
        // 0 is also what WatchTest passes when it reads a video back, where a photo gets 1.
        return DDBManager.getMediaRecordFromDDB(record.getId(), 0);
    }

    private static WatchActivity_ open(Media media) {
        // Robolectric does not launch started activities, so the screen is built from the very
        // Intent that openMedia started, extras included.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardUtils.openMedia(start, media, null, false);
        return Robolectric.buildActivity(WatchActivity_.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void downloadSavesTheMediaFileLocally() throws Exception {
        Media video = video("0");
        byte[] bytes = ("video " + video.getId()).getBytes(StandardCharsets.UTF_8);
        File source = File.createTempFile("upload", ".mp4");
        Files.write(source.toPath(), bytes);
        S3BucketManager.uploadFileToS3(source, video.getFileName(), video.getFileBucketName(), null);
        // The screen is opened only once the upload exists in the bucket.
        Seed.await(() -> S3BucketManager.isFileExistOnS3(video.getFileBucketName(), video.getFileName()));
        WatchActivity_ activity = open(video);
        activity.onDownloadClick();
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), video.getFileName());
        // Waiting for the full length keeps a partly written file from being compared.
        Seed.await(() -> saved.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void liveCountBroadcastShowsTheViewersLessTheBroadcaster() {
        Media live = video("0");
        live.setMediaDisplayTypeLive();
        WatchActivity_ activity = open(live);
        TextView counter = activity.findViewById(R.id.watch_counter);
        // 5 reported viewers less the broadcaster gives the 4 asserted below; the action and key
        // literals must match what the screen's receiver listens for.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("UPDATE_LIVE_USER_COUNT_ACTION").putExtra("LIVE_USER_COUNT_KEY", 5));
        // LocalBroadcastManager delivers on the main looper, so the text changes only once the
        // looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals("4", counter.getText().toString());
        // 1 less the broadcaster would be 0, so the earlier 4 must stay.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("UPDATE_LIVE_USER_COUNT_ACTION").putExtra("LIVE_USER_COUNT_KEY", 1));
        ShadowLooper.idleMainLooper();
        assertEquals("4", counter.getText().toString()); // only the broadcaster: no count below one is shown
    }
}
