/*
 * Exercises the watch screen and the media actions behind it, against servers started once for the
 * class. Before each test one user is signed in as owner. media() then saves a record under that
 * user's name through DDBManager and reads it back as the app reads Media. Tests either open
 * WatchActivity_ the way the app does, through open(), or call a task's loadInBackground directly
 * on the test thread. Tests acting as the second user switch the session with Seed.signIn after
 * the media exists. Outcomes are checked in DDBManager records, UserStorage state, started intents
 * and shown dialogs.
 */
package com.synelix.vume.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.synelix.vume.R;
import com.synelix.vume.activity.WatchActivity_;
import com.synelix.vume.activity.WebContentActivity_;
import com.synelix.vume.fragments.BasePhotoFragment;
import com.synelix.vume.fragments.PlayerFragment;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBMedia;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.ddb.models.Location;
import com.synelix.vume.network.ddb.records.DDBPhotoFavoriteObject;
import com.synelix.vume.media.management.LikeController;
import com.synelix.vume.network.ddb.tasks.LikeQueryTask;
import com.synelix.vume.network.ddb.tasks.LikeTask;
import com.synelix.vume.network.ddb.tasks.favorite.AddToFavoriteTask;
import com.synelix.vume.network.ddb.tasks.favorite.BaseFavoriteTask;
import com.synelix.vume.network.ddb.tasks.favorite.QueryMediaFavoritesTask;
import com.synelix.vume.network.ddb.tasks.favorite.RemoveFromFavoriteTask;
import com.synelix.vume.network.ddb.tasks.LoadLikedUsersTask;
import com.synelix.vume.network.ddb.tasks.media.DeleteMediaTask;
import com.synelix.vume.network.ddb.tasks.media.UpdateMediaTask;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.MediaOptionsDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * Signed in before each test; every record made by media() carries this user's name.
     */
    private User owner;
    /**
     * Created but not signed in; tests that act as a watcher sign it in themselves.
     */
    private User viewer;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void users() {
        owner = Seed.signIn(Seed.user("olga"));
        viewer = Seed.user("vic");
    }

    /** Saved by the owner through DDBManager, read back as the app reads it. */
    private Media media(DDBMedia record) {
        // A fresh random id on each call keeps records of different tests apart, and the title
        // embeds that id.
        record.setId(UUID.randomUUID().toString());
        record.setTitle("Sunset " + record.getId());
        record.setUsername(owner.getUsername());
        record.setType("0"); // recorded (VOD), not live or local
        assertTrue(DDBManager.createMediaRecordInDDB(record));
        // Reads the record back with 1 for photos and 0 for anything else, so the test works with
        // the same Media the app would get.
        return DDBManager.getMediaRecordFromDDB(record.getId(), record instanceof DDBPhoto ? 1 : 0);
    }

    /**
     * Goes through KeyboardUtils.openMedia from a plain activity, then builds WatchActivity_ from
     * the intent it started. This way the watch screen gets exactly the extras the app sends.
     */
    private static WatchActivity_ open(Media media) {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardUtils.openMedia(start, media, null, false);
        return Robolectric.buildActivity(WatchActivity_.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /**
     * Whatever fragment occupies the media container, or null before one is added.
     */
    private static Fragment shown(WatchActivity_ activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.watch_screen_media_container);
    }

    @Test
    public void watchingAVideoPlaysItAndCountsOneView() {
        Media video = media(new DDBVideo());
        Seed.signIn(viewer);
        WatchActivity_ activity = open(video);
        assertTrue(shown(activity) instanceof PlayerFragment);
        // The view count is updated asynchronously, so it is polled before asserting exactly one
        // view.
        Seed.await(() -> DDBManager.getDDBVideoRecordFromDDB(video.getId()).getTotalViewsCount() == 1);
        assertEquals(1, DDBManager.getDDBVideoRecordFromDDB(video.getId()).getTotalViewsCount());
    }

    @Test
    public void aPhotoShowsInThePhotoFragment() {
        Seed.signIn(viewer);
        assertTrue(shown(open(media(new DDBPhoto()))) instanceof BasePhotoFragment);
    }

    @Test
    public void preWatchByIdLoadsTheMediaAndAnUnknownIdClosesTheScreen() {
        Media video = media(new DDBVideo());
        // Only a media id extra is given, so the screen has to fetch the media itself; that is why
        // the fragment is awaited.
        WatchActivity_ found = Robolectric.buildActivity(WatchActivity_.class, new Intent()
                .putExtra("com.synelix.vume.activity.WatchActivity.mediaId", video.getId())).setup().get();
        Seed.await(() -> shown(found) != null);
        assertTrue(shown(found) instanceof PlayerFragment);
        WatchActivity_ missing = Robolectric.buildActivity(WatchActivity_.class, new Intent()
                .putExtra("com.synelix.vume.activity.WatchActivity.mediaId", "no-such-media")).setup().get();
        // An id with no record makes the activity finish, which is also polled.
        Seed.await(missing::isFinishing);
        assertTrue(missing.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a tap lands on a link
    public void aLinkInTheDescriptionOpensTheWebScreen() {
        DDBVideo record = new DDBVideo();
        record.setMediaDescription("More at https://share.media.example/about");
        WatchActivity_ activity = open(media(record));
        // The description is expanded first, and the looper idled, before the tap.
        activity.findViewById(R.id.iv_expand_collapse).performClick();
        ShadowLooper.idleMainLooper();
        // Seed.tapLink taps where the link text lies in the measured layout, which needs the
        // native graphics mode set on this test.
        Seed.tapLink(activity.findViewById(R.id.description_view).findViewById(R.id.tv_description), "https://share.media.example/about");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("https://share.media.example/about", web.getStringExtra("extra:web_content_url"));
    }

    @Test
    public void shareSendsTheMediaLink() {
        Media video = media(new DDBVideo());
        WatchActivity_ activity = open(video);
        // Share starts a chooser, and the actual send intent is wrapped inside it under
        // EXTRA_INTENT.
        activity.onShareClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(KeyboardUtils.getVideoShareLink(video.getId()), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(video.getId()));
    }

    /**
     * Runs LikeTask synchronously, with add choosing like or unlike, and returns the media as the
     * task reports it afterwards.
     */
    private static Media like(Media media, boolean add) {
        Bundle args = new Bundle();
        args.putBoolean(LikeTask.BUNDLE_LIKE_IT_KEY, add);
        args.putInt(LikeTask.BUNDLE_MEDIA_TYPE_KEY, media.getMediaType());
        args.putParcelable(LikeTask.BUNDLE_MEDIA_KEY, media);
        return new LikeTask(args).loadInBackground();
    }

    @Test
    public void likeThenUnlikeStoresAndRemovesTheLike() {
        Media video = media(new DDBVideo());
        Seed.signIn(viewer);
        // The count goes 0 to 1 and back to 0, while the local like record appears and then
        // disappears.
        assertEquals(1, like(video, true).getTotalLikesCount());
        assertTrue(UserStorage.getVideoLike(video.getId(), viewer.getIdentityId()) != null);
        assertEquals(0, like(video, false).getTotalLikesCount());
        assertNull(UserStorage.getVideoLike(video.getId(), viewer.getIdentityId()));
    }

    @Test
    public void unlikingWhatWasNeverLikedKeepsTheCountAtZero() {
        Media photo = media(new DDBPhoto());
        Seed.signIn(viewer);
        // Unliking with no prior like must not push the count below zero or leave a local record.
        assertEquals(0, like(photo, false).getTotalLikesCount());
        assertFalse(UserStorage.getPhotoLike(photo.getId(), viewer.getIdentityId()) != null);
    }

    @Test
    public void likersListNamesTheUserWhoLikedOnceThoughLikingTwice() {
        Media video = media(new DDBVideo());
        Seed.signIn(viewer);
        like(video, true);
        // A second like by the same user must not add a second entry to the likers list.
        like(video, true);
        List<User> likers = new LoadLikedUsersTask(video).loadInBackground();
        assertEquals(1, likers.size());
        assertEquals(viewer.getUsername(), likers.get(0).getUsername());
    }

    @Test
    public void editOwnMediaSavesTheNewTitleAndAnEmptyTitleKeepsTheOld() {
        Media video = media(new DDBVideo());
        // An empty title keeps Evening, while the description in the same call still changes to
        // calm sea.
        assertEquals("Evening", new UpdateMediaTask(UpdateMediaTask.createArgs(video, "Evening", null, null)).loadInBackground().getTitle());
        assertEquals("Evening", new UpdateMediaTask(UpdateMediaTask.createArgs(video, "", "calm sea", null)).loadInBackground().getTitle());
        assertEquals("calm sea", DDBManager.getDDBVideoRecordFromDDB(video.getId()).getMediaDescription());
    }

    @Test
    public void anEmptyTitleOrDescriptionOnTheEditScreenSaysWhatIsMissing() {
        DDBVideo record = new DDBVideo();
        record.setMediaDescription("calm sea");
        WatchActivity_ activity = open(media(record));
        activity.findViewById(R.id.iv_edit).performClick();
        ShadowLooper.idleMainLooper();
        ((TextView) activity.findViewById(R.id.et_title)).setText("");
        // Clearing the title shows this error text. The title is then refilled so that only the
        // description check remains.
        assertEquals("Enter a title of up to 60 characters", ((TextView) activity.findViewById(R.id.hint_streaming_title)).getText().toString());
        ((TextView) activity.findViewById(R.id.et_title)).setText("Evening");
        ((TextView) activity.findViewById(R.id.et_media_description)).setText(" ");
        assertEquals("Enter a description", ((TextView) activity.findViewById(R.id.hint_streaming_description)).getText().toString());
    }

    @Test
    public void deleteOwnMediaRemovesTheRecord() {
        Media video = media(new DDBVideo());
        // Delete returns the removed media, and the record then reads back as null.
        assertEquals(video.getId(), new DeleteMediaTask(DeleteMediaTask.createArgs(video)).loadInBackground().getId());
        assertNull(DDBManager.getDDBVideoRecordFromDDB(video.getId()));
    }

    @Test
    public void favoriteThenUnfavorite() {
        Media photo = media(new DDBPhoto());
        Seed.signIn(viewer);
        assertTrue(new AddToFavoriteTask(AddToFavoriteTask.createArgs(photo, null)).loadInBackground().isAddedToFavorite());
        // The query task confirms the favorite was stored, not only reported by the add task.
        assertTrue(new QueryMediaFavoritesTask(BaseFavoriteTask.createArgs(photo)).loadInBackground().isAddedToFavorite());
        assertFalse(new RemoveFromFavoriteTask(BaseFavoriteTask.createArgs(photo)).loadInBackground().isAddedToFavorite());
        assertFalse(new QueryMediaFavoritesTask(BaseFavoriteTask.createArgs(photo)).loadInBackground().isAddedToFavorite());

        // a new favorite, its location still without coordinates, passes through a parcel
        Parcel parcel = Parcel.obtain();
        // Written with flags 0 and read with the class's own loader, as any Parcelable round trip
        // needs.
        parcel.writeParcelable(DDBPhotoFavoriteObject.createObject(photo), 0);
        parcel.setDataPosition(0);
        DDBPhotoFavoriteObject passed = parcel.readParcelable(DDBPhotoFavoriteObject.class.getClassLoader());
        parcel.recycle();
        assertEquals(photo.getId(), passed.getMediaId());
        // Equality with a freshly constructed Location relies on Location's equals.
        assertEquals(new Location(), passed.getLocation());
    }

    @Test
    public void syncLikesReplacesTheLocalLikesWithTheStoredOnes() {
        Media video = media(new DDBVideo());
        Seed.signIn(viewer);
        like(video, true);
        // Only the local like is deleted here; LikeQueryTask must restore it from the stored
        // likes.
        LikeController.deleteLike(0, viewer.getIdentityId(), video.getId());
        new LikeQueryTask().loadInBackground();
        assertTrue(UserStorage.getVideoLike(video.getId(), viewer.getIdentityId()) != null);
    }

    @Test
    public void blockTheOwnerFromTheWatchScreen() {
        Media video = media(new DDBVideo());
        Seed.signIn(viewer);
        WatchActivity_ activity = open(video);
        // For a viewer who is not the owner, this button opens MediaOptionsDialog, found below by
        // its class-name tag.
        activity.findViewById(R.id.iv_edit).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment options = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MediaOptionsDialog.class.getName());
        options.getDialog().findViewById(R.id.btn_report).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the report dialog's positive button closes the screen and blocks the owner;
        // the block is recorded asynchronously, so it is polled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        Seed.await(() -> UserStorage.isUserBlocked(owner.getIdentityId()));
        assertTrue(UserStorage.isUserBlocked(owner.getIdentityId()));
    }
}
