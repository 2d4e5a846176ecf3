package com.synelix.vume.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.models.media.MediaWrapper;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBMedia;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.ddb.tasks.media.BulkDeleteMediaTask;
import com.synelix.vume.network.ddb.tasks.media.BulkPrivacyMediaTask;
import com.synelix.vume.network.ddb.tasks.media.MediaConverter;
import com.synelix.vume.network.ddb.tasks.media.MediaPrivacyConverter;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.workers.MediaStateObserverWorker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Media jobs (issue 22) on the DynamoDB and Lambda stand-ins: the gallery's bulk delete and the live-media end watcher. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void appStarted() {
        shadowOf(Looper.getMainLooper()).idle(); // the app's start sequence (database) runs on the main looper
        try { // Android starts WorkManager through the manifest's provider; Robolectric starts no providers.
            // Workers run only where a test runs them (an executor that runs nothing).
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().setExecutor(work -> { }).build());
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test of this JVM
        }
        User me = new User();
        me.setIdentityId("us-east-1:" + UUID.randomUUID());
        me.setUsername("owner" + System.nanoTime());
        SessionManager.getInstance().setUser(me);
    }

    private static <T extends DDBMedia> T saved(T media, String type) {
        media.setId(UUID.randomUUID().toString());
        media.setTitle("t");
        media.setType(type);
        media.setGroups(Collections.singletonList("public"));
        assertTrue(DDBManager.createMediaRecordInDDB(media));
        return media;
    }

    /** Runs the worker the app enqueued under the unique name, with the input the app gave it. */
    private static ListenableWorker.Result runEnqueued(String uniqueName) throws Exception {
        return runEnqueued(uniqueName, MediaStateObserverWorker::new);
    }

    private static ListenableWorker.Result runEnqueued(String uniqueName,
            java.util.function.BiFunction<Context, WorkerParameters, androidx.work.Worker> worker) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueName).get();
        WorkInfo info = infos.get(infos.size() - 1);
        WorkManagerImpl impl = WorkManagerImpl.getInstance(context);
        androidx.work.Data input = java.util.concurrent.Executors.newSingleThreadExecutor() // Room refuses the main thread
                .submit(() -> impl.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()).input).get();
        WorkerParameters params = new WorkerParameters(info.getId(), input, info.getTags(), new WorkerParameters.RuntimeExtras(), 0,
                Runnable::run, impl.getWorkTaskExecutor(), impl.getConfiguration().getWorkerFactory(), null, null);
        return worker.apply(context, params).doWork();
    }

    private static List<Intent> watch(String mediaId) {
        List<Intent> got = new ArrayList<>();
        CognitoJWTParser.a(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, mediaId);
        return got;
    }

    private static Video video(DDBVideo record) {
        Video video = new Video();
        video.setId(record.getId());
        return video;
    }

    @Test
    public void theEndOfALiveItemReachesItsViews() throws Exception {
        DDBVideo ended = saved(new DDBVideo(), "1");
        List<Intent> got = watch(ended.getId());
        MediaStateObserverWorker.enqueueMediaObserver(video(ended), false);
        assertEquals(ListenableWorker.Result.success(), runEnqueued("MediaStateObserverWorker"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(got.isEmpty());

        DDBVideo live = saved(new DDBVideo(), "0");
        List<Intent> stillLive = watch(live.getId());
        MediaStateObserverWorker.enqueueMediaObserver(video(live), false);
        assertEquals(ListenableWorker.Result.success(), runEnqueued("MediaStateObserverWorker"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stillLive.isEmpty());

        Video unknown = new Video();
        unknown.setId(UUID.randomUUID().toString());
        MediaStateObserverWorker.enqueueMediaObserver(unknown, false);
        assertEquals(ListenableWorker.Result.failure(), runEnqueued("MediaStateObserverWorker"));
    }

    @Test
    public void aSharedPhotoIsUploadedToS3WithItsRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        org.robolectric.Robolectric.setupContentProvider(MediaPickAndShareTest.Store.class, android.provider.MediaStore.AUTHORITY);
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/1");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(context.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        com.synelix.vume.chat4.MessageLinks links = new com.synelix.vume.chat4.MessageLinks();
        links.splitLinks(Collections.singletonList(picked.toString()));
        links.setName("Upload" + System.nanoTime());
        links.setDescription("from the roll");
        links.setPosition(2);
        SessionManager.getInstance().addSharingItem(links);
        com.synelix.vume.workers.UploadMediaWorker.enqueue();
        assertEquals(ListenableWorker.Result.success(), runEnqueued("UploadMediaWorker", com.synelix.vume.workers.UploadMediaWorker::new));
        String id = null;
        for (com.synelix.vume.chat4.MessageLinks queued : SessionManager.getInstance().getSharingQueue()) {
            if (links.getName().equals(queued.getName())) {
                id = queued.getLabels().get(0);
            }
        }
        assertNotNull(id);
        for (int i = 0; i < 200 && !DDBManager.isMediaRecordInDynamoDB(id, 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(links.getName(), DDBManager.getDDBPhotoRecordFromDDB(id).getTitle());
    }

    @Test
    public void bulkDeleteRemovesEveryPickedItem() {
        DDBPhoto first = saved(new DDBPhoto(), "1");
        DDBPhoto second = saved(new DDBPhoto(), "1");
        List<MediaWrapper> photos = new ArrayList<>();
        for (DDBPhoto record : Arrays.asList(first, second)) {
            photos.add(new MediaWrapper(DDBManager.getPhotoRecordFromDDB(record.getId())));
        }
        assertNotNull(new BulkDeleteMediaTask(BulkDeleteMediaTask.createArgs(new MediaConverter(photos),
                new MediaConverter(new ArrayList<MediaWrapper>()))).loadInBackground());
        assertFalse(DDBManager.isMediaRecordInDynamoDB(first.getId(), 1));
        assertFalse(DDBManager.isMediaRecordInDynamoDB(second.getId(), 1));
    }

    @Test
    public void bulkPrivacyMakesEveryPickedItemOnlyMe() {
        List<MediaWrapper> photos = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String id = saved(new DDBPhoto(), "1").getId();
            ids.add(id);
            photos.add(new MediaWrapper(DDBManager.getPhotoRecordFromDDB(id)));
        }
        assertNotNull(new BulkPrivacyMediaTask(BulkPrivacyMediaTask.createArgs(new MediaPrivacyConverter(photos, true),
                new MediaPrivacyConverter(new ArrayList<MediaWrapper>(), true))).loadInBackground());
        for (String id : ids) {
            assertFalse(DDBManager.getDDBPhotoRecordFromDDB(id).getGroups().contains("public"));
        }
    }

    @Test
    public void aBulkDeleteOfNothingDeletesNothing() {
        DDBPhoto kept = saved(new DDBPhoto(), "1");
        assertNotNull(new BulkDeleteMediaTask(BulkDeleteMediaTask.createArgs(new MediaConverter(new ArrayList<MediaWrapper>()),
                new MediaConverter(new ArrayList<MediaWrapper>()))).loadInBackground());
        assertTrue(DDBManager.isMediaRecordInDynamoDB(kept.getId(), 1));
    }
}
