package com.synelix.vume.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.activity.EditProfileActivity_;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.profile.myvu.BoundOtherVuBottomSheet;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;
import com.synelix.vume.workers.BlockedUsersWorker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private User me;
    private User other;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void users() {
        me = Seed.signIn(Seed.user("ann"));
        other = Seed.user("bob");
    }

    /** The profile screen as MainActivity shows it, for the given identity. */
    private static FragmentActivity profile(String identityId) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CognitoJWTParser.d(identityId)).commitNow();
        return host;
    }

    private static String text(FragmentActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private static User stored(User user) throws Exception {
        return UsersDataRetriever.getUsersFromDDB(Collections.singletonList(user.getIdentityId())).get(user.getIdentityId());
    }

    @Test
    public void ownProfileShowsTheRecordAndTheEditButton() {
        FragmentActivity host = profile(me.getIdentityId());
        Seed.await(() -> me.getUsername().equals(text(host, R.id.profile_name)));
        assertEquals(me.getUsername(), text(host, R.id.profile_name));
        assertEquals(View.VISIBLE, host.findViewById(R.id.edit_profile_button).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.other_vu_action_buttons).getVisibility());
    }

    @Test
    public void anotherUsersProfileShowsTheirRecordAndTheMessageButton() {
        FragmentActivity host = profile(other.getIdentityId());
        Seed.await(() -> other.getUsername().equals(text(host, R.id.profile_name)));
        assertEquals(other.getUsername(), text(host, R.id.profile_name));
        assertEquals(View.GONE, host.findViewById(R.id.edit_profile_button).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.other_vu_action_buttons).getVisibility());
    }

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
        name.setText("  ");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        ShadowLooper.idleMainLooper();
        assertNotNull(name.getError());
        assertEquals(me.getUsername(), stored(me).getUsername());
    }

    private static Dialog sheet(FragmentActivity host, String userId) {
        DialogFragment sheet = (DialogFragment) BoundOtherVuBottomSheet.newBuilder().setUserId(userId).build();
        sheet.show(host.getSupportFragmentManager(), "more");
        ShadowLooper.idleMainLooper();
        return sheet.getDialog();
    }

    @Test
    public void blockHidesMessagingAndTheSheetUnblocks() throws Exception {
        BlockedUsersWorker.enqueueAction(other.getIdentityId(), "ACTION_BLOCK");
        Seed.await(() -> UserStorage.isUserBlocked(other.getIdentityId()));
        assertEquals(Collections.singletonList(other.getIdentityId()), stored(me).getBlockedUsers());
        FragmentActivity host = profile(other.getIdentityId());
        assertEquals(View.GONE, host.findViewById(R.id.other_vu_action_buttons).getVisibility());

        sheet(host, other.getIdentityId()).findViewById(R.id.button_block_user).performClick();
        Seed.await(() -> !UserStorage.isUserBlocked(other.getIdentityId()));
        assertFalse(UserStorage.isUserBlocked(other.getIdentityId()));
        assertTrue(stored(me).getBlockedUsers() == null || stored(me).getBlockedUsers().isEmpty());
    }

    @Test
    public void feedbackOpensAnEmailComposer() {
        FragmentActivity host = profile(other.getIdentityId());
        sheet(host, other.getIdentityId()).findViewById(R.id.button_send_feedback).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
    }
}
