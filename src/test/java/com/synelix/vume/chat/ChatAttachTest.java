/*
 * Drives the chat attachment flows end to end under Robolectric, on top of the dialogs, users and
 * helpers that ChatFixture sets up. One path opens a conversation through the intent that
 * KeyboardUtils.startDialogActivity fires, picks one of my media in the attachments sheet, sends
 * it and runs UploadMediaWorker by hand. The other paths put MessageLinks into SessionManager's
 * sharing queue and run the same worker to post them. The sharing queue is singleton state shared
 * by all tests, so each test starts with it empty. Each upload() call runs one worker pass
 * synchronously, so its effects can be asserted right after it returns.
 */
package com.synelix.vume.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.android.material.tabs.TabLayout;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;
import com.synelix.vume.R;
import com.synelix.vume.activity.MainActivity_;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.tasks.DialogRoomTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.media.MediaPickAndShareTest;
import com.synelix.vume.testing.ChatFixture;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.MessageAttachmentsView;
import com.synelix.vume.adapters.holders.MediaCellViewHolder;
import com.synelix.vume.workers.UploadMediaWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Media in chat messages: attaching my media in a conversation, and shares queued for chats. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachTest extends ChatFixture {

    /**
     * Empties the singleton sharing queue before every test, so a share left over from another
     * test cannot be posted by upload() and upset a history or queue assertion here.
     */
    @Before
    public void noShareQueued() {
        SessionManager.getInstance().getSharingQueue().forEach(SessionManager.getInstance()::removeSharingItem);
    }

    @Test
    public void pickingOneOfMyMediaInAConversationPostsItAsAMediaMessage() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("what did you shoot?");
        // get() blocks until DialogRoomTask finishes, so the dialog room is loaded before the
        // screen that shows it is started.
        new DialogRoomTask(dialog.getDialogId(), null).execute().get();
        String photoId = myPhoto().getId();
        // A plain host activity fires the start intent, which Robolectric records instead of
        // launching; getNextStartedActivity hands that intent to the real MainActivity_ built
        // next.
        FragmentActivity before = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KeyboardUtils.startDialogActivity(before, new DialogContainerFragment.DialogParameters(dialog.getDialogId()));
        ActivityController<MainActivity_> screen =
                Robolectric.buildActivity(MainActivity_.class, shadowOf(before).getNextStartedActivity()).setup();
        MainActivity_ main = screen.get();
        idle();

        main.findViewById(R.id.button_add_attachment).performClick();
        idle();
        View sheet = attachmentsSheet(main).getView();
        // Robolectric does not lay views out by itself, so laidOut forces a measure and layout;
        // without it the grid binds no view holders and findViewHolderForAdapterPosition finds
        // nothing.
        RecyclerView grid = laidOut(sheet.findViewById(R.id.message_attachment_vume_media_recycler_view));
        // The media list fills in the background, so this polls until the adapter reports at least
        // one item, laying the grid out again on each poll so new items get holders.
        waitFor(() -> laidOut(grid).getAdapter().getItemCount() > 0);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            MediaCellViewHolder cell = (MediaCellViewHolder) grid.findViewHolderForAdapterPosition(i);
            // Only the cell whose media id matches the photo created above is tapped, so exactly
            // one attachment is selected.
            if (photoId.equals(cell.getMedia().getId())) {
                cell.itemView.performClick();
            }
        }
        ((Toolbar) sheet.findViewById(R.id.message_attachment_toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        idle();
        main.findViewById(R.id.button_send_message).performClick();
        idle();
        // Sending enqueues upload work; running the worker here does the posting that WorkManager
        // would otherwise do later.
        assertEquals(ListenableWorker.Result.success(), upload());

        // The share URL is built by putting the photo id into PHOTO_SHARE_URL_BASE;
        // history(dialog).get(0) is the newest message, which must carry that link.
        String link = String.format(NetworkConfig.PHOTO_SHARE_URL_BASE, photoId);
        assertTrue(history(dialog).get(0).getBody().contains(link));
        screen.pause().resume(); // back in the conversation, the list reloads
        RecyclerView messages = main.findViewById(R.id.list_chat_messages);
        // attachments() returns null until some row shows a non-empty attachments view, so this
        // waits for the sent media's card to be bound.
        waitFor(() -> attachments(messages) != null);
        View card = attachments(messages).getChildAt(0).findViewById(R.id.image_message_attachment);
        AtomicReference<Intent> opened = new AtomicReference<>();
        waitFor(() -> { // a tap opens the media once the card has loaded it
            // The guard stops further taps once one has started an activity, so only one intent is
            // captured and later polls just report success.
            if (opened.get() == null) {
                card.performClick();
                opened.set(shadowOf(main).getNextStartedActivity());
            }
            return opened.get() != null;
        });
        // The watch screen's Media extra must be the picked photo, which shows that the card links
        // back to the same record.
        Media shown = opened.get().getParcelableExtra("com.synelix.vume.activity.WatchActivity.media");
        assertEquals(photoId, shown.getId());
    }

    @Test
    public void theAttachmentsSheetHasItsThreeTabsInStepWithItsPages() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("show me");
        new DialogRoomTask(dialog.getDialogId(), null).execute().get();
        FragmentActivity before = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KeyboardUtils.startDialogActivity(before, new DialogContainerFragment.DialogParameters(dialog.getDialogId()));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, shadowOf(before).getNextStartedActivity()).setup().get();
        idle();
        main.findViewById(R.id.button_add_attachment).performClick();
        idle();
        View sheet = attachmentsSheet(main).getView();
        // Tabs and pages must stay in step both ways: a page change selects its tab, and a tab
        // selection moves the pager.
        TabLayout tabs = sheet.findViewById(R.id.message_attachment_tablayout);
        ViewPager pager = sheet.findViewById(R.id.message_attachment_viewpager);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The order matters because the index checks below rely on it: 0 is My Vu, 1 is Gallery
        // and 2 is Livestream.
        assertEquals(Arrays.asList("My Vu", "Gallery", "Livestream"), titles);
        pager.setCurrentItem(2); // a swipe to the last page
        idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select(); // a tap on the Gallery tab
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aFinishedUploadIsPostedToTheTaggedDialogAndToANewOneWithTheTaggedUser() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("send me the photo");
        Robolectric.setupContentProvider(MediaPickAndShareTest.Store.class, MediaStore.AUTHORITY);
        Uri picked = Uri.parse("content://media/external/images/media/2");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 64x48 JPEG is compressed into memory and served as the picked URI's content, so
        // the worker reads image bytes that decode.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        MessageLinks links = new MessageLinks(); // what the share screen queues for the chats picked
        links.splitLinks(Collections.singletonList(picked.toString()));
        // The tag list holds a dialog id and a user id together: the dialog id targets the
        // existing chat, and the other user's id, added to the same list, targets a private dialog
        // with that user.
        links.setTags(new ArrayList<>(Collections.singletonList(dialog.getDialogId())));
        links.getTagIds().add(String.valueOf(other.getId()));
        SessionManager.getInstance().addSharingItem(links);

        assertEquals(ListenableWorker.Result.success(), upload());
        Seed.await(() -> SessionManager.getInstance().getSharingQueue().isEmpty()); // the upload ends in the background

        assertTrue(SessionManager.getInstance().getSharingQueue().isEmpty());
        String body = history(dialog).get(0).getBody();
        // The posted body must contain a /photo/ link; the id after it is captured with a pattern
        // of hex digits and dashes, as a UUID string has, and then looked up as a stored media
        // record.
        Matcher link = Pattern.compile("/photo/([-0-9a-f]+)").matcher(body);
        assertTrue(body, link.find());
        assertTrue(DDBManager.isMediaRecordInDynamoDB(link.group(1), 1));
        // The same body must also be the newest message in the dialog with the tagged user.
        assertEquals(body, history(dialogWith(other)).get(0).getBody());
    }

    @Test
    public void sentLinksLeaveTheQueueWhileAShareWaitingForItsUploadStays() throws Exception {
        QBChatDialog dialog = privateDialogFromOther("any news?");
        // This link points at a photo that is already stored, so the worker can post it straight
        // away.
        String link = String.format(NetworkConfig.PHOTO_SHARE_URL_BASE, myPhoto().getId());
        MessageLinks sent = new MessageLinks();
        sent.splitLinks(Collections.singletonList(link));
        sent.setTags(new ArrayList<>(Collections.singletonList(dialog.getDialogId())));
        MessageLinks waiting = new MessageLinks();
        waiting.splitLinks(Collections.singletonList("local://share/photo/" + UUID.randomUUID()));
        SessionManager.getInstance().addSharingItem(sent);
        SessionManager.getInstance().addSharingItem(waiting);

        // A second worker pass checks that the sent item is not posted again and that the waiting
        // share still stays.
        assertEquals(ListenableWorker.Result.success(), upload());
        assertEquals(ListenableWorker.Result.success(), upload());

        // The queue must now hold only the waiting share.
        assertEquals(Collections.singletonList(waiting), SessionManager.getInstance().getSharingQueue());
        // Counting the bodies that contain the link catches a duplicate post from the second pass.
        assertEquals(1, bodies(history(dialog)).stream().filter(b -> b.contains(link)).count());
    }

    // ---- helpers

    private static QBChatDialog dialogWith(QBUser user) throws Exception {
        // Returns the first of my private dialogs whose occupants include the given user; throwing
        // instead of returning null fails the test with that user's login in the message.
        for (QBChatDialog d : QBRestChatService.getChatDialogs(QBDialogType.PRIVATE, new QBRequestGetBuilder()).perform()) {
            if (d.getOccupants().contains(user.getId())) {
                return d;
            }
        }
        throw new AssertionError("no dialog with " + user.getLogin());
    }

    private static androidx.fragment.app.DialogFragment attachmentsSheet(MainActivity_ main) {
        // The sheet sits in some fragment's child manager rather than in the activity's own, so
        // every fragment in the tree is asked for a child tagged "attachments".
        for (Fragment f : allFragments(main.getSupportFragmentManager())) {
            Fragment sheet = f.getChildFragmentManager().findFragmentByTag("attachments");
            if (sheet != null) {
                return (androidx.fragment.app.DialogFragment) sheet;
            }
        }
        throw new AssertionError("no attachments sheet");
    }

    private static List<Fragment> allFragments(androidx.fragment.app.FragmentManager manager) {
        List<Fragment> out = new ArrayList<>();
        // Depth-first: each fragment is followed by every fragment beneath it, so the list covers
        // the whole tree.
        for (Fragment f : manager.getFragments()) {
            out.add(f);
            out.addAll(allFragments(f.getChildFragmentManager()));
        }
        return out;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A spec of 0 for each side is UNSPECIFIED with size 0; layout then gives a fixed 960x4000
        // box, tall enough for rows to bind holders, and the list is returned so calls can chain.
        list.measure(0, 0);
        list.layout(0, 0, 960, 4000);
        return list;
    }

    /** The shown attachments of the first message row that has any. */
    private static MessageAttachmentsView attachments(RecyclerView messages) {
        // The list is laid out first so its rows exist as children; a row counts only if its
        // attachments view is visible and has at least one child.
        laidOut(messages);
        for (int i = 0; i < messages.getChildCount(); i++) {
            MessageAttachmentsView view = messages.getChildAt(i).findViewById(R.id.attachments_view);
            if (view != null && view.getVisibility() == View.VISIBLE && view.getChildCount() > 0) {
                return view;
            }
        }
        return null;
    }

    /** A photo of mine already uploaded (its record in the DynamoDB stand-in). */
    private static DDBPhoto myPhoto() {
        DDBPhoto photo = new DDBPhoto();
        // A random id keeps tests from colliding, and the record belongs to the test user's
        // identityId; the assertion fails at once if the record is not created.
        photo.setId(UUID.randomUUID().toString());
        photo.setIdentityId(identityId);
        photo.setTitle("beach");
        photo.setType("1");
        photo.setDateCreated((double) System.currentTimeMillis());
        photo.setGroups(Collections.singletonList("public"));
        assertTrue(DDBManager.createMediaRecordInDDB(photo));
        return photo;
    }

    /** Runs the upload worker the app enqueues, as WorkManager would, on this thread. */
    private static ListenableWorker.Result upload() {
        // Builds the parameters from a random work id, empty input Data, no tags, attempt count 0
        // and a direct executor, leaving the remaining collaborators null; doWork is then called
        // directly instead of through startWork.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), androidx.work.Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new UploadMediaWorker(RuntimeEnvironment.getApplication(), params).doWork();
    }
}
