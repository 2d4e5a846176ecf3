/*
 * Opens one media item, taken from the intent or loaded by id. It binds the overlay views and
 * places a player or photo fragment in the media container. For remote media it also counts a
 * view, loads the likers through a loader and, for videos, fetches the chat dialog. The dialog
 * result feeds the chat panel, the menu, the live-viewer worker and a ChatController that
 * onDestroy tears down. Side panels replace each other in the communication container, and
 * onRefresh closes them. The callbacks share media, likedUsers and chatDialog, so each one checks
 * whether its data has arrived yet.
 */
package com.synelix.vume.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.quickblox.chat.model.QBChatDialog;
import com.synelix.vume.R;
import com.synelix.vume.callbacks.RefreshCallback;
import com.synelix.vume.callbacks.ToggleCallback;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat2.ChatController;
import com.synelix.vume.fragments.BasePhotoFragment;
import com.synelix.vume.fragments.InjectedPlayerFragment;
import com.synelix.vume.fragments.PhotoFragmentCallbacks;
import com.synelix.vume.fragments.PlayerFragment;
import com.synelix.vume.fragments.watch.BaseLikesFragment;
import com.synelix.vume.fragments.watch.BaseParticipantsFragment;
import com.synelix.vume.fragments.watch.CommunicationDialogFragment;
import com.synelix.vume.fragments.watch.EditMediaFragment;
import com.synelix.vume.listeners.MediaDeleteListener;
import com.synelix.vume.listeners.MediaUpdateListener;
import com.synelix.vume.listeners.NoOpChatCallbacks;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.tasks.LoadLikedUsersTask;
import com.synelix.vume.network.ddb.tasks.callbacks.MediaDialogTaskCallback;
import com.synelix.vume.network.qb.MediaDialogTask;
import com.synelix.vume.network.s3.manager.S3BucketManager;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.LikeView;
import com.synelix.vume.views.WatchCounterView;
import com.synelix.vume.views.WatchDescriptionView;
import com.synelix.vume.views.WatchScreenMenu;
import com.synelix.vume.views.WatchScreenUploadStatusView;
import com.synelix.vume.workers.LiveUsersWorker;
import com.synelix.vume.workers.UploadMediaWorker;

import java.io.File;
import java.util.List;

import timber.log.Timber;

/**
 * The watch screen: plays a video or shows a photo, with its title, owner, counts and menu, and a
 * side panel for the chat, the likers, the live viewers or the owner's edit form. The media comes
 * in the intent, or is loaded by id; opening it counts one view in DynamoDB.
 */
