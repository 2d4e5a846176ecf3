/*
 * Tests the profile screens, profile editing, avatar upload, blocking and a few helpers against
 * local servers that are started once per class. Before each test two users are seeded and the
 * first is signed in. The profile screen is hosted in a bare FragmentActivity; results are checked
 * on screen and by reading the user record back from the servers with stored(), often after
 * Seed.await lets background work finish. The avatar tests run the whole chooser and crop round
 * trip through activity results before saving.
 */
package com.synelix.vume.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.services.s3.AmazonS3Client;
import com.synelix.vume.R;
import com.synelix.vume.activity.EditProfileActivity_;
import com.synelix.vume.activity.MainActivity_;
import com.synelix.vume.media.management.LikeController;
import com.synelix.vume.cropper.CropImageActivity;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.ddb.tasks.follower.FollowUserTask;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.profile.myvu.BoundOtherVuBottomSheet;
import com.synelix.vume.profile.myvu.ProfileFragment;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.views.StatefulLayout;
import com.synelix.vume.workers.BlockedUsersWorker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The signed-in user and a second seeded user, both created again before each test.
     */
    private User me;
    private User other;

    /**
     * Servers.start() returns an endpoint; the failed-upload test calls it again to point the S3
     * client back at the servers.
     */
    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    /**
     * Seeds both users and signs in the first before every test.
     */
    @Before
    public void users() {
        me = Seed.signIn(Seed.user("ann"));
        other = Seed.user("bob");
    }

    /** The profile screen as MainActivity shows it, for the given identity. */
    private static FragmentActivity profile(String identityId) {
        // A plain FragmentActivity is enough to host the fragment, with no app navigation around
        // it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment's view before this returns, so the caller can look up
        // views right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CognitoJWTParser.newProfileFragment(identityId)).commitNow();
        return host;
    }

    private static String text(FragmentActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /**
     * Reads the user's current record from the server by identity id, not from the local copy.
     */
    private static User stored(User user) throws Exception {
        return UsersDataRetriever.getUsersFromDDB(Collections.singletonList(user.getIdentityId())).get(user.getIdentityId());
    }

    /**
     * The user's own profile shows the edit button and hides the buttons meant for other users.
     */
    @Test
    public void ownProfileShowsTheRecordAndTheEditButton() {
        FragmentActivity host = profile(me.getIdentityId());
        // The name arrives after the record loads, so the test waits for it before asserting.
        Seed.await(() -> me.getUsername().equals(text(host, R.id.profile_name)));
        assertEquals(me.getUsername(), text(host, R.id.profile_name));
        assertEquals(View.VISIBLE, host.findViewById(R.id.edit_profile_button).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.other_vu_action_buttons).getVisibility());
    }

    /**
     * Another user's profile shows the reverse: no edit button, and the action buttons visible.
     */
    @Test
    public void anotherUsersProfileShowsTheirRecordAndTheMessageButton() {
        FragmentActivity host = profile(other.getIdentityId());
        Seed.await(() -> other.getUsername().equals(text(host, R.id.profile_name)));
        assertEquals(other.getUsername(), text(host, R.id.profile_name));
        assertEquals(View.GONE, host.findViewById(R.id.edit_profile_button).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.other_vu_action_buttons).getVisibility());
    }

    @Test
    public void anotherUsersProfileOpensOverMyVu() {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        // This starts an activity from start; the started Intent is then used to build the real
        // MainActivity_.
        KeyboardUtils.openUserProfile(start, other.getIdentityId());
        MainActivity_ shell = Robolectric.buildActivity(MainActivity_.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Runs posted work so the profile fragment is in the main frame before the test looks it
        // up.
        ShadowLooper.idleMainLooper();
        ProfileFragment shown = (ProfileFragment) shell.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        assertEquals(other.getIdentityId(), shown.getUserIdentityId());
        TextView name = shown.requireView().findViewById(R.id.profile_name);
        Seed.await(() -> other.getUsername().contentEquals(name.getText()));
        assertEquals(other.getUsername(), name.getText().toString());
    }

    @Test
    public void followCountsInTheHeaderComeFromTheFollowRecords() {
        // Run directly on the test thread, so the signed-in user's follow of the other user is
        // written before either profile loads.
        new FollowUserTask(other.getIdentityId()).loadInBackground();
        FragmentActivity theirs = profile(other.getIdentityId());
        Seed.await(() -> other.getUsername().equals(text(theirs, R.id.profile_name)));
        // The header shows the count as text.
        assertEquals("1", text(theirs, R.id.user_followers_count));
        FragmentActivity mine = profile(me.getIdentityId());
        Seed.await(() -> me.getUsername().equals(text(mine, R.id.profile_name)));
        assertEquals("1", text(mine, R.id.user_following_count));
    }

    @Test
    public void ownProfileSyncsTheLocalLikesWithTheServers() {
        // A local like that the servers do not hold.
        LikeController.saveLike(1, "photo-unliked-elsewhere", me.getIdentityId());
        profile(me.getIdentityId());
        // Opening the profile syncs the likes and drops the local one.
        Seed.await(() -> UserStorage.getPhotoLike("photo-unliked-elsewhere", me.getIdentityId()) == null);
        assertNull(UserStorage.getPhotoLike("photo-unliked-elsewhere", me.getIdentityId()));
    }

    /**
     * Opens the edit screen and waits until the loaded name fills the field, so edits made
     * afterwards start from the record.
     */
    private static EditProfileActivity_ editProfile() {
        EditProfileActivity_ activity = Robolectric.buildActivity(EditProfileActivity_.class).setup().get();
        Seed.await(() -> ((EditText) activity.findViewById(R.id.user_name)).getText().length() > 0);
        return activity;
    }

    @Test
    public void editedNameIsSavedToTheProfileRecord() throws Exception {
        EditProfileActivity_ activity = editProfile();
        ((EditText) activity.findViewById(R.id.user_name)).setText("Annie");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // A failed lookup counts as "not yet", so the wait keeps polling instead of stopping on
        // the exception.
        Seed.await(() -> {
            try {
                return "Annie".equals(stored(me).getUsername());
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("Annie", stored(me).getUsername());
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsSaved() throws Exception {
        EditProfileActivity_ activity = editProfile();
        EditText name = activity.findViewById(R.id.user_name);
        // A name made only of spaces.
        name.setText("  ");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // Runs pending work so any save would have started before the record is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(name.getError());
        assertEquals(me.getUsername(), stored(me).getUsername());
    }

    /** Taps the avatar, picks a small photo from the chooser, crops it with OK and hands the crop back. */
    private static void pickAndCropAvatar(EditProfileActivity_ activity) throws Exception {
        // A 120 by 80 JPEG in the cache dir acts as the picked photo.
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Tapping the avatar starts a chooser for a result.
        activity.findViewById(R.id.user_profile_picture).performClick();
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser with the photo's file URI, as a picker would.
        screen.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The picked photo then goes to the crop screen, also started for a result.
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // the crop screen: the crop view over Cancel and OK
        LinearLayout root = (LinearLayout) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // The button row is the root's second child and OK is that row's second child; the label
        // check fails if this layout changes.
        Button ok = (Button) ((LinearLayout) root.getChildAt(1)).getChildAt(1);
        assertEquals(cropper.getString(R.string.button_ok), ok.getText().toString());
        ok.performClick();
        // Hands the cropper's result code and data back to the edit screen as its activity result.
        screen.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Saving with a cropped avatar stores a name in the record and uploads both the image and its
     * thumbnail.
     */
    @Test
    public void aCroppedAvatarIsUploadedAndNamedInTheProfileRecord() throws Exception {
        EditProfileActivity_ activity = editProfile();
        pickAndCropAvatar(activity);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        Seed.await(() -> {
            try {
                return stored(me).getAvatarName() != null;
            } catch (Exception e) {
                return false;
            }
        });
        String avatar = stored(me).getAvatarName();
        assertNotNull(avatar);
        String bucket = NetworkConfig.getUploadToS3AvatarBucket();
        // The image and the thumbnail have different keys built from the same stored avatar name.
        assertTrue(AwsClientManager.getInstance().getS3Client().doesObjectExist(bucket, NetworkConfig.getUploadToS3AvatarFileName(avatar)));
        assertTrue(AwsClientManager.getInstance().getS3Client().doesObjectExist(bucket, NetworkConfig.getUploadToS3AvatarThumbFileName(avatar)));
        // A successful save closes the edit screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAvatarThatFailsToUploadLeavesTheRecordAndReportsTheFailure() throws Exception {
        EditProfileActivity_ activity = editProfile();
        pickAndCropAvatar(activity);
        AmazonS3Client s3 = (AmazonS3Client) AwsClientManager.getInstance().getS3Client();
        // the S3 stand-in out of reach for this test: a closed loopback port
        s3.setEndpoint("http://127.0.0.1:9");
        // The finally block restores the endpoint even if the wait fails, so later tests are not
        // left pointing at the closed port.
        try {
            shadowOf(activity).clickMenuItem(R.id.action_done);
            // Waits for whatever toast the failed save shows.
            Seed.await(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            s3.setEndpoint(Servers.start());
        }
        assertEquals(activity.getString(R.string.update_failed_error), ShadowToast.getTextOfLatestToast());
        // After a failed save the edit screen stays open and the record keeps no avatar name and
        // the old username.
        assertFalse(activity.isFinishing());
        User record = stored(me);
        assertNull(record.getAvatarName());
        assertEquals(me.getUsername(), record.getUsername());
    }

    /**
     * Shows the bottom sheet for the given user and returns its dialog.
     */
    private static Dialog sheet(FragmentActivity host, String userId) {
        DialogFragment sheet = (DialogFragment) BoundOtherVuBottomSheet.newBuilder().setUserId(userId).build();
        sheet.show(host.getSupportFragmentManager(), "more");
        // Runs the show transaction so the dialog exists before getDialog is read.
        ShadowLooper.idleMainLooper();
        return sheet.getDialog();
    }

    @Test
    public void blockHidesMessagingAndTheSheetUnblocks() throws Exception {
        // Blocks through the worker, then waits until local storage reflects the block.
        BlockedUsersWorker.enqueueAction(other.getIdentityId(), "ACTION_BLOCK");
        Seed.await(() -> UserStorage.isUserBlocked(other.getIdentityId()));
        assertEquals(Collections.singletonList(other.getIdentityId()), stored(me).getBlockedUsers());
        FragmentActivity host = profile(other.getIdentityId());
        // The profile of a blocked user hides the messaging buttons.
        assertEquals(View.GONE, host.findViewById(R.id.other_vu_action_buttons).getVisibility());

        // For a user who is already blocked, the sheet's block button unblocks.
        sheet(host, other.getIdentityId()).findViewById(R.id.button_block_user).performClick();
        Seed.await(() -> !UserStorage.isUserBlocked(other.getIdentityId()));
        assertFalse(UserStorage.isUserBlocked(other.getIdentityId()));
        // After an unblock the record's list may be null or empty.
        assertTrue(stored(me).getBlockedUsers() == null || stored(me).getBlockedUsers().isEmpty());
    }

    @Test
    public void confirmedBlockFromTheProfileIsWrittenAndClosesIt() throws Exception {
        FragmentActivity host = profile(other.getIdentityId());
        // The more button opens the sheet, which then becomes the latest dialog.
        host.findViewById(R.id.profile_more_button).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_block_user).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the confirm dialog's positive button is pressed, the block is written locally and
        // to the record.
        Seed.await(() -> UserStorage.isUserBlocked(other.getIdentityId()));
        assertEquals(Collections.singletonList(other.getIdentityId()), stored(me).getBlockedUsers());
        // A confirmed block closes the profile's host.
        assertTrue(host.isFinishing());
    }

    @Test
    public void aProfilePassedOnTwiceKeepsItsBlockedListAndId() {
        User user = new User();
        user.setIdentityId("us-east-1:passed-on");
        user.setUserUUID("passed-on-uuid");
        user.setBlockedUsers(new ArrayList<>(Collections.singletonList("us-east-1:blocked")));

        // Two round trips, to catch fields that are written and read in mismatched order.
        User twice = passedOn(passedOn(user));

        assertEquals(Collections.singletonList("us-east-1:blocked"), twice.getBlockedUsers());
        assertEquals("passed-on-uuid", twice.getUserUUID());
    }

    /** The user as the next screen gets it: written to a parcel and read back. */
    private static User passedOn(User user) {
        // Writes the user, rewinds to position 0 so the read starts at the first value written,
        // reads a copy back through CREATOR, then recycles the parcel.
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        User copy = User.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void feedbackOpensAnEmailComposer() {
        FragmentActivity host = profile(other.getIdentityId());
        sheet(host, other.getIdentityId()).findViewById(R.id.button_send_feedback).performClick();
        // The sheet starts a chooser whose EXTRA_INTENT holds the actual send Intent.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The message/rfc822 type restricts the chooser to email apps.
        assertEquals("message/rfc822", send.getType());
    }

    @Test
    public void aListLayoutTakenOffScreenAndBackStillSwitchesBetweenLoadingAndContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup screen = activity.findViewById(android.R.id.content);
        // Built in code with null attributes.
        StatefulLayout layout = new StatefulLayout(activity, null);
        View content = new View(activity);
        layout.addView(content);
        screen.addView(layout);
        layout.showLoading();
        screen.removeView(layout);
        screen.addView(layout);
        layout.showContent();
        assertEquals(View.VISIBLE, content.getVisibility());
        layout.showLoading();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(2, layout.getChildCount()); // the content and one loading view
    }
}
