/*
 * Runs a full-screen camera screen that starts, times and stops a video session, and takes photos
 * from the preview. A session is either sent live through rtmpPublisher to a stream URL or, when
 * privacy is 3 (record-only), written to a local file. The record button leads to
 * beginStreamSession and startStreamUi; the preview frame taken there becomes the thumbnail, whose
 * upload leads to createVideo and then onVideoReady. Session codes arrive through onStateChanged;
 * code 3 requests the chat dialog, whose result sets dialogId, schedules the live-user worker and
 * installs the chat fragments. sessionStartMs and sessionEndMs drive the on-screen timer, and the
 * chat listener and audio focus are held only between onResume and onPause.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.location.LocationObserver;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.callbacks.NoOpDialogMessageListener;
import com.synelix.vume.camera.CameraErrorHandler;
import com.synelix.vume.attachments.ChatMessageFragment;
import com.synelix.vume.attachments.DialogMessagesListFragment;
import com.synelix.vume.fragments.dialogs.StreamOfflineDialog;
import com.synelix.vume.listeners.ChatMessageListener;
import com.synelix.vume.listeners.ScreenView;
import com.synelix.vume.listeners.loading.LoadingView;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.media.management.PhotoManager;
import com.synelix.vume.media.management.VideoSession;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.ddb.tasks.callbacks.MediaDialogTaskCallback;
import com.synelix.vume.network.qb.MediaDialogTask;
import com.synelix.vume.network.s3.tasks.ResizedVideoThumbnailUploader;
import com.synelix.vume.permissions.PermissionDialogs;
import com.synelix.vume.repository.MediaRepository;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.storage.database.models.SQLPhoto;
import com.synelix.vume.stream.StreamHost;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.LocationProvider;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.synelix.vume.views.StreamView;
import com.synelix.vume.workers.LiveUsersWorker;
import com.synelix.vume.workers.UploadMediaWorker;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;

import logging.core.Logger;

import app.listener.CameraListener;
import app.video.core.listener.CameraListener2;
import streaming.camera.core.listeners.PictureListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Implements the camera, picture, session, chat, loading and dialog callback interfaces, so all of
 * those events are handled by this one activity against the shared streamSession and streamView.
 */
