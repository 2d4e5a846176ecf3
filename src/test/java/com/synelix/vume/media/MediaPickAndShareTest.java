package com.synelix.vume.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.synelix.vume.R;
import com.synelix.vume.activity.CameraRollActivity_;
import com.synelix.vume.activity.ShareActivity_;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.prefs.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Media jobs (issue 21): the camera roll picker over MediaStore and sharing the picked media. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickAndShareTest {

    /** MediaStore as the device has it: two images in "Trips", one video in "Clips", a text file in "Docs". */
    public static class Store extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean video = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            if (video) {
                cursor.addRow(new Object[]{7L, "video/mp4", "Clips", 1000L, 300L, 5000L});
            } else {
                cursor.addRow(new Object[]{1L, "image/jpeg", "Trips", 1000L, 100L});
                cursor.addRow(new Object[]{2L, "image/jpeg", "Trips", 1000L, 200L});
                cursor.addRow(new Object[]{3L, "text/plain", "Docs", 1000L, 50L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            String path = uri.toString();
            return path.contains("/video/") ? "video/mp4" : path.endsWith("/3") ? "text/plain" : "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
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
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 960, 4000);
        return list;
    }

    @Test
    public void cameraRollShowsAlbumsAndTakesTwoPicksToTheShareScreen() {
        CameraRollActivity_ activity = Robolectric.buildActivity(CameraRollActivity_.class).setup().get();
        RecyclerView grid = laidOut(activity.findViewById(R.id.mediaList));
        assertEquals(4, grid.getAdapter().getItemCount());
        RecyclerView albums = laidOut(activity.findViewById(R.id.albumsList));
        assertEquals(4, albums.getAdapter().getItemCount()); // all media + Clips, Trips, Docs
        albums.getChildAt(albums.getAdapter().getItemCount() - 3 + 1).performClick(); // "Trips"
        laidOut(grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        activity.findViewById(R.id.btnSelectionMode).performClick(); // multi-select
        laidOut(grid).getChildAt(0).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.<Uri>getParcelableArrayListExtra("currentAttachmentsUris").size());
    }

    @Test
    public void aFileThatFailsValidationIsRefused() {
        CameraRollActivity_ activity = Robolectric.buildActivity(CameraRollActivity_.class).setup().get();
        RecyclerView grid = laidOut(activity.findViewById(R.id.mediaList));
        grid.getChildAt(3).performClick(); // the text file, oldest
        assertEquals(activity.getString(R.string.error_file_type), ShadowToast.getTextOfLatestToast());
    }

    private static ShareActivity_ share(String title) {
        ArrayList<Uri> picked = new ArrayList<>(Arrays.asList(Uri.parse("content://media/external/images/media/1"),
                Uri.parse("content://media/external/images/media/2")));
        ShareActivity_ activity = Robolectric.buildActivity(ShareActivity_.class,
                ShareActivity_.newBuilder(RuntimeEnvironment.getApplication()).withAttachments(picked).get()).setup().get();
        ((EditText) activity.findViewById(R.id.etTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.etDescription)).setText("two views");
        activity.findViewById(R.id.myVu).performClick(); // My Vu (public) is on by default: off, only me
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        return activity;
    }

    @Test
    public void sharingQueuesThePicksWithTheirTitleDescriptionAndPrivacy() throws Exception {
        int before = SessionManager.getInstance().getSharingQueue().size();
        assertTrue(share("Harbor").isFinishing());
        List<MessageLinks> queue = SessionManager.getInstance().getSharingQueue();
        assertEquals(before + 1, queue.size());
        MessageLinks queued = queue.get(queue.size() - 1);
        assertEquals("Harbor", queued.getName());
        assertEquals("two views", queued.getDescription());
        assertEquals(0, queued.getPosition()); // only me
        assertEquals(2, queued.getTextParts().size() + queued.getLabels().size()); // imported picks move to labels
        assertEquals(1, WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("UploadMediaWorker").get().size());
    }

    @Test
    public void sharingWithAnEmptyTitleIsRefused() {
        int before = SessionManager.getInstance().getSharingQueue().size();
        ShareActivity_ activity = share(" ");
        assertEquals(activity.getString(R.string.media_title_empty_error), ((EditText) activity.findViewById(R.id.etTitle)).getError().toString());
        assertEquals(before, SessionManager.getInstance().getSharingQueue().size());
    }
}
