/*
 * Drives the camera roll picker and the share screen under Robolectric, with a fake content
 * provider registered under the MediaStore authority before every test, so the app's queries see
 * four fixed items and its reads and writes land in cache files. Picker tests lay out the lists,
 * click rows and then the toolbar menu action with id 0, and check the Intent that starts the
 * share screen. Share tests build that screen from two image URIs, fill and submit its form, and
 * check the session's sharing queue and the queued upload work. EmptyStore replaces the provider
 * for the empty-roll case.
 */
package com.synelix.vume.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.synelix.vume.R;
import com.synelix.vume.activity.CameraRollActivity_;
import com.synelix.vume.activity.ShareActivity_;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.messages.search.ContactSearchFragment;
import com.synelix.vume.messages.search.DialogSearchFragment;
import com.synelix.vume.models.user.User;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.testing.Seed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Media jobs: the camera roll picker over MediaStore and sharing the picked media. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickAndShareTest {

    /**
     * MediaStore as the device has it: two images in "Trips", one video in "Clips", a text file in "Docs";
     * an item's bytes are the file {@link #file} names, and an inserted item gets a new id.
     */
    public static class Store extends ContentProvider {
        /** id, MIME type, album, date added, duration (ms) */
        private static final Object[][] MEDIA = {{1L, "image/jpeg", "Trips", 100L, 0L}, {2L, "image/jpeg", "Trips", 200L, 0L},
                {3L, "text/plain", "Docs", 50L, 0L}, {7L, "video/mp4", "Clips", 300L, 5000L}};
        /**
         * Column names in the same order as the values in each MEDIA row, so a column's index here
         * is also the index of its value in a row; e.g. DATE_ADDED is index 3, which gives 200 for
         * item 2.
         */
        private static final List<String> COLUMNS = Arrays.asList(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION);
        /**
         * Last id handed out by insert. It is static, so a new provider instance does not reset
         * it: the first insert after the class loads gets 101, and each later insert gets the next
         * number.
         */
        private static long lastId = 100;

        /** Where the item of that id keeps its bytes. */
        public static java.io.File file(android.content.Context context, long id) {
            // Files sit in the app cache dir and are named by id, e.g. id 7 maps to "media-7"; a
            // file exists only once a test or the app has written it.
            return new java.io.File(context.getCacheDir(), "media-" + id);
        }

        /**
         * Registers streams for every fixed item, under the video collection URI if its MIME type
         * starts with "video/" and under the images one otherwise. So item 7 is served at
         * .../video/media/7, and the text file 3 at .../images/media/3, which is the URI getType
         * checks for it.
         */
        @Override
        public boolean onCreate() {
            for (Object[] item : MEDIA) {
                serve(ContentUris.withAppendedId(item[1].toString().startsWith("video/")
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) item[0]));
            }
            return true;
        }

        /** Opens the item's file for reading and writing (streams, as a ParcelFileDescriptor can't close on this JVM). */
        private Uri serve(Uri item) {
            // The file is chosen by the id at the end of the URI, so each item, fixed or inserted,
            // has its own file.
            java.io.File file = file(getContext(), ContentUris.parseId(item));
            org.robolectric.shadows.ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            // Each open gets a fresh stream over the file; when nothing has written the file yet,
            // the input supplier yields null instead of throwing.
            resolver.registerInputStreamSupplier(item, () -> {
                try {
                    return new java.io.FileInputStream(file);
                } catch (java.io.FileNotFoundException none) {
                    return null;
                }
            });
            // Opening for output creates or truncates the file, so a later read of the same URI
            // returns what was written; this is how an inserted crop or filtered copy becomes
            // decodable.
            resolver.registerOutputStreamSupplier(item, () -> {
                try {
                    return new java.io.FileOutputStream(file);
                } catch (java.io.FileNotFoundException none) {
                    return null;
                }
            });
            // insert hands this same registered URI back to its caller.
            return item;
        }

        /**
         * Answers both collection URIs (every item of that kind) and single-item URIs (the
         * matching id only), filling just the columns asked for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Picks video or image rows from the URI itself; the text file counts as an image row
            // because it is not a video.
            boolean video = uri.toString().contains("/video/");
            // A last segment of digits marks a single-item URI, e.g. .../images/media/2; a
            // collection URI ends in "media" and fails this test.
            boolean one = uri.getLastPathSegment().matches("\\d+");
            for (Object[] item : MEDIA) {
                // && binds tighter than ||, so a row is skipped when its kind differs, or when the
                // URI names one item and the ids differ. Example: .../images/media returns rows 1,
                // 2 and 3; .../images/media/2 returns only row 2.
                if (video != item[1].toString().startsWith("video/") || one && ContentUris.parseId(uri) != (Long) item[0]) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    int column = COLUMNS.indexOf(projection[i]);
                    // Known columns take the row's value. SIZE is always 1000, and any other
                    // requested column gets the path of the item's file.
                    row[i] = column >= 0 ? item[column] : projection[i].equals(MediaStore.MediaColumns.SIZE) ? 1000L
                            : file(getContext(), (Long) item[0]).getPath(); // _data
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Derives the type from the URI alone: any video URI gives video/mp4, a URI ending in "/3"
         * gives text/plain, and everything else, inserted items included, gives image/jpeg.
         */
        @Override
        public String getType(Uri uri) {
            String path = uri.toString();
            return path.contains("/video/") ? "video/mp4" : path.endsWith("/3") ? "text/plain" : "image/jpeg";
        }

        /**
         * Ignores the values and appends the next id to the collection it was given. E.g. the
         * first insert into images yields .../images/media/101, with streams over "media-101".
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return serve(ContentUris.withAppendedId(uri, ++lastId));
        }

        /**
         * Deletes and updates change nothing and report zero affected rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each test starts from a started app with idle workers and the four-item provider; a test can
     * register another provider over it afterwards.
     */
    @Before
    public void appStarted() {
        Seed.appStartedWithIdleWorkers();
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
    }

    /**
     * RecyclerView makes child views only on layout, so the list is measured and then laid out in
     * a tall 960 by 4000 box, letting the tests reach rows with getChildAt.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 960, 4000);
        return list;
    }

    /**
     * Filters the roll by album, selects in multi-select mode and checks that the share screen
     * receives two URIs.
     */
    @Test
    public void cameraRollShowsAlbumsAndTakesTwoPicksToTheShareScreen() {
        CameraRollActivity_ activity = Robolectric.buildActivity(CameraRollActivity_.class).setup().get();
        RecyclerView grid = laidOut(activity.findViewById(R.id.mediaList));
        // 4 = three rows from the images query (items 1, 2 and the text file 3) plus the one video
        // row.
        assertEquals(4, grid.getAdapter().getItemCount());
        RecyclerView albums = laidOut(activity.findViewById(R.id.albumsList));
        assertEquals(4, albums.getAdapter().getItemCount()); // all media + Clips, Trips, Docs
        // With 4 album rows this is 4 - 3 + 1 = 2, the third row.
        albums.getChildAt(albums.getAdapter().getItemCount() - 3 + 1).performClick(); // "Trips"
        laidOut(grid);
        // Only items 1 and 2 have the "Trips" album.
        assertEquals(2, grid.getAdapter().getItemCount());
        activity.findViewById(R.id.btnSelectionMode).performClick(); // multi-select
        laidOut(grid).getChildAt(0).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        // The share screen is not created here; the test only reads the Intent the picker started.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.<Uri>getParcelableArrayListExtra("currentAttachmentsUris").size());
    }

    /** A device with no media. */
    public static class EmptyStore extends Store {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(projection);
        }
    }

    /**
     * With no media, the done action starts nothing and explains why in a toast.
     */
    @Test
    public void anEmptyRollTakesNothingToTheShareScreen() {
        // Re-registering under the same authority replaces the four-item provider set up before
        // this test.
        Robolectric.setupContentProvider(EmptyStore.class, MediaStore.AUTHORITY);
        CameraRollActivity_ activity = Robolectric.buildActivity(CameraRollActivity_.class).setup().get();
        assertEquals(0, laidOut(activity.findViewById(R.id.mediaList)).getAdapter().getItemCount());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        // A null next started activity means the picker started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.attachments_empty_gallery), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads through the content resolver, so the bytes come from Store's input supplier for that
     * URI and the file behind it.
     */
    private static android.graphics.Bitmap bitmap(Uri uri) throws Exception {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Checks that untouched picks keep their URIs, that an edited image is saved as a new item,
     * and that a filter without a crop keeps the image size.
     */
    @Test
    public void theShownPickGoesToTheShareScreenAsItsRotatedCrop() throws Exception {
        // Only item 1 gets real bytes: a 64 wide by 48 tall JPEG, so its crop and filtered copy
        // can be decoded and measured.
        try (java.io.OutputStream jpeg = new java.io.FileOutputStream(Store.file(RuntimeEnvironment.getApplication(), 1))) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        }
        CameraRollActivity_ activity = Robolectric.buildActivity(CameraRollActivity_.class).setup().get();
        RecyclerView grid = laidOut(activity.findViewById(R.id.mediaList));
        activity.findViewById(R.id.btnSelectionMode).performClick(); // multi-select: the video, image 2, image 1
        // Rows are newest first by date added: 7 (300), 2 (200), 1 (100), 3 (50). Rows 1 and 2 are
        // therefore image 2 and image 1.
        laidOut(grid).getChildAt(1).performClick();
        laidOut(grid).getChildAt(2).performClick();
        activity.findViewById(R.id.btnCrop).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the crop view is laid out
        // Rotates the image on show, image 1, the last one tapped.
        activity.findViewById(R.id.btnRotateRight).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        List<Uri> picks = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("currentAttachmentsUris");
        // The video and image 2 are passed on unchanged and in the order they were picked.
        assertEquals(Arrays.asList("content://media/external/video/media/7", "content://media/external/images/media/2"),
                Arrays.asList(picks.get(0).toString(), picks.get(1).toString()));
        // The edited image comes back as an inserted images item.
        assertTrue(picks.get(2).toString().startsWith("content://media/external/images/media/"));
        assertTrue(picks.get(2).toString(), !picks.get(2).toString().endsWith("/1")); // a new item, not the original
        android.graphics.Bitmap cropped = bitmap(picks.get(2));
        assertTrue(cropped.getWidth() + "x" + cropped.getHeight(), cropped.getHeight() > cropped.getWidth()); // 64x48 turned upright

        activity = Robolectric.buildActivity(CameraRollActivity_.class).setup().get(); // a filter without a crop: a copy of the whole image
        // On a fresh screen, row 2 is image 1 again.
        laidOut(activity.findViewById(R.id.mediaList)).getChildAt(2).performClick();
        activity.findViewById(R.id.btnFilters).performClick();
        laidOut(activity.findViewById(R.id.cropScaleList)).getChildAt(3).performClick(); // Invert
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        // The filtered copy is the single URI passed on.
        Uri filtered = shadowOf(activity).getNextStartedActivity().<Uri>getParcelableArrayListExtra("currentAttachmentsUris").get(0);
        assertTrue(filtered.toString(), !filtered.toString().endsWith("/1"));
        assertEquals(Arrays.asList(64, 48), Arrays.asList(bitmap(filtered).getWidth(), bitmap(filtered).getHeight())); // the whole image
    }

    /**
     * Tapping item 3, whose URI getType reports as text/plain, brings up the file-type error
     * toast.
     */
    @Test
    public void aFileThatFailsValidationIsRefused() {
        CameraRollActivity_ activity = Robolectric.buildActivity(CameraRollActivity_.class).setup().get();
        RecyclerView grid = laidOut(activity.findViewById(R.id.mediaList));
        grid.getChildAt(3).performClick(); // the text file, oldest
        assertEquals(activity.getString(R.string.error_file_type), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shares the two default picks with the given title.
     */
    private static ShareActivity_ share(String title) {
        return share(open(), title);
    }

    /**
     * Builds the share screen from the Intent its builder makes for images 1 and 2. Only the URIs
     * are passed; nothing is written to their files here.
     */
    private static ShareActivity_ open() {
        ArrayList<Uri> picked = new ArrayList<>(Arrays.asList(Uri.parse("content://media/external/images/media/1"),
                Uri.parse("content://media/external/images/media/2")));
        return Robolectric.buildActivity(ShareActivity_.class,
                ShareActivity_.newBuilder(RuntimeEnvironment.getApplication()).withAttachments(picked).get()).setup().get();
    }

    /**
     * The fields are filled before the done action so that validation sees them; the description
     * is always "two views".
     */
    private static ShareActivity_ share(ShareActivity_ activity, String title) {
        ((EditText) activity.findViewById(R.id.etTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.etDescription)).setText("two views");
        activity.findViewById(R.id.myVu).performClick(); // My Vu (public) is on by default: off, only me
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        return activity;
    }

    /**
     * Checks the queued entry's fields and that one upload job runs under the unique name.
     */
    @Test
    public void sharingQueuesThePicksWithTheirTitleDescriptionAndPrivacy() throws Exception {
        // The queue belongs to the session and may already hold entries, so the test compares
        // against its size beforehand.
        int before = SessionManager.getInstance().getSharingQueue().size();
        // An accepted share closes the screen.
        assertTrue(share("Harbor").isFinishing());
        List<MessageLinks> queue = SessionManager.getInstance().getSharingQueue();
        assertEquals(before + 1, queue.size());
        // The new entry is the last one in the queue.
        MessageLinks queued = queue.get(queue.size() - 1);
        assertEquals("Harbor", queued.getName());
        assertEquals("two views", queued.getDescription());
        assertEquals(0, queued.getPosition()); // only me
        assertEquals(2, queued.getTextParts().size() + queued.getLabels().size()); // imported picks move to labels
        // Exactly one work entry is under the unique name "UploadMediaWorker".
        assertEquals(1, WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("UploadMediaWorker").get().size());
    }

    /** The list of the share screen's page (contacts, groups) once it shows the expected rows. */
    private static RecyclerView page(ShareActivity_ activity, Class<?> page, int rows) {
        // Takes the first fragment of the requested class among those the screen currently holds.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.messages_users_list_recycler_view);
                // Waits until the adapter reports exactly the expected row count, because the page
                // may still be filling.
                Seed.await(() -> list.getAdapter().getItemCount() == rows);
                return laidOut(list);
            }
        }
        // No fragment of that class is attached to the screen.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * Picks one contact and one group chat on the share screen and checks where their ids end up
     * in the queued entry.
     */
    @Test
    public void aPickedGroupChatAndAPickedContactGoWithTheShare() {
        // The signed-in user, whose own id is 4100.
        User me = new User();
        me.setIdentityId("us-east-1:" + UUID.randomUUID());
        me.setQbId("4100");
        SessionManager.getInstance().setUser(me);
        User follower = new User();
        follower.setIdentityId("us-east-1:" + UUID.randomUUID());
        follower.setUsername("ann");
        follower.setQbId("4200");
        // A single follower, so the contacts page shows exactly one row.
        SessionManager.getInstance().setFollowers(Collections.singletonList(follower));
        QBChatDialog group = new QBChatDialog();
        group.setDialogId(UUID.randomUUID().toString());
        group.setName("Trip crew");
        group.setType(QBDialogType.GROUP);
        group.setLastMessage("hello"); // the chat list keeps chats with a message
        // The saved group chat has a last message, so the chats page shows exactly one row.
        DialogStore.saveDialog(group);

        ShareActivity_ activity = open();
        // Taps the only row of each page.
        page(activity, ContactSearchFragment.class, 1).getChildAt(0).performClick();
        page(activity, DialogSearchFragment.class, 1).getChildAt(0).performClick();
        activity.findViewById(R.id.myGallery).performClick(); // nor in My Gallery: to the chats only
        share(activity, "Trip");
        List<MessageLinks> queue = SessionManager.getInstance().getSharingQueue();
        MessageLinks queued = queue.get(queue.size() - 1);
        // The chat goes in by its dialog id.
        assertEquals(Collections.singletonList(group.getDialogId()), queued.getTags());
        // The contact goes in by its chat id, 4200, not by its identity id.
        assertEquals(Collections.singletonList("4200"), queued.getTagIds());
        assertEquals(1, queued.getPosition()); // shared with the chats, not kept as only me
    }

    /**
     * A title made only of whitespace is refused and nothing is queued.
     */
    @Test
    public void sharingWithAnEmptyTitleIsRefused() {
        int before = SessionManager.getInstance().getSharingQueue().size();
        // A single space counts as an empty title.
        ShareActivity_ activity = share(" ");
        assertEquals(activity.getString(R.string.media_title_empty_error), ((EditText) activity.findViewById(R.id.etTitle)).getError().toString());
        // The queue size is unchanged from before the attempt.
        assertEquals(before, SessionManager.getInstance().getSharingQueue().size());
    }
}