public class WatchActivity extends BaseActivity implements WatchScreenMenu.MenuActionListener,
        WatchDescriptionView.DescriptionListener, WatchScreenUploadStatusView.UploadCancelListener,
        RefreshCallback, ToggleCallback, MediaUpdateListener, MediaDeleteListener,
        PlayerFragment.PlayerErrorListener, MediaDialogTaskCallback, LoaderManager.LoaderCallbacks<List<User>> {

    /**
     * The loader id only has to be distinct among this activity's loaders; onMediaUpdated restarts
     * the loader by the same id.
     */
    private static final int LIKED_USERS_LOADER = 31;

    /**
     * Null until the intent supplies it or the lookup by fallbackId returns. Most handlers
     * dereference it, so they rely on showMedia having run.
     */
    Media media;
    String source;
    String fallbackId;
    /**
     * Passed to the lookup by id and used to pick the error wording, then overwritten from the
     * loaded media in showMedia.
     */
    int mediaType;
    /**
     * When set, replaces the media's own view total before binding.
     */
    Integer viewsCount;
    /**
     * Set before the counting request is sent, so a request that fails is not sent again for this
     * screen.
     */
    boolean viewsCounted;

    ViewSwitcher contentSwitcher;
    View mediaFrame;
    View playerFrame;
    WatchCounterView counterView;
    WatchScreenMenu screenMenu;
    WatchDescriptionView descriptionView;
    LinearLayout splitLayout;
    View leftPane;
    View rightPane;
    LikeView likeView;
    WatchScreenUploadStatusView uploadStatusView;

    /**
     * Receives the total returned by the counting request; it is observed only for remote media.
     */
    private final MutableLiveData<Integer> totalViews = new MutableLiveData<>();
    @Nullable
    private QBChatDialog chatDialog;
    @Nullable
    private ChatController messagesManager;
    @Nullable
    private List<User> likedUsers;
    /**
     * Starts true because the overlay is visible when the screen opens.
     */
    private boolean controlsShown = true;

    /**
     * Shows the media from the intent, or loads it by id first with the progress page showing.
     */
    void playOrLoadMedia() {
        // There are three cases: media present is shown at once; only an id shows the progress
        // page and loads; neither closes the screen.
        if (media != null) {
            showMedia();
        } else if (!TextUtils.isEmpty(fallbackId)) {
            // Child 1 of the switcher is the progress page, and showMedia switches back to child
            // 0.
            contentSwitcher.setDisplayedChild(1);
            loadInBackground();
        } else {
            finish();
        }
    }

    /**
     * Off the main thread: loads the media by id when there is none yet, else counts this view
     * once (a restored screen keeps the flag) and posts the new total.
     */
    void loadInBackground() {
        if (media == null) {
            Media found = null;
            try {
                found = DDBManager.getMediaRecordFromDDB(fallbackId, mediaType);
            } catch (Exception e) {
                Timber.e(e);
            }
            // Copied into a final local so the lambda can capture it. A failed lookup passes null,
            // which closes the screen with a message.
            final Media loaded = found;
            runOnUiThread(() -> onMediaLoaded(loaded));
        } else if (!viewsCounted && !media.isLocal()) {
            viewsCounted = true;
            try {
                // postValue is used because this branch can run off the main thread; the observer
                // applies the total on the main thread.
                totalViews.postValue(DDBManager.incrementViewsCount(media.getId(), media.getMediaType()));
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    private void onMediaLoaded(@Nullable Media loaded) {
        // The lookup can finish after the screen has started closing, and the result is then
        // dropped.
        if (!isAlive()) {
            return;
        }
        if (loaded == null) {
            // A mediaType of 1 picks the photo wording; any other value picks the video wording.
            Toast.makeText(this, getString(R.string.media_is_not_available,
                    getString(mediaType == 1 ? R.string.media_type_photo_lowercase : R.string.media_type_video_lowercase)), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        media = loaded;
        showMedia();
    }

    private void showMedia() {
        contentSwitcher.setDisplayedChild(0);
        mediaType = media.getMediaType();
        if (viewsCount != null) {
            media.setTotalViewsCount(viewsCount);
        }
        bindMedia();
        // After recreation the fragment manager already holds the media fragment, so a new one is
        // made only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.watch_screen_media_container) == null) {
            // Videos get the player, with offline set for local files and source passed as the
            // referral id; anything else is cast to Photo.
            Fragment fragment = media instanceof Video
                    ? InjectedPlayerFragment.builder().setVideo((Video) media).setOffline(media.isLocal()).setReferralId(source).build()
                    : BasePhotoFragment.newInstance((Photo) media);
            getSupportFragmentManager().beginTransaction().replace(R.id.watch_screen_media_container, fragment).commit();
        }
        // Everything in this block needs the server copy, so local media skips the view count, the
        // likers and the chat dialog.
        if (!media.isLocal()) {
            totalViews.observe(this, new TotalViewsObserver(this, totalViews));
            if (!viewsCounted) {
                loadInBackground();
            }
            // initLoader reuses an existing loader with this id, so a recreated screen keeps its
            // last result instead of starting a new load.
            LoaderManager.getInstance(this).initLoader(LIKED_USERS_LOADER, null, this);
            if (media instanceof Video) {
                // Only videos fetch a chat dialog. For photos chatDialog stays null, so the
                // participants action does nothing.
                new MediaDialogTask(media.getId(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void bindMedia() {
        // The live counter is shown only for live media.
        counterView.setVisibility(media.isLive() ? View.VISIBLE : View.GONE);
        counterView.bindMedia(media);
        screenMenu.setActionListener(this);
        screenMenu.bindMedia(media);
        descriptionView.setListener(this);
        descriptionView.bindMedia(media);
        likeView.setMedia(media);
        // Reapplies likers that have already loaded, for when bindMedia runs again after an edit.
        if (likedUsers != null) {
            screenMenu.setUsers(likedUsers);
            likeView.setLikedByUsers(likedUsers);
        }
        // The upload banner shows only for a local item while UploadMediaWorker is running;
        // onCancel handles its cancel action.
        if (media.isLocal() && UploadMediaWorker.isRunning()) {
            uploadStatusView.show(this);
        } else {
            uploadStatusView.hide();
        }
    }

    /**
     * Shows or hides the overlay (description, menu, like) and the player's own controls.
     */
    public void toggleControls() {
        controlsShown = !controlsShown;
        int visibility = controlsShown ? View.VISIBLE : View.GONE;
        descriptionView.setVisibility(visibility);
        screenMenu.setVisibility(visibility);
        likeView.setVisibility(visibility);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.watch_screen_media_container);
        // Only a fragment implementing PhotoFragmentCallbacks has its own controls switched; any
        // other fragment keeps its controls as they are.
        if (fragment instanceof PhotoFragmentCallbacks) {
            if (controlsShown) {
                ((PhotoFragmentCallbacks) fragment).showControls();
            } else {
                ((PhotoFragmentCallbacks) fragment).hideControls();
            }
        }
    }

    /**
     * Joins the media's public chat so its messages count; runs off the main thread.
     */
    protected void initMessagesManager(@NonNull ChatController chatController) {
        chatController.initChat(null);
    }

    @Override
    protected void onDestroy() {
        // Closes the chat connections opened in onMediaDialogTaskFinished so they do not outlive
        // the screen.
        if (messagesManager != null) {
            messagesManager.removeConnections();
            messagesManager = null;
        }
        super.onDestroy();
    }

    private void showCommunication(Fragment fragment) {
        // Each panel replaces the one before it in the container, so only one panel is shown at a
        // time.
        rightPane.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.communication_container, fragment).commit();
    }

    @Override
    public void onRefresh() {
        // Closes whichever panel is open and shows the left pane again, which also undoes a scaled
        // panel from onToggle.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.communication_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        rightPane.setVisibility(View.GONE);
        leftPane.setVisibility(View.VISIBLE);
    }

    @Override
    public void onToggle(boolean toggled) {
        // A scaled panel takes the whole screen.
        leftPane.setVisibility(toggled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onChatClick() {
        // If the dialog has not arrived yet, onMediaDialogTaskFinished hands it to this panel
        // later.
        CommunicationDialogFragment fragment = CommunicationDialogFragment.newInstance(media);
        showCommunication(fragment);
        if (chatDialog != null) {
            fragment.showChatDialog(chatDialog);
        }
    }

    @Override
    public void onLikeClick() {
        // likedUsers may still be null; onLoadFinished passes the list to an open likes panel once
        // it arrives.
        showCommunication(BaseLikesFragment.newInstance(media, likedUsers));
    }

    @Override
    public void onParticipantsClick() {
        // Without a dialog the click is ignored.
        if (chatDialog != null) {
            showCommunication(BaseParticipantsFragment.newInstance(chatDialog.getDialogId()));
        }
    }

    @Override
    public void onShareClick() {
        KeyboardUtils.shareVideo(this, media);
    }

    /**
     * Saves the media's file from its bucket into the app's downloads folder.
     */
    @Override
    public void onDownloadClick() {
        // Saves into the app-specific external downloads folder under the media's file name, so a
        // second download of the same item targets the same path.
        File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File file = new File(folder, media.getFileName());
        S3BucketManager.getImageFromS3(media.getFileBucketName(), media.getFileName(), file, new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the completed state is reported, and only while the screen is alive; the
                // toast shows the saved path.
                if (state == TransferState.COMPLETED && isAlive()) {
                    Toast.makeText(WatchActivity.this, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                Timber.e(ex);
                if (isAlive()) {
                    showMessage(R.string.generic_error);
                }
            }
        });
    }

    @Override
    public void onContentUpdated() {
        descriptionView.bindMedia(media);
    }

    @Override
    public void onInterceptTouch() {
        // A touch only brings hidden controls back; it never hides them.
        if (!controlsShown) {
            toggleControls();
        }
    }

    @Override
    public void onEditRequested() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.watch_screen_media_container);
        // Hides the photo's own controls for editing, but leaves controlsShown and the overlay
        // unchanged.
        if (fragment instanceof PhotoFragmentCallbacks) {
            ((PhotoFragmentCallbacks) fragment).hideControls();
        }
    }

    @Override
    public void onEditMedia(@NonNull Media media) {
        showCommunication(EditMediaFragment.newInstance(media));
    }

    @Override
    public void onCancel() {
        UploadMediaWorker.cancelAll();
        uploadStatusView.hide();
    }

    /** A like or unlike went through: new like count, and the likers again. */
    @Override
    public void onMediaUpdated(Media updated) {
        // Only the like count is copied from the update. Restarting the loader runs onCreateLoader
        // again, so the likers are fetched fresh.
        media.setTotalLikesCount(updated.getTotalLikesCount());
        screenMenu.bindMedia(media);
        LoaderManager.getInstance(this).restartLoader(LIKED_USERS_LOADER, null, this);
    }

    /** The edit form saved the media: its new title, description and privacy are shown. */
    @Override
    public void onMediaDeleted(Media updated) {
        // The shown object is kept, so any field not copied here, such as the counts, keeps its
        // current value.
        media.setTitle(updated.getTitle());
        media.setMediaDescription(updated.getMediaDescription());
        media.setPrivacy(updated.getPrivacyType());
        bindMedia();
    }

    @Override
    public void onStreamFailed(@NonNull PlayerFragment fragment, @NonNull Video video) {
        showMessage(R.string.error_video_stream_ended);
        finish();
    }

    @Override
    public void onMediaDialogTaskFinished(QBChatDialog dialog) {
        // The task can finish after the screen is gone, or with no dialog; both cases are ignored.
        if (dialog == null || !isAlive()) {
            return;
        }
        chatDialog = dialog;
        // The dialog id is stored on the media, in DialogStore and on the menu, which the chat
        // action then uses.
        media.setQbDialogId(dialog.getDialogId());
        DialogStore.saveDialog(dialog);
        screenMenu.setDialogId(dialog.getDialogId());
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.communication_container);
        if (fragment instanceof CommunicationDialogFragment) {
            ((CommunicationDialogFragment) fragment).showChatDialog(dialog);
        }
        if (media.isLive()) {
            // The live-viewer worker is scheduled only for live media.
            LiveUsersWorker.scheduleLiveUsers(dialog.getDialogId(), false);
        }
        String identityId = SessionManager.getInstance().getIdentityId();
        // A controller is made at most once per screen, and only when there is a signed-in
        // identity; onDestroy releases it.
        if (identityId != null && messagesManager == null) {
            messagesManager = new ChatController(identityId, new DialogRoom(dialog, null), null, new NoOpChatCallbacks(), null);
            initMessagesManager(messagesManager);
        }
    }

    @NonNull
    @Override
    public Loader<List<User>> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader reads media when it is created, so it may only start after media is set,
        // which showMedia ensures.
        return new LoadLikedUsersTask(media);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<User>> loader, List<User> users) {
        // A null result keeps the previous likers.
        if (users == null) {
            return;
        }
        likedUsers = users;
        screenMenu.setUsers(users);
        likeView.setLikedByUsers(users);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.communication_container);
        // An open likes panel is updated in place.
        if (fragment instanceof BaseLikesFragment) {
            ((BaseLikesFragment) fragment).setLikesUsers(users);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<User>> loader) {
    }
}
