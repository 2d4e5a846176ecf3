/*
 * Turns an incoming link into a destination screen. onStart opens a Branch session on the intent's
 * data, and its callback passes the Branch object and link properties, or nulls after an error, to
 * handleDeepLink. That method picks a URI, sends signed-out users to login, and reads a type and
 * an id from the path. It then either opens a screen at once or starts an async task whose
 * callback, onDialogsRoomsTaskFinished or mediaCallback, picks the screen. onPause cancels a
 * pending media task and detaches its callback.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.synelix.vume.R;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.network.ddb.records.DDBUserResult;
import com.synelix.vume.network.ddb.tasks.DialogRoomTask;
import com.synelix.vume.network.ddb.tasks.UserDetailsByUUIDTask;
import com.synelix.vume.network.ddb.tasks.callbacks.DialogRoomTaskCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.MediaCallback;
import com.synelix.vume.network.ddb.tasks.media.QueryMediaTask;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.utils.KeyboardUtils;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import logging.core.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("Registered")
@Instrumented
public class DeepLinkActivity extends AppCompatActivity implements DialogRoomTaskCallback {

    // Branch error codes that are reported to the user as a missing connection
    private static final Set<Integer> noConnectionErrorCodes = new HashSet<Integer>() {{
        add(-111);
        add(-112);
        add(-113);
    }};
    /**
     * When mediaId is non-null, handleDeepLink queries the media, unless dialogRoomId is also set.
     */
    protected String mediaId;
    protected Integer mediaType;
    /**
     * When non-null, handleDeepLink loads this dialog room in preference to any media.
     */
    protected String dialogRoomId;
    /**
     * Kept so that onPause can cancel the query and drop its callback.
     */
    private QueryMediaTask mediaTask;
    private MediaCallback mediaCallback;

    /**
     * Finishing after opening home keeps this routing activity out of the back stack.
     */
    private void returnHome() {
        KeyboardUtils.openHome(this, false, false);
        finish();
    }

    /**
     * REORDER_TO_FRONT reuses an existing main screen, with the My Vu tab selected, instead of
     * stacking a new one.
     */
    private void openMyVuScreen() {
        MainActivity_.intentBuilder(this)
                     .flags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                     .setDefaultTabId(R.id.main_screen_radio_my_vu)
                     .start();
        KeyboardUtils.openMyVu(this);
        finish();
    }

    private void openUserProfile(String userId) {
        KeyboardUtils.openUserProfile(this, userId);
        finish();
    }

    /**
     * Receives the result of the DialogRoomTask started in handleDeepLink; a null room means
     * nothing could be loaded, so the user goes home.
     */
    @Override
    public void onDialogsRoomsTaskFinished(DialogRoom dialog) {
        if (dialog == null) {
            returnHome();
            return;
        }

        // The first dialog type opens the My Vu screen, every other type opens the chat
        if (dialog.getType().ordinal() != 0) {
            KeyboardUtils.openDialog(this, new DialogContainerFragment.DialogParameters(dialogRoomId));
            finish();
        } else {
            openMyVuScreen();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the next onStart pass the new link's data to Branch
        // and to handleDeepLink, not the data of the launching intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // Cancelling alone can still let a result arrive, so the callback is cleared too;
        // otherwise a late result could open media from a paused activity.
        if (mediaTask != null) {
            mediaTask.cancel(true);
            mediaTask.setCallback(null);
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Paired with activityStopped in onStop, which runs after super.onStop.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();

        Branch.getAutoInstance(this)
              .initSession((referringBuo, referringLinkProperties, referringError) -> {
                  // The session callback is asynchronous and can arrive after the activity is
                  // closing; opening screens then is skipped.
                  if (isFinishing() || isDestroyed()) {
                      return;
                  }

                  if (referringError == null) {
                      handleDeepLink(referringBuo, referringLinkProperties);
                      return;
                  }

                  Logger.error(referringError.getMessage());
                  if (noConnectionErrorCodes.contains(referringError.getErrorCode())) {
                      Toast.makeText(this, R.string.error_no_connection_message, Toast.LENGTH_SHORT)
                           .show();
                      returnHome();
                  } else {
                      // Other errors still route the link, with no Branch data, so handleDeepLink
                      // falls back to the intent's own URI.
                      handleDeepLink(null, null);
                  }
              }, this.getIntent()
                     .getData(), this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * Picks a destination from the Branch link first and otherwise from the intent's URI. Direct
     * screens finish at once, while dialog, media and profile lookups finish in their async
     * callbacks.
     */
    protected void handleDeepLink(@Nullable BranchUniversalObject referringBuo, @Nullable LinkProperties referringLinkProperties) {
        @Nullable Intent intent = this.getIntent();

        boolean isSignedIn = CognitoClientManager.getInstance()
                                                 .isSignedIn();
        Uri uri = null;

        // A Branch link is used only when both objects are present and the built URL is non-empty.
        if (referringBuo != null && referringLinkProperties != null) {
            String link = KeyboardUtils.buildUrl(referringBuo, referringLinkProperties);
            if (!TextUtils.isEmpty(link)) {
                uri = Uri.parse(link);
            }
        }

        // Signed-out users are sent to login, and the link is still forwarded so it can be handled
        // after sign-in.
        if (!isSignedIn) {
            KeyboardUtils.openLogin(this);
            if (uri == null && intent != null) {
                uri = intent.getData(); // Branch gave no link (offline): the opened link is kept
            }
            if (uri != null) {
                KeyboardUtils.openUri(this, uri);
            }
            finish();
            return;
        }

        // Without a Branch link, the intent's URI is used only for these two hosts; the host null
        // check comes first so that equals is not called on null.
        if (uri == null && intent != null && intent.getData() != null && intent.getData()
                                                                                .getHost() != null) {
            if (intent.getData()
                      .getHost()
                      .equals("share.app.example") ||
                intent.getData()
                      .getHost()
                      .equals("surfing.app.example")) {
                uri = intent.getData();
            }
        }

        if (uri != null) {

            String shareUrlData = uri.toString();

            // The check is on the whole URL string, so the host text anywhere in it routes to the
            // surfing screen with the full URL.
            if (shareUrlData.contains("surfing.app.example")) {
                Bundle bundle = new Bundle();
                bundle.putString("shareUrlData", shareUrlData);
                KeyboardUtils.openSurfing(this, shareUrlData);
                finish();
                return;
            }

            List<String> pathSegments = uri.getPathSegments();
            // Expects at least two path segments, type then id, e.g. /video/abc gives type "video"
            // and id "abc". A shorter path sends the user home.
            if (pathSegments.size() < 2) {
                returnHome();
                return;
            }
            // For a URI ending in /photo/abc, id is "abc" and type is "photo", which gives
            // mediaType 1.
            String id = pathSegments.get(1);

            String type = pathSegments.get(0);
            // Media type: 0 for a video, 1 for a photo
            switch (type) {
                case "video":
                    mediaType = 0;
                    break;
                case "photo":
                    mediaType = 1;
                    break;
                case "profile":
                    // An id containing ":" is opened directly as an identity id. Any other id is
                    // looked up by UUID, and the found user's identity id is opened, or home if no
                    // user is found.
                    if (id.contains(":")) {
                        KeyboardUtils.openUserProfile(this, id);
                        finish();
                    } else {
                        UserDetailsByUUIDTask task = new UserDetailsByUUIDTask(id) {
                            @Override
                            protected void onPostExecute(Object o) {
                                DDBUserResult result = (DDBUserResult) o;
                                // The lookup may finish after the activity has begun closing, so
                                // no screen is opened then.
                                if (!DeepLinkActivity.this.isFinishing()) {
                                    User user = result.getUser();
                                    if (user != null) {
                                        openUserProfile(user.getIdentityId());
                                    } else {
                                        returnHome();
                                    }
                                }
                            }
                        };
                        AsyncTaskInstrumentation.execute(task);
                    }
                    // Returning here keeps profile links out of the media handling below.
                    return;
                default:
                    // An unknown type still stores mediaId, but the null mediaType then sends the
                    // user home.
                    mediaType = null;
                    break;
            }

            mediaId = id;
        }

        // When neither id is set, neither branch below runs, so this block is the only exit on
        // that path.
        if (dialogRoomId == null && mediaId == null) {
            if (intent.getBooleanExtra("is_push_message", false)) {
                openMyVuScreen();
            } else {
                returnHome();
            }
        }

        if (dialogRoomId != null) {
            AsyncTaskInstrumentation.execute(new DialogRoomTask(dialogRoomId, this));
        } else if (mediaId != null) {
            // The value is copied into a local that the task is built from, which keeps the later
            // null check and the task on the same value.
            Integer mediaType = this.mediaType;
            if (mediaType == null) {
                returnHome();
                return;
            }

            // A null media result sends the user home; otherwise the media opens and this activity
            // finishes.
            mediaCallback = (media) -> {
                if (media == null) {
                    returnHome();
                    return;
                }

                KeyboardUtils.openMedia(this, media, null, true);
                finish();
            };

            // Stored in the field so that onPause can cancel this query.
            mediaTask = new QueryMediaTask(mediaId, mediaType, mediaCallback);
            AsyncTaskInstrumentation.execute(mediaTask);
        }
    }
}
