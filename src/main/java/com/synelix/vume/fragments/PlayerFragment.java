/*
 * Plays one video through an ExoMediaPlayer wrapper shown in a PlayerView, retries after errors
 * and logs playback stats. resolveContentUri must first set contentUri, and onResume then calls
 * initializePlayer. initializePlayer builds the request headers, loads the uri, seeks to the saved
 * resumePosition and asks for audio focus before starting. releasePlayer undoes all of that and
 * saves the position. The first two consecutive errors rebuild the player; the third shows a
 * message or notifies the activity. A delayed watchdog reloads a stream that still has no duration
 * or is still buffering. Player callbacks hop to the UI thread before touching views or fields.
 */
package com.synelix.vume.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.chat.MessageBuffer;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.player.ExoMediaPlayer;
import com.synelix.vume.repository.MediaRepository;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.LocationProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Video player Fragment.
 */
public class PlayerFragment extends BaseFragment implements Player.EventListener, AudioListener,
        AudioCapabilitiesReceiver.Listener, PhotoFragmentCallbacks{
    protected ProgressBar progressBar;
    protected PlayerView playerView;

    protected String referralId;
    protected Video video;
    /**
     * Null whenever no playback is set up; releasePlayer sets it back to null, and most methods
     * check for null before use.
     */
    private ExoMediaPlayer player;
    /**
     * Saved by releasePlayer and applied by initializePlayer through seekTo, so a rebuilt player
     * carries on where the old one stopped; it starts at 0, the stream start.
     */
    private long resumePosition;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;


    private String contentUri;
    public interface PlayerErrorListener {
        void onStreamFailed(@NonNull PlayerFragment fragment, @NonNull Video video);
    }

    /**
     * Set when a new player must be loaded (none exists yet, or an error occurred) and cleared
     * once initializePlayer has loaded one.
     */
    private boolean needsPrepare;
    /**
     * Counts errors since the last give-up; reaching 3 stops retrying and resets it to 0, so a
     * fourth error starts a new round of retries.
     */
    private int errorCount;
    /**
     * True from the first READY with playWhenReady until the next state change, which logs stats
     * and clears it again.
     */
    private boolean firstReady = false;

    public PlayerFragment() {
    }

    /**
     * All three values are in milliseconds and are divided by 1000.0 when logged, so a
     * readyPosition of 12500 is logged as 12.5 seconds.
     */
    private long playbackPosition;
    private long readyPosition;
    private long readyDuration;

    /**
     * Cancelling the pending watchdog and nulling handler also lets the next initializePlayer
     * schedule a fresh one, since it schedules only while handler is null.
     */
    private void releasePlayer() {
        if (handler != null) {
            handler.removeCallbacks(stallWatchdog);
            stallWatchdog = null;
            handler = null;
        }
        if (player != null) {
            // The position is read before release so the next initializePlayer can seek back to
            // it.
            resumePosition = player.getPosition();
            player.release(this);
            player = null;
        }
        // audioManager is non-null whenever audioFocusListener is, because initializePlayer
        // assigns both together.
        if (audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
            audioManager = null;
        }
    }

    private void startPlayback() {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(true);
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (player == null) {
            return;
        }
        // playWhenReady is read before releasePlayer nulls the player, so the rebuilt player,
        // seeked to resumePosition, keeps the same play or pause intent.
        boolean playWhenReady = player.isPlayWhenReady();
        releasePlayer();
        initializePlayer(playWhenReady, false);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the buffer here means the message count logged after the first READY covers
        // only this playback.
        MessageBuffer.getInstance().clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only here; onPause just pauses, so a pause and resume keeps the
        // same player and onResume only calls startPlayback.
        releasePlayer();
    }

    @Override
    public void onDestroyView() {
        MessageBuffer.getInstance().clear();
        super.onDestroyView();
    }
    
    @Override
    public void onPause() {
        super.onPause();

        if (player != null) {
            player.pause();
        }
    }

    /**
     * May arrive from the player off the UI thread; the work is posted to the UI thread and
     * skipped once the fragment is detached.
     */
    @Override
    public void onPlayerError(final ExoPlaybackException e) {
        final Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }

        activity.runOnUiThread(() -> {
            Map<String,Object> params = new HashMap<>();
            params.put("videoId",video.getId());
            params.put("contentUri",contentUri);
            ErrorReporter.recordException("MediaError",e,null,params);
            errorCount++;
            // Forces the next initializePlayer to build and load a new player instead of returning
            // early.
            needsPrepare = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            hideControls();
            boolean retry = true;
            // For example, errors 1 and 2 each release and rebuild the player, while error 3
            // releases it for good and then either notifies the activity or shows a message.
            if (errorCount >= 3) {
                retry = false;
                releasePlayer();
                errorCount = 0;

                // The activity is notified only when the cause is a 404 response or a
                // ParserException and the activity implements PlayerErrorListener; in every other
                // case a message is chosen below and shown as a toast.
                if ((e.getCause() instanceof HttpDataSource.InvalidResponseCodeException
                        && ((HttpDataSource.InvalidResponseCodeException) e.getCause()).responseCode == 404
                        || e.getCause() instanceof ParserException)
                        && activity instanceof PlayerErrorListener) {
                    ((PlayerErrorListener) activity).onStreamFailed(PlayerFragment.this, video);
                } else {


                    boolean isReady = video.isReady();
                    boolean isVod = video.isVod();
                    timber.log.Timber.d("getPlayerErrorMessage: %s cause= %s", ExoPlaybackException.class.getName(), e.getCause());
                    // The general message is kept when no branch below matches the cause.
                    String errorMessage = AppUtils.getString(R.string.error_general);

                    // The Object cast lets this instanceof compile, because ExoPlaybackException
                    // is not a subtype of UnsupportedDrmException.
                    if (((Object) e) instanceof UnsupportedDrmException) {
                        // Special case DRM failures.
                        UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) (Object) e;
                        errorMessage = AppUtils.getString(unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                                        ? R.string.error_drm_unsupported_scheme
                                        : R.string.error_drm_unknown);
                    } else if (e.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
                        // Special case for decoder initialization failures.
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) e.getCause();
                        // A null codecInfo means no decoder was chosen, so the message tells a
                        // decoder query failure, a missing secure decoder and a missing decoder
                        // for the mime type apart.
                        if (decoderInitializationException.codecInfo == null) {
                            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                                errorMessage = AppUtils.getString(R.string.error_querying_decoders);
                            } else if (decoderInitializationException.secureDecoderRequired) {
                                errorMessage = AppUtils.getStringFormatted(R.string.error_no_secure_decoder,
                                        decoderInitializationException.mimeType);
                            } else {
                                errorMessage = AppUtils.getStringFormatted(R.string.error_no_decoder,
                                        decoderInitializationException.mimeType);
                            }
                        } else {
                            errorMessage = AppUtils.getStringFormatted(R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                        }
                    } else if (e.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                        // A bad response code on a video marked both ready and VOD reads as still
                        // processing; any other video is reported as an ended stream.
                        if (isReady && isVod) {
                            errorMessage = AppUtils.getString(R.string.video_is_processing);
                        } else {
                            errorMessage = AppUtils.getString(R.string.error_video_stream_ended);
                        }
                    }else if (e.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                           // This check comes after InvalidResponseCodeException, which subclasses
                           // HttpDataSourceException in the same library, so only other HTTP
                           // failures get the network message.
                           errorMessage = AppUtils.getString(R.string.error_no_network);
                        }
                    ErrorReporter.logEvent("PlayerError",errorMessage);
                    Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

                }
            }
            // A retry rebuilds from resumePosition with playback on; because releasePlayer cleared
            // handler and reload is false, a fresh watchdog is also scheduled.
            if(retry){
                releasePlayer();
                initializePlayer(true, false);
            }
        });
    }



    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // State changes are also moved to the UI thread and ignored once the fragment is detached.
        final Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }

        activity.runOnUiThread(() -> {
            String stateString = "playWhenReady=" + playWhenReady
                    + ", playbackState=";
            // Runs on the first state change after the captured READY. For example, ready at 2000
            // ms of a 60000 ms video and now at 9000 ms logs a duration of 60.0, a ready position
            // of 2.0 and a playback position of 9.0.
            if (firstReady) {
                playbackPosition = player.getPosition();
                firstReady = false;
                MediaRepository.logPlaybackStats(video,referralId,readyDuration/1000.0,readyPosition/1000.0,playbackPosition/1000.0);
                MediaRepository.logMessageCount(video,MessageBuffer.getInstance().size().intValue());
                MessageBuffer.getInstance().clear();
            }

            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    stateString += "buffering";
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case Player.STATE_ENDED:
                    stateString += "ended";
                    // Rewinding to 0 and pausing at the end means that pressing play restarts the
                    // video.
                    player.seekTo(0);
                    player.pause();
                    break;
                case Player.STATE_IDLE:
                    stateString += "idle";
                    break;
                case Player.STATE_READY:
                    // The start point is captured only when playback is meant to run and no
                    // earlier capture is waiting to be logged.
                    if( !firstReady && playWhenReady) {
                        firstReady = true;
                        readyPosition = 0;
                        playbackPosition = 0;
                        readyDuration = 0;
                        readyPosition = player.getPosition();
                        readyDuration = player.getDuration();
                    }
                    timber.log.Timber.d("Current position =%s", player.getPosition());
                    stateString += "ready";
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // readyLogged is never reset in this class, so the playback start is logged
                    // once per fragment instance, even across player rebuilds.
                    if(!readyLogged){
                        MediaRepository.logPlaybackStarted(video,referralId);
                        readyLogged = true;
                    }
                    break;
                default:
                    stateString += "unknown";
                    break;
            }
            timber.log.Timber.d("onStateChanged: %s", stateString);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume creates the player, and a later resume restarts the existing one.
        if (player == null) {
            this.initializePlayer(true, false);
        } else {
            startPlayback();
        }

    }



    public void hideControls() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }
        playerView.hideController();
    }

    /**
     * Must run before initializePlayer, which loads contentUri as it stands; a null video or a
     * display type other than 0, 1 or 2 leaves the previous value.
     */
    public void resolveContentUri() {
        if (video != null) {
            switch (video.getMediaDisplayType()) {
                case 0:
                    contentUri = KeyboardUtils.getVideoStreamUrl(video.getId());
                    break;
                case 1:
                    contentUri = KeyboardUtils.getLiveStreamUrl(video.getId());
                    break;
                case 2:
                    contentUri = FileUtils.getVideoFileUrl(video.getId());
                    break;
                default:
                    break;
            }
        }else{
            timber.log.Timber.d("video is null");
        }
        timber.log.Timber.d("mContentUri %s",contentUri);
    }

    public void showControls() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // Controls shown through this method hide again after 5000 ms.
        playerView.setControllerShowTimeoutMs(5000);
        playerView.showController();
    }

    /**
     * reload is handed to the loader and, when true, skips scheduling another watchdog; the
     * watchdog itself calls with true.
     */
    private void initializePlayer(boolean playWhenReady,boolean reload) {
        if (getActivity() == null) {
            return;
        }

        // A missing player forces a full load; a VOD video that is not ready yet gets a short
        // notice, but loading still goes ahead.
        if (player == null) {
            if(!video.isReady()){
                if (video.isVod()) {
                    Toast.makeText(getContext(), R.string.video_is_processing, Toast.LENGTH_SHORT).show();
                }
            }
            needsPrepare = true;
        }

        // With an existing player and needsPrepare false nothing happens, so repeated calls don't
        // stack players.
        if (needsPrepare) {

            // The bearer header is added only when an id token exists; the caller id and location
            // headers are always added, and the country only when it is known.
            Map<String, String> headers = new HashMap<>();
            String idToken = CognitoClientManager.getInstance().getIdToken();
            if (!TextUtils.isEmpty(idToken))
                headers.put("Authorization", "Bearer " + idToken);
            headers.put("LOTUSIRIS-CALLER", SessionManager.getInstance().getIdentityId());
            Location location = LocationProvider.getInstance().getLocation();
            headers.put("LOTUSIRIS-LOCATION",location.getLatitude()+":"+location.getLongitude());
            String country = CommonUtils.getCountryCode();
            if(!TextUtils.isEmpty(country)){
                headers.put("LOTUSIRIS-COUNTRY", country);
            }
            player = new ExoMediaPlayer();
            // At most one watchdog is pending: one is scheduled only while handler is null, and
            // releasePlayer removes it.
            if(!reload && handler ==null) {
                handler = new Handler();
                stallWatchdog = new StallWatchdog(PlayerFragment.this);
                handler.postDelayed(stallWatchdog,8000);
            }
            player.load( contentUri,headers,this,reload);
            // The saved resumePosition is applied right after loading, so a rebuild from an error
            // or a stall resumes at the old position.
            player.getPlayer().seekTo(resumePosition);
            playerView.setPlayer(player.getPlayer());
            playerView.setControllerAutoShow(false);

            audioManager = (AudioManager)VuMeApplication.Companion.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            audioFocusListener = new AudioFocusListener(this);
// Request audio focus for playback
            int result = audioManager.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            // If focus is not granted, setPlayWhenReady is skipped and playback is not started
            // here.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                player.setPlayWhenReady(playWhenReady);
            }
            needsPrepare = false;
        }
    }
    private StallWatchdog stallWatchdog;
    private Handler handler;
    // Reloads the stream if it still has no duration or is still buffering after the delay.
    private static class StallWatchdog implements Runnable{
        /**
         * Weak reference so a callback still pending after 8000 ms does not keep a destroyed
         * fragment alive; run checks get() and isAdded() first.
         */
        WeakReference<PlayerFragment>  playerRef;
        StallWatchdog(PlayerFragment player){
            playerRef = new WeakReference<>(player);
        }
        @Override
        public void run() {
            PlayerFragment playerFragment = playerRef.get();
            if(playerFragment !=null && playerFragment.isAdded() ){
                if(playerFragment.player !=null) {
                    // Counts as stalled when the duration is 0 or less, or when the progress bar
                    // is still visible from buffering; either case rebuilds with reload true.
                    if (playerFragment.player.getDuration() <= 0 || ( playerFragment.progressBar != null && playerFragment.progressBar.getVisibility() == View.VISIBLE)) {
                        playerFragment.releasePlayer();
                        playerFragment.initializePlayer(true, true);
                    }
                }
            }
        }
    }
    private boolean readyLogged;

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener{
        /**
         * Held weakly so the listener registered with AudioManager does not keep the fragment
         * alive.
         */
        WeakReference<PlayerFragment> playerRef;
        AudioFocusListener(PlayerFragment player){
            playerRef = new WeakReference<>(player);
        }
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Permanent and transient loss both pause, a duck request only logs and keeps the
            // volume, and regained focus resumes through startPlayback, which does nothing without
            // a player.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Permanent loss of audio focus
                // Pause playback immediately
                if(playerRef.get() !=null){
                    playerRef.get().pause();
                }
            }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Pause playback
                if(playerRef.get() !=null){
                    playerRef.get().pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Lower the volume, keep playing
                timber.log.Timber.d("Lower volume");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Audio focus granted again, resume playback
                if(playerRef.get() !=null){
                    playerRef.get().startPlayback();
                }

                timber.log.Timber.d("AUDIOFOCUS_GAIN");
            }
        }
    }

    /**
     * Pauses without releasing the player, so startPlayback can resume it when focus returns.
     */
    private void pause(){
        if(player!=null) {
            player.pause();
        }
    }

}
