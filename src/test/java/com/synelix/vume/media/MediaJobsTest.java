/*
 * Exercises background media jobs against locally started servers: the worker that watches a video
 * for its end, the upload worker, and the gallery's bulk delete and privacy tasks. The upload
 * worker sends queued picks to S3, writes their records and posts queued links into QuickBlox
 * chats. Workers are not run by WorkManager. Instead, the test makes the app enqueue unique work;
 * runEnqueued then reads that work's stored input and calls doWork directly, so the enqueue must
 * always come first. Shared state lives in SessionManager (user, chat user, sharing queue) and in
 * the S3 client's endpoint, which tests redirect and then restore in finally blocks.
 */
package com.synelix.vume.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.synelix.vume.models.media.MediaWrapper;
import com.synelix.vume.models.media.Video;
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
import com.synelix.vume.testing.ChatFixture;
import com.synelix.vume.testing.Seed;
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

/** Media jobs on the DynamoDB and Lambda stand-ins: the gallery's bulk delete, the live-media end watcher
 * and uploads with the links they share into chats (QuickBlox stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Runs once per class; the same call later supplies the endpoint that tests restore on the S3
     * client.
     */
    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void appStarted() {
        // Before each test, the app is put into its started state and a new user goes into the
        // session. The nanoTime suffix keeps usernames distinct across tests.
        Seed.appStartedWithIdleWorkers();
        User me = new User();
        me.setIdentityId("us-east-1:" + UUID.randomUUID());
        me.setUsername("owner" + System.nanoTime());
        SessionManager.getInstance().setUser(me);
    }

    /**
     * Gives the record a random id, a title, the given type and the public group, writes it and
     * fails unless the write reports success. The same object is returned so callers can read its
     * id.
     */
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
        // One test can enqueue several times under the same unique name (three times in
        // theEndOfALiveItemReachesItsViews), so the last entry of the returned list is the one
        // used.
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueName).get();
        WorkInfo info = infos.get(infos.size() - 1);
        // The implementation class exposes the work database, which holds the exact input Data the
        // app enqueued.
        WorkManagerImpl impl = WorkManagerImpl.getInstance(context);
        androidx.work.Data input = java.util.concurrent.Executors.newSingleThreadExecutor() // Room refuses the main thread
                .submit(() -> impl.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()).input).get();
        // Builds the parameters by hand: the enqueued id, input and tags, run attempt 0, and
        // Runnable::run as the background executor so anything handed to it runs inline. The task
        // executor and worker factory come from the live configuration. The two trailing nulls
        // leave the progress and foreground updaters unset.
        WorkerParameters params = new WorkerParameters(info.getId(), input, info.getTags(), new WorkerParameters.RuntimeExtras(), 0,
                Runnable::run, impl.getWorkTaskExecutor(), impl.getConfiguration().getWorkerFactory(), null, null);
        // The worker is created through the given constructor reference and doWork runs
        // synchronously on the calling thread; its Result is returned as is.
        return worker.apply(context, params).doWork();
    }

    /**
     * Registers a receiver for change broadcasts about one media id and returns the list the
     * receiver appends to. Tests idle the main looper before reading the list, so queued
     * deliveries have run.
     */
    private static List<Intent> watch(String mediaId) {
        List<Intent> got = new ArrayList<>();
        CognitoJWTParser.registerMediaChangedReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, mediaId);
        return got;
    }

    /**
     * Only the id is copied; it is the only field these tests give the watcher.
     */
    private static Video video(DDBVideo record) {
        Video video = new Video();
        video.setId(record.getId());
        return video;
    }

    @Test
    public void theEndOfALiveItemReachesItsViews() throws Exception {
        // A type "1" record has ended: the worker succeeds and a change broadcast reaches the
        // receiver registered for its id.
        DDBVideo ended = saved(new DDBVideo(), "1");
        List<Intent> got = watch(ended.getId());
        MediaStateObserverWorker.enqueueMediaObserver(video(ended), false);
        assertEquals(ListenableWorker.Result.success(), runEnqueued("MediaStateObserverWorker"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(got.isEmpty());

        // A type "0" record is still live: the worker also succeeds, but nothing is broadcast for
        // it.
        DDBVideo live = saved(new DDBVideo(), "0");
        List<Intent> stillLive = watch(live.getId());
        MediaStateObserverWorker.enqueueMediaObserver(video(live), false);
        assertEquals(ListenableWorker.Result.success(), runEnqueued("MediaStateObserverWorker"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stillLive.isEmpty());

        // An id with no record makes the worker return failure rather than success.
        Video unknown = new Video();
        unknown.setId(UUID.randomUUID().toString());
        MediaStateObserverWorker.enqueueMediaObserver(unknown, false);
        assertEquals(ListenableWorker.Result.failure(), runEnqueued("MediaStateObserverWorker"));
    }

    /** A photo picked from the roll, queued for sharing as the share screen queues it; returns its queue entry's name. */
    private static String queuePickedPhoto() {
        // Installs the Store provider and registers a freshly encoded 64x48 JPEG as the content of
        // image 1, so the upload reads real image bytes.
        Context context = RuntimeEnvironment.getApplication();
        org.robolectric.Robolectric.setupContentProvider(MediaPickAndShareTest.Store.class, android.provider.MediaStore.AUTHORITY);
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/1");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(context.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        return queue(picked, "Upload");
    }

    /** Queues a picked item for sharing as the share screen queues it and enqueues the upload; returns the entry's name. */
    private static String queue(android.net.Uri picked, String name) {
        // Builds the entry as the share screen does: the uri as its only link, a name made unique
        // with nanoTime, a description and position 2. The entry is added to the session's queue,
        // and the upload worker is then enqueued so runEnqueued finds its WorkInfo. The returned
        // name is the key that importedId searches by.
        com.synelix.vume.chat4.MessageLinks links = new com.synelix.vume.chat4.MessageLinks();
        links.splitLinks(Collections.singletonList(picked.toString()));
        links.setName(name + System.nanoTime());
        links.setDescription("from the roll");
        links.setPosition(2);
        SessionManager.getInstance().addSharingItem(links);
        com.synelix.vume.workers.UploadMediaWorker.enqueue();
        return links.getName();
    }

    /** The id of the media imported for the queue entry of that name. */
    private static String importedId(String name) {
        // Scans the queue for the entry with that name and returns its first label, where an
        // imported pick's media id ends up. Returns null when no entry of that name is still
        // queued.
        for (com.synelix.vume.chat4.MessageLinks queued : SessionManager.getInstance().getSharingQueue()) {
            if (name.equals(queued.getName())) {
                return queued.getLabels().get(0);
            }
        }
        return null;
    }

    private static ListenableWorker.Result runUpload() throws Exception {
        return runEnqueued("UploadMediaWorker", com.synelix.vume.workers.UploadMediaWorker::new);
    }

    private static com.amazonaws.services.s3.AmazonS3Client s3() {
        // Cast to the concrete client; tests swap its endpoint and query buckets through it.
        return (com.amazonaws.services.s3.AmazonS3Client) com.synelix.vume.utils.AwsClientManager.getInstance().getS3Client();
    }

    private static List<android.app.Notification> notifications() {
        // Notifications the app has posted, read through Robolectric's shadow NotificationManager.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aSharedPhotoIsUploadedToS3WithItsRecordUnderTheProcessingNotification() throws Exception {
        String name = queuePickedPhoto();
        // A listening socket that is never answered. The worker's first S3 request connects and
        // then waits, so while accept() has returned the worker is still mid-run and its
        // notification can be checked.
        java.net.ServerSocket held = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        // Bounds accept() at 20000 ms, so a run that never reaches S3 fails the test instead of
        // hanging it.
        held.setSoTimeout(20000);
        s3().setEndpoint("http://127.0.0.1:" + held.getLocalPort()); // the first S3 call waits until the notification is seen
        // runUpload blocks inside the held request, so it runs on its own thread while this thread
        // inspects notifications.
        java.util.concurrent.Future<ListenableWorker.Result> run = java.util.concurrent.Executors.newSingleThreadExecutor().submit(MediaJobsTest::runUpload);
        java.net.Socket call = null;
        try {
            call = held.accept();
            // Exactly one notification is up while the upload is in progress, with the processing
            // title and the app's channel.
            assertEquals(1, notifications().size());
            android.app.Notification shown = notifications().get(0);
            assertEquals(RuntimeEnvironment.getApplication().getString(com.synelix.vume.R.string.vume_is_processing_your_media),
                    shadowOf(shown).getContentTitle().toString());
            assertEquals(RuntimeEnvironment.getApplication().getString(com.synelix.vume.R.string.vume_notifications_channel_id), shown.getChannelId());
        } finally {
            s3().setEndpoint(Servers.start()); // the held call fails, the uploads after it reach S3
            held.close();
            if (call != null) {
                call.close();
            }
        }
        // Once the endpoint is restored the run completes with success, and the processing
        // notification is gone afterwards.
        assertEquals(ListenableWorker.Result.success(), run.get());
        assertTrue(notifications().isEmpty());
        String id = importedId(name);
        assertNotNull(id);
        // The record appears asynchronously; 1 is the type these tests give photos.
        Seed.await(() -> DDBManager.isMediaRecordInDynamoDB(id, 1));
        // The record is titled with the queue entry's name.
        assertEquals(name, DDBManager.getDDBPhotoRecordFromDDB(id).getTitle());
    }

    @Test
    public void anUploadThatFailsAtS3StaysQueuedAndTheNextRunUploadsIt() throws Exception {
        String name = queuePickedPhoto();
        // Binding and then closing yields a port with no listener, so each connection is refused
        // at once instead of waiting.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        s3().setEndpoint("http://127.0.0.1:" + closed.getLocalPort()); // S3 unreachable for this run
        String id;
        try {
            assertEquals(ListenableWorker.Result.success(), runUpload()); // the transfers run on after the worker
            id = importedId(name);
            // An effectively final copy of id for use in the lambda below.
            String tracked = id;
            Seed.await(() -> !com.synelix.vume.media.management.PhotoManager.getInstance().isTracked(tracked)); // the transfer failed
        } finally {
            s3().setEndpoint(Servers.start());
        }
        // After the failed run there is no record in the database, the local SQL metadata is still
        // present, and the queue entry still maps to the same id. That is what lets the next run
        // resume the upload.
        assertFalse(DDBManager.isMediaRecordInDynamoDB(id, 1));
        assertNotNull(com.synelix.vume.storage.database.models.SQLPhoto.getPhotoMetaDataWithId(id));
        assertEquals(id, importedId(name));

        com.synelix.vume.workers.UploadMediaWorker.enqueue(); // as the app's next start does
        // With the endpoint restored, the second run uploads the same id and writes its record
        // under the entry's name.
        assertEquals(ListenableWorker.Result.success(), runUpload());
        Seed.await(() -> DDBManager.isMediaRecordInDynamoDB(id, 1));
        assertEquals(name, DDBManager.getDDBPhotoRecordFromDDB(id).getTitle());
    }

    @Test
    public void aSharedVideoIsUploadedToS3WithItsThumbnailsAndRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Installs Store so uri 7 resolves to its video row, which lists a 5000 ms duration.
        org.robolectric.Robolectric.setupContentProvider(MediaPickAndShareTest.Store.class, android.provider.MediaStore.AUTHORITY);
        android.net.Uri picked = android.net.Uri.parse("content://media/external/video/media/7");
        // These bytes become item 7's file; their length is compared below with the uploaded
        // object's size.
        byte[] clip = "\0\0\0\u0018ftypmp42 a short clip".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        // Store.file(context, 7) is the file Store serves for item 7.
        java.nio.file.Files.write(MediaPickAndShareTest.Store.file(context, 7).toPath(), clip);
        // Robolectric decodes no video: the frame the retriever gives is set here
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(context, picked, -1,
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
        // The queue entry name starts with "Clip".
        String name = queue(picked, "Clip");

        assertEquals(ListenableWorker.Result.success(), runUpload());
        String id = importedId(name);
        assertNotNull(id);
        // 0 is the type these tests give videos.
        Seed.await(() -> DDBManager.isMediaRecordInDynamoDB(id, 0));
        DDBVideo record = DDBManager.getDDBVideoRecordFromDDB(id);
        assertEquals(name, record.getTitle());
        // Store lists 5000 ms for item 7, and the record holds 5, so the duration is stored in
        // seconds (5000 / 1000 = 5).
        assertEquals(5, record.getDuration().longValue());
        // Two thumbnails are written under keys that differ only in the case of the extension.
        assertTrue(s3().doesObjectExist("iristhumbs", id + "_thumb.jpg"));
        assertTrue(s3().doesObjectExist("iristhumbs", id + "_thumb.JPG"));
        // The video object is keyed id + ".MP4" in the upload bucket, and its size equals the
        // clip's byte count, so the file was sent unchanged.
        assertEquals(clip.length, s3().getObjectMetadata(com.synelix.vume.network.NetworkConfig.getVideoUploadBucket(), id + ".MP4").getContentLength());
    }

    /** A QuickBlox user as the session's chat user (chat not logged in), with a chat of theirs under each name. */
    private static List<QBChatDialog> chatUserWithChats(String... names) throws Exception {
        // Tears down the chat service so no login from an earlier test carries over. It then signs
        // the fixture user in over REST, stores that user's id as qbId on the session user and
        // keeps the QBUser in the session. Finally it creates one public group per name over REST.
        // The chat connection is left logged out.
        QBChatService.getInstance().destroy();
        QBUser user = ChatFixture.qbUser("sharer");
        QBUsers.signIn(user).perform();
        User me = SessionManager.getInstance().getUser();
        me.setQbId(String.valueOf(user.getId()));
        SessionManager.getInstance().setUser(me);
        SessionManager.getInstance().setQbUser(user); // with its password, as the app's chat sign-in keeps it
        List<QBChatDialog> chats = new ArrayList<>();
        for (String name : names) {
            QBChatDialog chat = new QBChatDialog();
            chat.setType(QBDialogType.PUBLIC_GROUP);
            chat.setName(name);
            chats.add(QBRestChatService.createChatDialog(chat).perform());
        }
        return chats;
    }

    /** Queues a link for sharing into a chat, as the share screen queues a link with a picked chat. */
    private static void queueLink(String url, QBChatDialog chat) {
        // The chat's dialog id goes in the entry's tags, and it is the only value that ties the
        // link to that chat.
        com.synelix.vume.chat4.MessageLinks links = new com.synelix.vume.chat4.MessageLinks();
        links.splitLinks(Collections.singletonList(url));
        links.setTags(new ArrayList<>(Collections.singletonList(chat.getDialogId())));
        SessionManager.getInstance().addSharingItem(links);
    }

    /**
     * Checked exceptions are wrapped so the call fits inside the lambdas given to Seed.await.
     */
    private static List<String> bodies(QBChatDialog chat) {
        try {
            return ChatFixture.bodies(ChatFixture.history(chat));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void eachQueuedLinkReachesOnlyItsOwnChat() throws Exception {
        List<QBChatDialog> chats = chatUserWithChats("first", "second");
        // Logs chat in with the session's chat user before the run, so both chats are reachable
        // when the links go out.
        QBChatService.getInstance().login(SessionManager.getInstance().getQbUser(), "test");
        queueLink("https://example.com/one", chats.get(0));
        queueLink("https://example.com/two", chats.get(1));
        com.synelix.vume.workers.UploadMediaWorker.enqueue();
        assertEquals(ListenableWorker.Result.success(), runUpload());
        // Waits for both chats to have a message, then checks that each holds exactly one. If a
        // link had reached both chats, each would hold two and the size checks would fail.
        Seed.await(() -> !bodies(chats.get(0)).isEmpty() && !bodies(chats.get(1)).isEmpty());
        assertEquals(1, bodies(chats.get(0)).size());
        assertTrue(bodies(chats.get(0)).get(0).contains("https://example.com/one"));
        assertEquals(1, bodies(chats.get(1)).size());
        assertTrue(bodies(chats.get(1)).get(0).contains("https://example.com/two"));
    }

    @Test
    public void aLinkSharedWhileChatIsLoggedOutIsSentOnceChatLogsIn() throws Exception {
        // No chat login is made in this test before the run; the worker still returns success, and
        // the await covers the time until the message arrives.
        QBChatDialog chat = chatUserWithChats("later").get(0);
        queueLink("https://example.com/three", chat);
        com.synelix.vume.workers.UploadMediaWorker.enqueue();
        assertEquals(ListenableWorker.Result.success(), runUpload());
        Seed.await(() -> !bodies(chat).isEmpty());
        assertEquals(1, bodies(chat).size());
        assertTrue(bodies(chat).get(0).contains("https://example.com/three"));
    }

    @Test
    public void bulkDeleteRemovesEveryPickedItem() {
        // Two public photos are saved and then re-read from the database, so the wrappers hold
        // stored records.
        DDBPhoto first = saved(new DDBPhoto(), "1");
        DDBPhoto second = saved(new DDBPhoto(), "1");
        List<MediaWrapper> photos = new ArrayList<>();
        for (DDBPhoto record : Arrays.asList(first, second)) {
            photos.add(new MediaWrapper(DDBManager.getPhotoRecordFromDDB(record.getId())));
        }
        // The photos go in the first converter and the second gets an empty list; loadInBackground
        // runs synchronously on the test thread and must return non-null.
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
        // Same shape as the delete test, with the privacy converter's flag set to true.
        // Afterwards, neither record's groups contain "public".
        assertNotNull(new BulkPrivacyMediaTask(BulkPrivacyMediaTask.createArgs(new MediaPrivacyConverter(photos, true),
                new MediaPrivacyConverter(new ArrayList<MediaWrapper>(), true))).loadInBackground());
        for (String id : ids) {
            assertFalse(DDBManager.getDDBPhotoRecordFromDDB(id).getGroups().contains("public"));
        }
    }

    @Test
    public void aBulkDeleteOfNothingDeletesNothing() {
        DDBPhoto kept = saved(new DDBPhoto(), "1");
        // With both lists empty the task still returns non-null, and the record saved beforehand
        // is left in place.
        assertNotNull(new BulkDeleteMediaTask(BulkDeleteMediaTask.createArgs(new MediaConverter(new ArrayList<MediaWrapper>()),
                new MediaConverter(new ArrayList<MediaWrapper>()))).loadInBackground());
        assertTrue(DDBManager.isMediaRecordInDynamoDB(kept.getId(), 1));
    }
}
