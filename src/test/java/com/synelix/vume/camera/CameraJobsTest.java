/*
 * Exercises the camera screen, photo capture, offline recording, stream controls and video-quality
 * settings under Robolectric. A back camera and an AVC encoder are faked through Robolectric's
 * camera and codec shadows. setUp gives each test the application, a WorkManager whose executor
 * runs work on the calling thread, the camera, audio and storage permissions, and overlay drawing.
 * openCameraScreen goes in the way the Camera tab does and launches the stream screen from the
 * intent that way starts, and settle lets time pass in steps while idling the main looper. Results
 * are read from SettingsStore, SessionManager's sharing queue, the stored photo and video, and the
 * activity's private streamSession, reached by reflection.
 */
package com.synelix.vume.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.synelix.vume.R;
import com.synelix.vume.activity.LiveStreamActivity;
import com.synelix.vume.activity.SettingsActivity_;
import com.synelix.vume.activity.StreamScreenActivity_;
import com.synelix.vume.fragments.BitrateSettingsFragment;
import com.synelix.vume.fragments.dialogs.StreamOfflineDialog;
import com.synelix.vume.media.management.VideoSession;
import com.synelix.vume.models.user.User;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.SQLPhoto;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.WheelPicker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.camera.SettingsStore;

/** Camera jobs: the camera screen, photo, offline recording, stream controls, video quality. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * Set in setUp before each test; the static helpers take the application as a parameter
     * instead.
     */
    private Application app;

    /**
     * Runs once for the class, before any test.
     */
    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        startWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Android starts WorkManager through the manifest's provider; Robolectric starts none. Workers run inline. */
    static void startWorkManager(Application app) {
        try {
            // Runnable::run as the executor makes enqueued workers run synchronously on the thread
            // that enqueues them. initialize throws IllegalStateException when WorkManager is
            // already set up in this JVM, so the first configuration stays.
            WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test of this JVM
        }
    }

    /** A back camera through Robolectric's camera shadow, then the app's start sequence (it reads the cameras). */
    static void addCamera(Application app) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Only LENS_FACING is set, to back. The camera goes in under id "0", which later tests
        // expect as SettingsStore's camera id.
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /** An AVC surface encoder through Robolectric's codec shadows; the encoder copies input to output. */
    static void addEncoder() {
        // Capabilities for a 1280x720 AVC encoder that takes a surface as input, with an empty
        // profile-level list.
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720)).setIsEncoder(true)
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build();
        // Listing the codec as an encoder lets a lookup by the AVC MIME type find it; addEncoder
        // then gives it 1024-byte input and output buffers.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc").setIsEncoder(true).setCapabilities(caps).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
    }

    /** The Camera tab's way in: KeyboardUtils.openCamera starts the stream screen, which is then launched. */
    static StreamScreenActivity_ openCameraScreen(Application app, Intent extras) {
        // Idling first runs the app's queued start work before the Camera tab's call.
        ShadowLooper.idleMainLooper();
        KeyboardUtils.openCamera(app, true);
        // The started intent must target StreamScreenActivity_; any extras given are merged into
        // it before launch.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(StreamScreenActivity_.class.getName(), intent.getComponent().getClassName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        StreamScreenActivity_ activity = Robolectric.buildActivity(StreamScreenActivity_.class, intent).setup().get();
        // Idles again, so work posted during setup runs before the test reads views or dialogs.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static VideoSession session(LiveStreamActivity activity) throws Exception {
        // getDeclaredField looks only at LiveStreamActivity itself, where streamSession is
        // declared, not at the generated subclass; it throws NoSuchFieldException if the field is
        // not there.
        Field field = LiveStreamActivity.class.getDeclaredField("streamSession");
        field.setAccessible(true);
        return (VideoSession) field.get(activity);
    }

    static void settle(int tenths) throws InterruptedException {
        // Each step sleeps 100 ms and then idles, so settle(20) lets about 2 seconds pass.
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void cameraScreenOpensWithItsControlsOnTheCamera() {
        addCamera(app);
        StreamScreenActivity_ activity = openCameraScreen(app, null);
        // The "0" registered by addCamera is the id SettingsStore must end up with.
        assertEquals("0", SettingsStore.getInstance().getCameraId());
        for (int id : new int[]{R.id.stream_photo, R.id.start_action_button, R.id.stream_flash_image, R.id.camera_zoom}) {
            assertNotNull(activity.findViewById(id));
        }
        // The zoom label starts at x1.0 when the screen opens.
        assertEquals("x1.0", ((TextView) activity.findViewById(R.id.camera_zoom)).getText().toString());
        assertNull("no camera error", ShadowDialog.getLatestDialog());
    }

    @Test
    public void cameraThatFailsToOpenShowsTheCameraError() {
        openCameraScreen(app, null); // no camera registered: opening it fails
        // The latest dialog of any kind counts as the camera error here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void refusedCameraPermissionShowsThePermissionDialog() {
        addCamera(app);
        // CAMERA is denied after setUp granted it, so the dialog must carry the camera-permission
        // message.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        openCameraScreen(app, null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_camera_error_message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void photoTakenLandsAsSQLPhotoWithItsTitleAndUserQueuedForSharing() throws Exception {
        addCamera(app);
        User user = Seed.user("photographer");
        SessionManager.getInstance().setUser(user);
        SessionManager.getInstance().setAutoPhotoUploadsOn(false); // the photo stays queued for a later upload
        // The queue size is taken before the photo, so the new item is found at that index even
        // when earlier tests left items queued.
        int queued = SessionManager.getInstance().getSharingQueue().size();
        StreamScreenActivity_ activity = openCameraScreen(app, null);
        ((EditText) activity.findViewById(R.id.edit_streaming_title)).setText("Harbour");
        activity.findViewById(R.id.stream_photo).performClick();
        settle(20);
        assertEquals(queued + 1, SessionManager.getInstance().getSharingQueue().size());
        // The queued item's first label is the photo id, which looks up the stored metadata.
        String photoId = SessionManager.getInstance().getSharingQueue().get(queued).getLabels().get(0);
        SQLPhoto photo = SQLPhoto.getPhotoMetaDataWithId(photoId);
        assertEquals("Harbour", photo.getTitle());
        assertEquals(user.getUsername(), photo.getUsername());
    }

    @Test
    public void offlineRecordingShowsNoViewerCountAndLandsAsLocalVideo() throws Exception {
        addCamera(app);
        addEncoder();
        StreamScreenActivity_ activity = openCameraScreen(app, null);
        // Offline mode starts through the dialog's callback; after a second the session's privacy
        // value and active flag are read.
        activity.onOfflineClicked(new StreamOfflineDialog());
        settle(10);
        VideoSession session = session(activity);
        assertEquals(3, session.getPrivacy());
        assertTrue(session.isActive());
        assertEquals(View.GONE, activity.findViewById(R.id.now_watching_container).getVisibility()); // no viewers to count
        // After the record click, the session state must read 1 and UserStorage must hold a video
        // under the session's video id.
        activity.onRecordClicked();
        settle(10);
        assertEquals(1, session.getState());
        assertNotNull(UserStorage.getVideo(session.getVideoId()));
    }

    @Test
    public void streamControlsChangeFlashZoomAndVideoQuality() {
        addCamera(app);
        ShadowLooper.idleMainLooper(); // the app's start sequence stores the sizes the encoder takes
        // The two sizes are stored after the start sequence has run, so these are the sizes the
        // quality picker gets.
        SettingsStore.getInstance().setSupportedResolutions(Arrays.asList(new Size(1280, 720), new Size(1920, 1080)));
        StreamScreenActivity_ activity = openCameraScreen(app, null);
        boolean flash = SettingsStore.getInstance().isFlashOn();
        activity.findViewById(R.id.stream_flash_image).performClick();
        assertEquals(!flash, SettingsStore.getInstance().isFlashOn());
        // A zoom below 1 still shows x1.0, while 2.0 shows x2.0.
        activity.onZoomChanged(0.5f);
        assertEquals("x1.0", ((TextView) activity.findViewById(R.id.camera_zoom)).getText().toString());
        activity.onZoomChanged(2.0f);
        assertEquals("x2.0", ((TextView) activity.findViewById(R.id.camera_zoom)).getText().toString());
        ((WheelPicker) activity.findViewById(R.id.stream_quality_picker)).setCurrentIndex(1); // 720p, then 1080p
        assertEquals(new Size(1920, 1080), SettingsStore.getInstance().getVideoSize());
        // The quality change leaves the camera id as it was.
        assertEquals("0", SettingsStore.getInstance().getCameraId());
    }

    @Test
    public void qualitySettingsChangeWhatSettingsStoreHolds() {
        addEncoder();
        // A signed-in user is set up before the settings screen is built.
        Seed.signIn(Seed.user("quality"));
        SettingsActivity_ activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        ListView items = activity.findViewById(R.id.settings_list);
        // Items are matched by their text; clicking the video quality entry must put
        // BitrateSettingsFragment into main_frame once the looper has idled.
        for (int i = 0; i < items.getCount(); i++) {
            if (activity.getString(R.string.settings_video_quality).equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(fragment instanceof BitrateSettingsFragment);
        View view = fragment.getView();
        boolean adaptive = SettingsStore.getInstance().isAdaptiveBitrate();
        ((android.widget.CompoundButton) view.findViewById(R.id.settings_adaptive_bitrate_switch)).toggle();
        assertEquals(!adaptive, SettingsStore.getInstance().isAdaptiveBitrate());
        ListView list = view.findViewById(R.id.settings_resolutions_listview);
        // The supported resolutions must not be empty, and the list must show one row for each of
        // them.
        assertFalse(SettingsStore.getInstance().getSupportedResolutions().isEmpty());
        assertEquals(SettingsStore.getInstance().getSupportedResolutions().size(), list.getAdapter().getCount());
    }
}