@SuppressLint("Registered")
public class LiveStreamActivity extends BaseActivity implements CameraListener2,
        CameraListener, PictureListener, ScreenView, VideoSession.VideoSessionListener,
        MediaDialogTaskCallback, ResizedVideoThumbnailUploader.ResultListener,
        StreamHost, StreamOfflineDialog.OfflineListener, LoadingView, ChatMessageListener {
    /**
     * Built once with this activity; onError posts every code it receives to this handler as an
     * empty message.
     */
    private final CameraErrorHandler messageHandler = new CameraErrorHandler(this);
    protected StreamView streamView;
    protected VideoSession streamSession;
    protected String shareDialogId;
    /**
     * Timestamps from SystemClock.elapsedRealtime(), where 0 means unset. A start that is set with
     * no end means the timer runs; both set means it is paused and the elapsed time is frozen at
     * end minus start.
     */
    long sessionStartMs = 0, sessionEndMs = 0;
    /**
     * Created in initViews from the view's camera info, so initViews must run before any start,
     * stop or mute call reaches it.
     */
    private app.camera.SessionManager rtmpPublisher;
    /**
     * Created lazily by startSessionTimer and nulled by pauseSessionTimer and resetTimers, so a
     * null handler means no tick is queued.
     */
    private Handler tickHandler;
    /**
     * Chat helper.
     */
    private MediaDialogTask dialogTask;
    /**
     * Stays null until onMediaDialogTaskFinished receives a dialog. Until then no message is
     * counted as unread, isSendEnabled returns false, and the live-user worker is not cancelled.
     */
    private String dialogId;
    /**
     * Set only through onChatVisibilityChanged; while true, incoming messages do not raise the
     * unread count.
     */
    private boolean chatVisible;
    /**
     * Set when installing the chat fragments threw IllegalStateException; onResume retries the
     * install while it is true.
     */
    private boolean needsDialogRetry;
    /**
     * Decides whether a screen tap hides the settings panel or shows the settings and dialog
     * controls instead.
     */
    private boolean recordingEnabled = true;
    /**
     * Holds a privacy value, not a session state. suspendSession overwrites the initial 2 before
     * onPreviewResumed can restore it, because both depend on sessionSuspended.
     */
    private int previousSessionState = 2;
    /**
     * True between the first suspendSession call and the next onPreviewResumed.
     */
    private boolean sessionSuspended = false;
    /**
     * Registered for the live-user count broadcast when a session begins, and unregistered
     * whenever the session ends, fails or errors.
     */
    private LiveStreamActivity.LiveUserCountReceiver liveUserCountReceiver = new LiveStreamActivity.LiveUserCountReceiver();
    /**
     * Raised by chatMessageListener; cleared when the chat is opened or the stream is stopped.
     */
    private int unreadCount = 0;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;
    /**
     * Sound ids stay 0 until onResume loads them, and playback is skipped while an id is 0.
     */
    private int startSoundId;
    private int endSoundId;
    /**
     * Listens to all incoming messages. If the message is directed at our current dialog,
     * the dialog is not active and we are not the sender of that message, the unread
     * indicator is shown.
     */
    private NoOpDialogMessageListener chatMessageListener = new NoOpDialogMessageListener() {
        @Override
        public void processMessage(String senderTag, QBChatMessage qbChatMessage,
                                   Integer dialogId) {
            // The message counts only when four conditions hold: it belongs to this stream's
            // dialog, the chat is hidden, the local user id is known, and someone else sent it.
            // Because equals() is called on the message's dialog id, a null dialogId never
            // matches.
            Integer qbUserId = SessionManager.getInstance().getQbIdAsInt();
            if (qbChatMessage.getDialogId().equals(
                    LiveStreamActivity.this.dialogId)
                    && !chatVisible
                    && qbUserId != null
                    && !qbUserId.equals(qbChatMessage.getSenderId())) {
                unreadCount++;
                updateUnreadBadge();
            }
        }
    };
    private final Runnable durationTicker = new Runnable() {

        @Override
        public void run() {
            // Each run reposts itself one second later, so the timer keeps ticking until
            // pauseSessionTimer or resetTimers removes the pending callback.
            updateSessionTimer();
            tickHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Sets up the DialogMessagesListFragment and ChatMessageFragment for the current dialogId.
     */
    private void setupDialogFragments() {
        // Both fragments are built for the same dialogId and placed in the containers that
        // getMessagesFragment and getMessagingBarFragment read back. A throw here is caught in
        // onMediaDialogTaskFinished.
        CognitoJWTParser.replaceFragment(getSupportFragmentManager(), DialogMessagesListFragment.newInstance(dialogId), R.id.dialog_messages_container,
                false);
        CognitoJWTParser.replaceFragment(getSupportFragmentManager(),
                ChatMessageFragment.newInstance(dialogId, null),
                R.id.dialog_messaging_bar_container, false);
        KeyboardUtils.adjustForKeyboard(getWindow());
        // Reached only when both fragments were installed, so a failed attempt leaves the retry
        // flag set.
        needsDialogRetry = false;
    }

    private int getElapsedSeconds() {
        // No timer has run, or resetTimers cleared it, so the duration is 0.
        if (sessionStartMs == 0) {
            return 0;
        }

        // Example: start 10000 ms, no end, and now 75500 ms gives 65500 / 1000 = 65 seconds,
        // because integer division drops the fraction. After a pause the stored end is used, so
        // the value stops growing.
        long sessionEnd = sessionEndMs != 0 ? sessionEndMs : SystemClock.elapsedRealtime();
        int durationSecs = (int) ((sessionEnd - sessionStartMs) / 1000);
        return durationSecs;
    }

    private boolean isSessionRunning() {
        return sessionStartMs != 0 && sessionEndMs == 0;
    }

    /**
     * Switches the session to record-only privacy, remembering the previous privacy once.
     */
    private void suspendSession() {
        // Only the first suspension saves the privacy. Repeated pause or stop callbacks would
        // otherwise overwrite the saved value with 3.
        if (!sessionSuspended) {
            sessionSuspended = true;
            previousSessionState = streamSession.getPrivacy();
        }

        streamSession.setPrivacy(3);
        streamView.resetSettingsPanel();
    }

    private void startStreamUi() {
        // Locks orientation for the whole session; endSessionUi releases it again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        streamSession.startSession();
        streamView.configureForMode(streamSession.getPrivacy());
        // beginStreamSession has already started the timer, so this frame arrives in
        // onThumbnailGenerated while the session is running and is saved as the video thumbnail,
        // not as a photo.
        streamView.getCameraPreview().takePicture((PictureListener) this);
        setSessionState(3);
    }

    /**
     * The session and the settings view always get the same state value.
     */
    private void setSessionState(int state) {
        streamSession.setState(state);
        streamView.setSettingsState(state);
    }

    private void endSessionUi() {
        // Schedules the upload before the state drops to 1 and before the timer and live-user
        // receiver are stopped.
        streamSession.scheduleUpload();
        setSessionState(1);
        streamView.showCameraOnlyLayout();
        pauseSessionTimer();
        unregisterLiveUserReceiver();
        // Once user ends the recording we release the orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    private void beginStreamSession() {
        Logger.debug("startVideoSession");
        // The start sound plays only when a sound pool exists and onResume has loaded the sound.
        if (getSoundPool() != null && startSoundId > 0) {
            getSoundPool().play(startSoundId, 1, 1, 0, 0, 1);
        }
        // if record only mode or user is online
        if (streamSession.getPrivacy() == 3 || CognitoJWTParser.isNetworkConnected()) {
            startSessionTimer();
            LiveStreamActivity.LiveUserCountReceiver receiver = liveUserCountReceiver;
            // The action string must match the one the live-user count is broadcast with.
            IntentFilter intentFilter = new IntentFilter("UPDATE_LIVE_USER_COUNT_ACTION");
            LocalBroadcastManager.getInstance(VuMeApplication.Companion.getAppContext()).registerReceiver(receiver, intentFilter);
            if (streamSession.getPrivacy() == 3) {
                startStreamUi();
                // Record-only mode writes to a local file named from the video id and never needs
                // the network.
                rtmpPublisher.startSession(FileUtils.getVideoPath(streamSession.getVideoId()));
            } else {
                // Pending media uploads are cancelled before the live stream opens its connection.
                UploadMediaWorker.cancelAll();
                startStreamUi();
                streamView.stopHelper();
                String videoId = streamSession.getVideoId();
                // A null or empty video id falls back to the fixed path "myStream" under the same
                // base URL.
                if (videoId != null && !videoId.isEmpty()) {
                    rtmpPublisher.startSessionAsync(NetworkConfig.VIDEO_STREAM_URL_BASE + videoId);
                } else {
                    rtmpPublisher.startSessionAsync(NetworkConfig.VIDEO_STREAM_URL_BASE + "myStream");
                }
            }
        } else {
            // Offline and not record-only: the dialog offers record-only mode, and
            // onOfflineClicked then calls this method again with privacy 3.
            showRecordOfflineDialog();
        }
    }

    private void unregisterLiveUserReceiver() {
        // Can run more than once per session, because endSessionUi, stopActiveVideoStreaming and
        // onError all call it.
        if (null != liveUserCountReceiver) {
            CognitoJWTParser.unregisterLocalReceiver(liveUserCountReceiver);
        }
        // The worker is scheduled only in onMediaDialogTaskFinished after a dialog id is known, so
        // the cancel is skipped while no dialog exists.
        if (!TextUtils.isEmpty(dialogId)) {
            WorkManager.getInstance(VuMeApplication.Companion.getAppContext()).cancelAllWorkByTag("LiveUsersWorker");
        }
    }

    @Override
    public void onSessionReset() {
        setSessionState(0);
    }

    @Override
    public void onScreenTapped() {
        // When recording is disabled, a tap brings the settings and dialog controls back instead
        // of hiding the panel.
        if (recordingEnabled) {
            streamView.hideSettingsPanel();
        } else {
            streamView.showSettingsActive();
            streamView.showDialogActive();
        }
    }

    @Override
    public void onShareClicked() {
        // Sharing needs an active session that already has a Video; otherwise the click does
        // nothing.
        if (streamSession.isActive()) {
            Video video = streamSession.getVideo();
            if (video != null) {
                KeyboardUtils.shareVideo(this, video);
            }
        }
    }

    @Override
    public void onChatClicked() {
        // Opening the chat clears the unread badge, whichever way the chat ends up being shown.
        unreadCount = 0;
        updateUnreadBadge();
        if (recordingEnabled) {
            streamView.hideSettingsPanel();
        }
        // If the chat is already visible, the dialog control is shown again and the exposure bar
        // is left alone.
        if (chatVisible) {
            streamView.showDialogActive();
            return;
        }
        streamView.hideDialogActive();
        streamView.hideExposureSeekBar();
    }

    @Override
    public void onDialogOpened() {
        // Does nothing until the messages fragment has been installed for a known dialog.
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.dialog_messages_container);
        DialogMessagesListFragment messagesFragment = fragment == null ? null : (DialogMessagesListFragment) fragment;
        if (messagesFragment != null) {
            messagesFragment.scrollToBottom();
        }
    }

    /** The stream's message bar sends into the stream's dialog once it is known. */
    @Override
    public boolean isSendEnabled() {
        return dialogId != null;
    }

    @Override
    public void onMessageSent(@NonNull QBChatMessage message) {
        // A sent message goes through the same update path, so the list shows it like an edited
        // one.
        onMessageUpdated(message);
    }

    @Override
    public void onMessageUpdated(@NonNull QBChatMessage message) {
        DialogMessagesListFragment messagesFragment = getMessagesFragment();
        if (messagesFragment != null) {
            messagesFragment.updateMessage(message);
        }
    }

    @Override
    public void editMessage(@NonNull QBChatMessage message) {
        // Skipped when no messaging bar is installed, for example before the dialog is known or
        // after code 4 removed it.
        ChatMessageFragment barFragment = getMessagingBarFragment();
        if (barFragment != null) {
            barFragment.editMessage(message);
        }
    }

    @Override
    public void cancelEditing() {
        // Editing is cancelled in both the list and the bar, each only if it is present.
        DialogMessagesListFragment messagesFragment = getMessagesFragment();
        if (messagesFragment != null) {
            messagesFragment.cancelEditing();
        }
        ChatMessageFragment barFragment = getMessagingBarFragment();
        if (barFragment != null) {
            barFragment.cancelEdit();
        }
    }

    @Nullable
    private DialogMessagesListFragment getMessagesFragment() {
        // Returns null when no fragment sits in the container.
        return (DialogMessagesListFragment) getSupportFragmentManager().findFragmentById(R.id.dialog_messages_container);
    }

    @Nullable
    private ChatMessageFragment getMessagingBarFragment() {
        return (ChatMessageFragment) getSupportFragmentManager().findFragmentById(R.id.dialog_messaging_bar_container);
    }

    @Override
    public void onPrivacyChangeStarted() {
        // The settings panel is changed only while a session is active.
        if (streamSession.isActive()) {
            streamView.setSettingsPanelState(false, true);
        }
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    public void requestMediaDialog() {
        // An earlier request still in flight is cancelled, so only the newest task reports to
        // onMediaDialogTaskFinished.
        if (null != dialogTask) {
            dialogTask.cancel(false);
        }
        // The dialog is looked up by the current video id, so the video id must be set before the
        // request.
        dialogTask = new MediaDialogTask(streamSession.getVideoId(), this);
        dialogTask.execute();
    }

    public void initViews() {
        // The view is wired first; the session listener, the zoom label ("x1.0") and the publisher
        // all depend on it.
        streamView.initialize(this, this);
        streamSession.setListener((VideoSession.VideoSessionListener) this);
        onZoomChanged(1.0f);
        // The publisher takes its camera data from the now initialised view.
        rtmpPublisher = new app.camera.SessionManager(this, streamView.getCameraInfo());
    }

    public void muteAudio() {
        // Called from the audio focus listener; with no active session the publisher is left
        // alone.
        if (streamSession.isActive()) {
            rtmpPublisher.setRecordingActive(false);
        }
    }

    public void unmuteAudio() {
        if (streamSession.isActive()) {
            rtmpPublisher.setRecordingActive(true);
        }
    }

    public void onPhotoSaveFailed() {
        // Re-enables the action button so the user can try another photo after the failure.
        streamView.enableActionButton();
        streamView.showUnsupported(getString(R.string.photo_saving_flow_error));
    }

    /**
     * Updates the timer display from the session timer.
     */
    void updateSessionTimer() {
        // Ticks that arrive while the session is inactive or the timer is paused change nothing,
        // so the last shown value stays.
        if (!streamSession.isActive()
                || (!isSessionRunning())) {
            // session is inactive, time is paused as well.
            return;
        }
        int seconds = getElapsedSeconds();
        streamView.setTimerValue(seconds);
        // The same seconds value goes to the view and into the session's duration.
        streamSession.setDuration(seconds);
    }

    /**
     * Starts the internal timer for the current recording session.
     */
    void startSessionTimer() {
        // A no-op while running, so calls from both beginStreamSession and state code 3 do not
        // restart the clock.
        if (isSessionRunning()) {
            return;
        }
        // timer is currently stopped
        sessionStartMs = SystemClock.elapsedRealtime();
        sessionEndMs = 0;
        if (tickHandler == null) {
            tickHandler = new Handler();
        } else {
            // Removes any pending tick so that only one ticker is ever queued on the handler.
            tickHandler.removeCallbacks(durationTicker);
        }
        tickHandler.postDelayed(durationTicker, 1000);
    }

    public void stopActiveVideoStreaming() {
        Logger.debug("stopActiveVideoStreaming");
        // The duration is written before the timer pauses; getElapsedSeconds gives the same value
        // either way.
        Media media = streamSession.getVideo();
        if (media != null) {
            updateVideoDuration(media.getId(), getElapsedSeconds());
        }
        pauseSessionTimer();
        // endSessionUi pauses the timer again, which is a no-op here, and then schedules the
        // upload and resets the layout.
        endSessionUi();

        if (dialogTask != null) {
            // A pending chat dialog lookup is abandoned, so no chat fragments appear after the
            // stream stopped.
            dialogTask.cancel(true);
        }
        rtmpPublisher.stopSession();
        unregisterLiveUserReceiver();

        unreadCount = 0;
        updateUnreadBadge();
    }

    public void stopStreamingWithSound() {
        // The view helper is stopped and the end sound played before the stream is torn down.
        streamView.stopHelper();
        if (getSoundPool() != null && endSoundId > 0) {
            getSoundPool().play(endSoundId, 1, 1, 0, 0, 1);
        }
        stopActiveVideoStreaming();
    }

    /**
     * Pauses the timer for active session.
     */
    void pauseSessionTimer() {
        // Does nothing unless the timer is running, so a second pause keeps the first end time.
        if (!(isSessionRunning())) {
            return;
        }
        // Freezes the elapsed time at this moment; unlike resetTimers, the start time is kept.
        sessionEndMs = SystemClock.elapsedRealtime();
        if (tickHandler != null) {
            tickHandler.removeCallbacks(durationTicker);
            tickHandler = null;
        }
    }

    void uploadThumbnail() {
        // Record-only sessions skip the upload, so onResizedThumbnailUploaded never calls
        // createVideo for them.
        if (streamSession.getPrivacy() != 3) {
            streamSession.uploadThumbnail((ResizedVideoThumbnailUploader.ResultListener) this);
        }
    }


    @Override
    public void onError(int state) {
        Logger.debug("onStreamSessionStateChanged %s", state);
        // A camera error code (CameraController's codes) goes to CameraErrorHandler, which shows
        // its dialog; session states arrive through onStateChanged instead.
        messageHandler.sendEmptyMessage(state);

        // State 3 is the state startStreamUi sets, so only a running session falls back to the
        // camera-only layout and stops its timer and live-user receiver.
        if (streamSession.getState() == 3) {
            // The layout change is posted to the main thread whatever thread reported the error,
            // and is skipped while the activity is finishing.
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    streamView.showCameraOnlyLayout();
                }
            });
            pauseSessionTimer();
            unregisterLiveUserReceiver();
        }
    }

    @Override
    public void onActivePrivacyChanged(int privacy) {
        // Privacy changes are ignored before a session starts or when the value is unchanged.
        if (!streamSession.isActive() ||
                privacy == streamSession.getPrivacy()) {
            // do not have to process privacy change before
            // beginning a session.
            return;
        }

        streamSession.setPrivacy(privacy);
        streamView.setSettingsPanelState(false, false);
        // An accepted change is published straight away, with both settings panel flags turned
        // off.
        streamSession.publish();
    }

    @Override
    protected void onDestroy() {
        // Timers and the dialog task are stopped first, then the publisher, the session and the
        // view are released.
        super.onDestroy();

        resetTimers();
        if (null != dialogTask) {
            dialogTask.cancel(true);
        }

        rtmpPublisher.onDestroy();
        // The session listener is cleared before reset() is called.
        streamSession.setListener(null);
        streamSession.reset();
        streamView.release();
        setLoadingView((LoadingView) null);
    }

    void resetTimers() {
        // Unlike pauseSessionTimer, both timestamps go back to 0, so getElapsedSeconds returns 0
        // and isSessionRunning returns false.
        if (tickHandler != null) {
            tickHandler.removeCallbacks(durationTicker);
            tickHandler = null;
        }
        sessionStartMs = 0;
        sessionEndMs = 0;
    }

    protected void handleSessionStateChanged(int code) {
        Logger.debug("handleSessionStateChanged code=%s", code);
        switch (code) {
            case 3:
                // Code 3 starts the timer, which is a no-op if beginStreamSession already started
                // it, and asks for the stream's chat dialog.
                streamView.startHelper();
                startSessionTimer();
                // get dialog for streaming
                requestMediaDialog();
                break;
            case 4: {
                DialogMessagesListFragment messagesFragment = (DialogMessagesListFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.dialog_messages_container);
                if (messagesFragment != null) {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // state has been saved.
                    getSupportFragmentManager().beginTransaction().remove(messagesFragment).commitAllowingStateLoss();
                }
                ChatMessageFragment messagingBarFragment = (ChatMessageFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.dialog_messaging_bar_container);
                if (messagingBarFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(messagingBarFragment).commitAllowingStateLoss();
                }
                streamView.startHelper();
                // The session is ended and an upload queued after both chat fragments are gone.
                streamSession.endSession();
                UploadMediaWorker.enqueue();
                break;
            }
            case 5:
                // The message depends on whether the device still has a network connection.
                String message = CognitoJWTParser.isNetworkConnected() ? getString(R.string.error_video_network) : getString(R.string.error_video_network_connection);
                failSession(message);
                break;
            case 6:
                showRecordOfflineDialog();
                break;
            case 7:
                streamView.showFormatWarning();
                break;
            case 8: {
                // Code 8 saves the video, starts the timer and stores the video in
                // MediaRepository.
                Video video = streamSession.saveVideo();
                startSessionTimer();
                MediaRepository.save(video);
                break;
            }
            case 9:
                streamView.startHelper();
                // Code 9 queues an upload only when photo upload over cellular is allowed.
                if (CognitoJWTParser.isPhotoUploadViaCellularAllowed()) {
                    UploadMediaWorker.enqueue();
                }
                break;
            default:
                // do nothing.
                break;
        }
    }

    @Override
    public void onSaved() {
        // same as stop recording for UI state.
        setSessionState(1);
    }

    @Override
    public void onVideoUpdateRequested() {
        // Unlike onActivePrivacyChanged, this publishes whenever a session is active, even if the
        // privacy is unchanged.
        if (streamSession.isActive()) {
            streamView.setSettingsPanelState(false, false);
            streamSession.publish();
        }
    }

    @Override
    public void onVideoError() {
        Logger.error("onVideoCreationFailed: ERROR");
        // video creation has failed.
        stopActiveVideoStreaming();
        showRecordOfflineDialog();
    }

    @Override
    public void onReturnToStream() {
        // The timer display is refreshed before the screen comes to the front.
        updateSessionTimer();
        Intent dialog = new Intent("intent.my.action");
        ComponentName componentName = new ComponentName(AppUtils.getPackageName(), StreamScreenActivity_.class.getName());
        dialog.setComponent(componentName);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target activity
        // forward instead of stacking a new one.
        dialog.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(dialog);
    }

    @Override
    public void onBackPressed() {
        // The confirmation dialog appears only while a session is active; otherwise back behaves
        // as normal.
        if (streamSession != null && streamSession.isActive()) {
            DialogHelper.showBackButtonDialog(this, (dialog, which) -> {
                // Checked again because the session may have ended while the dialog was open.
                if (streamSession.isActive()) {
                    // The publisher is stopped and its callback released before the upload is
                    // scheduled and the session ended.
                    rtmpPublisher.stopSession();
                    rtmpPublisher.releaseCallback();
                    streamSession.scheduleUpload();
                    streamSession.endSession();
                }
                finish();
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        streamView.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on and full-screen for the whole life of the activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // Keeps the location fresh for the media this screen makes.
        getLifecycle().addObserver(new LocationObserver());
        if (savedInstanceState == null) {
            // Location permission is requested only on first creation, not after a recreation.
            requestLocationPermissions(R.string.stream_screen_location_permissions);
        } else {
            // activity has been recreated, timers from saved state are invalid
            resetTimers();
        }
        setLoadingView(this);
        initScreen();
        streamView.initOrientation();
    }

    @Override
    public void onMediaDialogTaskFinished(QBChatDialog qbChatDialog) {
        // Cleared first, so stopActiveVideoStreaming and onDestroy do not cancel a task that has
        // already finished.
        dialogTask = null;

        // With no dialog, dialogId keeps its old value and no chat fragments are installed.
        if (qbChatDialog == null) {
            return;
        }

        dialogId = qbChatDialog.getDialogId();
        DialogStore.saveDialog(qbChatDialog);
        // Scheduled with the dialog id; unregisterLiveUserReceiver later cancels work by the
        // "LiveUsersWorker" tag.
        LiveUsersWorker.scheduleLiveUsers(dialogId, false);

        try {
            setupDialogFragments();
        } catch (IllegalStateException ise) {
            Logger.exception(ise);
            needsDialogRetry = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Free the Audio focus
        audioManager.abandonAudioFocus(audioFocusListener);
        audioFocusListener = null;
        audioManager = null;

        // While paused no messages are counted, because the listener added in onResume is removed
        // here.
        ChatMessageManager.getInstance().getHelper().removeListener(chatMessageListener);
        // The camera is paused with the session's active flag.
        streamView.pauseCamera(streamSession.isActive());
    }

    @Override
    public void onResizedThumbnailUploadError() {
        Logger.debug("onResizedThumbnailUploadError");
        // A failed thumbnail upload means createVideo is never called, so the stream is stopped
        // and an error is shown.
        stopActiveVideoStreaming();
        streamView.showMessageDialog(getString(R.string.error_stream_start));
    }

    @Override
    public void onResizedThumbnailUploaded() {
        // A successful upload leads to video creation, whose result arrives in onVideoReady.
        streamSession.createVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume and removed in onPause, so the two calls always pair.
        ChatMessageManager.getInstance().getHelper().addListener(null, chatMessageListener);

        streamView.resume();
        // If any permission is missing, an active stream is stopped before the camera error dialog
        // is shown.
        if (!CommonUtils.hasAllPermissions()) {
            if (streamSession.isActive()) {
                stopActiveVideoStreaming();
            }

            PermissionDialogs.showCameraErrorDialog(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // From Android M on, the user is asked for the draw-over-other-apps permission
            // whenever it is not granted.
            if (!Settings.canDrawOverlays(this)) {
                DialogHelper.showTwoButtonCancelableDialog(this, getString(R.string.permission_grant_button),
                        getString(R.string.permissions_draw_over_other_apps_request),
                        getString(android.R.string.yes),
                        getString(android.R.string.no),
                        PermissionDialogs::openOverlaySettings,
                        PermissionDialogs::dismissDialog,
                        PermissionDialogs::dismissDialog);
            }

        }

        // Retries the fragment install that failed in onMediaDialogTaskFinished.
        if (needsDialogRetry) {
            // recreate those fragments at this point,
            // since there is no Fragment now.
            setupDialogFragments();
        }
        initSoundPool();
        if (getSoundPool() != null) {
            // Loading the sounds sets non-zero ids, which is what allows the start and end sounds
            // to play.
            startSoundId = getSoundPool().load(this, R.raw.sound_stream_start, 1);
            endSoundId = getSoundPool().load(this, R.raw.sound_stream_end, 1);
        }

        audioManager = (AudioManager) VuMeApplication.Companion.getAppContext().getSystemService(AUDIO_SERVICE);
        audioFocusListener = new LiveStreamActivity.AudioFocusListener(this);
        // Focus changes reach AudioFocusListener, which mutes or unmutes the publisher.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onRecordClicked() {
        int sessionState = streamSession.getState();
        // State 0 opens the settings panel, states 1 and 3 start or stop the session, and any
        // other state ignores the click.
        switch (sessionState) {
            case 0:
                streamView.showSettingsPanel();
                streamView.toggleCameraState(streamSession.isActive());
                break;
            case 1:
            case 3:
                // An active session is stopped with sound; an inactive one begins a new session.
                if (streamSession.isActive()) {
                    // stop recording source, update view right away
                    streamView.showDialogActive();
                    stopStreamingWithSound();
                } else {
                    beginStreamSession();
                }
                break;
            default:
                // do nothing.
                break;
        }
    }

    /**
     * The photo button: a frame of the preview comes back through onThumbnailGenerated, which
     * saves it as a photo while no session timer runs.
     */
    @Override
    public void showHeader() {
        streamView.flashHeader();
        streamView.getCameraPreview().takePicture((PictureListener) this);
    }

    @Override
    public void showLoading() {
        // While loading, the view helper is stopped; hideLoading and showError start it again.
        streamView.stopHelper();
    }

    @Override
    public void hideLoading() {
        streamView.startHelper();
    }

    @Override
    public void showError() {
        streamView.startHelper();
        streamView.showMessageDialog(getString(R.string.error_general));
    }

    @Override
    public void onUnavailableFeatureClicked() {
        streamView.showUnsupported(getString(R.string.feature_will_come_soon));
    }

    @Override
    public void onCameraRollClicked() {
        // The camera roll opens only with storage permission; otherwise the permission dialog is
        // shown.
        if (CommonUtils.hasStoragePermissions()) {
            CameraRollActivity_.intentBuilder(this).start();
        } else {
            PermissionDialogs.showStoragePermissionDialog(this);
        }
    }

    @Override
    public void onZoomChanged(float newZoom) {
        // Values below 1 are clamped: 0.5 shows "x1.0". Locale.US keeps a dot as the separator, so
        // 2.36 shows "x2.4".
        if (newZoom < 1.0f) {
            newZoom = 1.0f;
        }
        // update UI
        streamView.setZoomText("x" + String.format(Locale.US, "%.1f", newZoom));
    }

    @Override
    public void onStateChanged(int code) {
        Logger.debug("onStreamSessionStateChanged %s", code);
        // Every session state code goes to handleSessionStateChanged.
        handleSessionStateChanged(code);
    }

    void savePhoto(Bitmap bitmap) {
        // The photo takes the session's current title and privacy, plus the last known location.
        String title = streamSession.getTitle(true);
        int privacy = streamSession.getPrivacy();
        Location location = LocationProvider.getInstance().getLastLocation();
        com.synelix.vume.network.ddb.models.Location mLocation = new com.synelix.vume.network.ddb.models.Location(location.getLatitude(), location.getLongitude());
        String photoId = PhotoManager.getInstance().compressAndSave(
                bitmap,
                "",
                title,
                privacy,
                UserStorage.getCurrentUsername(), mLocation);

        // A null id from compressAndSave means the photo was not saved, so the failure path runs
        // and re-enables the action button.
        if (photoId != null) {
            onPhotoSaved(photoId);
        } else {
            onPhotoSaveFailed();
        }
    }

    @Override
    public void onPrivacySelected(int requestedPrivacy) {
        // Do nothing when the session is active or the same privacy
        // is requested.
        if (streamSession.isActive()
                || requestedPrivacy == streamSession.getPrivacy()) {
            return;
        }
        streamSession.setPrivacy(requestedPrivacy);
    }

    public void onPhotoSaved(@NonNull String photoId) {
        Logger.debug("onPhotoSaved success");
        // The saved photo's metadata is read back by its id and stored in MediaRepository.
        MediaRepository.save(MediaMapper
                .photoFromSQL(SQLPhoto.getPhotoMetaDataWithId(photoId)));
        MessageLinks messageLinks = new MessageLinks();
        // The sharing item carries the photo id as its only label, the privacy as its position,
        // the title as its name and, when set, the share dialog id as its only tag.
        messageLinks.setLabels(new ArrayList<String>(Collections.singletonList(photoId)));
        messageLinks.setPosition(streamSession.getPrivacy());
        messageLinks.setName(streamSession.getTitle(true));
        if (null != shareDialogId) {
            messageLinks.setTags(new ArrayList<String>(Collections.singletonList(shareDialogId)));
        }
        SessionManager.getInstance().addSharingItem(messageLinks);
        // With a network, an upload is queued only if cellular upload is allowed and no session is
        // active; without one, only a notice is shown.
        if (CognitoJWTParser.isNetworkConnected()) {
            if (CognitoJWTParser.isPhotoUploadViaCellularAllowed() && !streamSession.isActive()) {
                UploadMediaWorker.enqueue();
            }
        } else {
            streamView.showUnsupported(getString(R.string.error_no_network));
        }
        streamView.enableActionButton();
    }

    /**
     * Forwards a camera event to the view.
     *
     * @param what  the event code.
     * @param extra the event coordinates.
     */
    @Override
    public void onPreviewStateChanged(int what, Point extra) {
        // The event code goes in what and the point's x and y in arg1 and arg2; extra must not be
        // null.
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = extra.x;
        msg.arg2 = extra.y;
        streamView.sendMessage(msg);
    }

    @Override
    public void onPictureTaken(Bitmap bitmap) {
        // if user is NOT recording video we try to dispatch event right away.
        if (!streamSession.isActive()) {
            savePhoto(bitmap);
        } else {
            streamView.getCameraPreview().takePicture((PictureListener) this);
        }
    }

    void saveThumbnail(Bitmap bitmap) {
        // The full-size frame is saved under the thumbnail path for the video id, then a scaled
        // copy under the second path, and then the upload runs.
        FileUtils.saveBitmapAsJpeg(bitmap, FileUtils.getVideoThumbnailPath(streamSession.getVideoId()));
        String path = FileUtils.getVideoThumbPath(streamSession.getVideoId());
        // low res thumbnail for better loading.
        bitmap = KeyboardUtils.scaleBitmap(bitmap, 854);
        FileUtils.saveBitmapAsJpeg(bitmap, path);
        uploadThumbnail();
    }

    @Override
    public void onChatVisibilityChanged(boolean chatIsVisible) {
        // Read by chatMessageListener and onChatClicked.
        this.chatVisible = chatIsVisible;
    }

    @Override
    public void onUpdated(boolean forceRecord) {
        // check if this session is active.
        if (streamSession.isActive()) {
            // When forceRecord is true, the timer mode switches and a success notice is shown;
            // otherwise the settings page is reset to the privacy and a failure notice is shown.
            if (forceRecord) {
                streamView.setTimerMode(streamSession.getPrivacy());
                streamView.showUnsupported(getString(R.string.stream_screen_updated_record_success));
            } else {
                streamView.setSettingsPage(streamSession.getPrivacy());
                streamView.showUnsupported(getString(R.string.error_video_update_failed));
            }
            // The photo-sharing flag is false in record-only mode (privacy 3).
            boolean photoSharingEnabled = streamSession.getPrivacy() != 3;
            streamView.setSettingsPanelState(photoSharingEnabled, true);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        streamSession.setTitle(title);
    }

    @Override
    public void onThumbnailGenerated(Bitmap bitmap) {
        Logger.debug("onThumbnailGenerated");
        // The timer runs only during a session, so this decides between a video thumbnail and a
        // standalone photo.
        if (isSessionRunning()) {
            // only generate thumbmail for full video playback.
            saveThumbnail(bitmap);
        } else {
            savePhoto(bitmap);
        }
    }

    @Override
    public void onEvent(int errorCode) {
        Logger.debug("onEncoderError %s", errorCode);
        String message;
        // Encoder codes 100 to 115 map to their own messages, with 105 and 106 sharing one; any
        // other code gets the general error.
        switch (errorCode) {
            case 100:
                message = AppUtils.getString(R.string.error_muxer_illegal_state);
                break;
            case 101:
                message = AppUtils.getString(R.string.error_audio_thread_corrupted);
                break;
            case 102:
                message = AppUtils.getString(R.string.error_audio_mimetype_exception);
                break;
            case 103:
                message = AppUtils.getString(R.string.error_no_audio_codec);
                break;
            case 104:
                message = AppUtils.getString(R.string.error_audio_codec_unavailable);
                break;
            case 105:
                message = AppUtils.getString(R.string.error_video_codec_unavailable);
                break;
            case 106:
                message = AppUtils.getString(R.string.error_video_codec_unavailable);
                break;
            case 107:
                message = AppUtils.getString(R.string.error_video_outputbuffer_empty);
                break;
            case 108:
                message = AppUtils.getString(R.string.error_video_format_notinit);
                break;
            case 109:
                message = AppUtils.getString(R.string.video_format_config_exception);
                break;
            case 110:
                message = AppUtils.getString(R.string.audio_format_config_exception);
                break;
            case 111:
                message = AppUtils.getString(R.string.audio_codec_exception);
                break;
            case 112:
                message = AppUtils.getString(R.string.video_codec_exception);
                break;
            case 113:
                message = AppUtils.getString(R.string.video_mimetype_exception);
                break;
            case 114:
                message = AppUtils.getString(R.string.muxer_storage_permission_denied);
                break;
            case 115:
                message = AppUtils.getString(R.string.muxer_creation_exception);
                break;
            default:
                message = AppUtils.getString(R.string.error_general);
                break;
        }
        // The message is logged as a "MediaError" event before the session fails.
        ErrorReporter.logEvent("MediaError", message);
        failSession(message);
    }

    @Override
    public void onVideoReady(Video video) {
        // persist the media...
        MediaRepository.save(video);

        if (streamSession.isActive()) {
            streamView.setSettingsPanelState(true, true);
            streamView.setTimerMode(streamSession.getPrivacy());
            // With a share dialog set, a message with the video's share link is sent into that
            // existing dialog.
            if (null != shareDialogId) {
                String message = getString(R.string.attachments_share_message, KeyboardUtils.getVideoShareLink(streamSession.getVideoId()));
                ChatMessageManager.getInstance().sendMessageToExistingDialog(shareDialogId, null, message);
            }
        }
    }

    @Override
    public void onPreviewPaused() {
        // Pausing the preview switches the session to record-only mode until onPreviewResumed.
        suspendSession();
    }

    /**
     * We go back to idle state when an error happened. Failed session will not
     * end or write anything to DDB.
     *
     * @param message the error message to display.
     */
    void failSession(String message) {
        // The publisher stops, the error is shown, and then the normal end-of-session UI steps run
        // before the session ends.
        rtmpPublisher.stopSession();
        streamView.startHelper();
        streamView.showMessageDialog(message);
        endSessionUi();
        streamSession.endSession();
    }

    @Override
    public void onPreviewStopped() {
        // Stopping the preview is treated the same as pausing it.
        suspendSession();
    }

    /**
     * The method updates duration of video in DDB.
     *
     * @param vid          ID of video to find.
     * @param durationSecs the recording duration in seconds.
     */
    void updateVideoDuration(@NonNull String vid, int durationSecs) {
        // A missing record leaves the duration unchanged.
        DDBVideo video = DDBManager.getDDBVideoRecordFromDDB(vid);
        if (video != null) {
            try {
                DDBManager.updateVideoWithDurationInDDB(video, (double) durationSecs);
            } catch (AmazonClientException ace) {
                // The exception is reported and not rethrown, so stopping the stream continues.
                ErrorReporter.recordException("Streaming", ace, null, null);
            }
        }
    }

    @Override
    public void onOfflineClicked(StreamOfflineDialog dialog) {
        // With privacy 3, beginStreamSession takes its first branch even without a network, so the
        // offline dialog does not open again.
        streamSession.setPrivacy(3);
        streamView.resetSettingsPanel();
        beginStreamSession();
    }

    @Override
    public void onRecordingEnabledChanged(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    @Override
    public void onPreviewResumed() {
        // Restores the privacy saved by the first suspendSession call and clears the flag, so a
        // second resume changes nothing.
        if (sessionSuspended) {
            sessionSuspended = false;
            streamView.onCameraModeChanged(previousSessionState);
            streamSession.setPrivacy(previousSessionState);
        }
    }

    /**
     * Holds the activity through a WeakReference, so the listener passed to AudioManager does not
     * keep a destroyed activity alive.
     */
    static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        WeakReference<LiveStreamActivity> activityRef;

        AudioFocusListener(LiveStreamActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Permanent and transient loss both mute, ducking only logs, and regaining focus
            // unmutes; muting and unmuting act only during an active session.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (activityRef.get() != null) {
                    activityRef.get().muteAudio();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (activityRef.get() != null) {
                    activityRef.get().muteAudio();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Logger.info("Lower volume");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (activityRef.get() != null) {
                    activityRef.get().unmuteAudio();
                }
                Logger.info("AUDIOFOCUS_GAIN");
            }
        }
    }

    private void showRecordOfflineDialog() {
        // An active session is stopped and its UI ended before the offline dialog is offered.
        if (streamSession.isActive()) {
            rtmpPublisher.stopSession();
            streamView.startHelper();
            endSessionUi();
        }

        // The dialog is skipped when canCommitFragments returns false, so a call at that point only
        // stops the session.
        if (canCommitFragments()
                ) {
            FragmentManager ft = getSupportFragmentManager();
            StreamOfflineDialog dialog = new StreamOfflineDialog();
            dialog.show(ft, "TAG_RECORD_OFFLINE_VIDEO");
        }
    }

    private class LiveUserCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Subtracts one from the reported count, and a missing extra defaults to 1 and so
            // shows 0. Example: an extra of 5 shows 4; a negative result is clamped to 0.
            int liveUserCount = intent.getIntExtra("LIVE_USER_COUNT_KEY", 1) - 1;
            streamView.setNowWatchingCount(liveUserCount < 0 ? 0 : liveUserCount);
        }

    }

    /**
     * Shows the unread message count on the chat icon.
     */
    private void updateUnreadBadge() {
        // Shows the current unreadCount, including 0 after a reset.
        streamView.setUnreadMessageCount(unreadCount);
    }
}
