/*
 * Sends activity notifications (comment, like, mention, favorite, follow) as PubNub messages, each
 * published on a channel named by the recipient's user UUID. Every notify method builds a
 * PubNubActivityMessage and passes it to the single private publish step. That step fires the
 * request asynchronously and only logs the outcome. Comment, like and favorite are skipped when
 * the signed-in identity owns the media or the media is local; mentions are checked per recipient
 * against the session user's UUID; follow messages go to every entry with no check. Several
 * methods store the resolved owner on the passed Media, so callers see that change.
 */
package com.synelix.vume.chat2;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.pubnub.PubNubActivityMessage;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.UserDetailsByIdsTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.ErrorReporter;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;

import timber.log.Timber;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

@Instrumented
public class ActivityPublisher {

  /**
   * When the media already carries an owner, the message goes out at once. Otherwise the owner is
   * looked up by identity id on a background thread and the message is sent from the lookup's
   * callback.
   */
  public static void notifyComment(final String text, @NonNull final Media media) {
    final String originatorUserUUID = SessionManager.getInstance().getIdentityId();

    //if same user don't generate notification
    // Also don't notify local only media
    if (TextUtils.equals(originatorUserUUID, media.getIdentityId()) || media.isLocal()) {
      return;
    }

    if (media.getOwner() != null) {
      //just send message
      PubNubActivityMessage activityMessage = PubNubActivityMessage.createCommentMedia(text, media);

      publish(media.getOwner().getUserUUID(), activityMessage);
    } else {
      //get owner then send message

      final UserDetailsByIdsTask task =
        new UserDetailsByIdsTask(Collections.singletonList(media.getIdentityId()),
          userMap -> {
            // An empty lookup result sends nothing, so the comment notification is dropped without
            // any report.
            if (!userMap.isEmpty()) {
              // The looked-up owner is stored on the shared Media, so a later comment notification
              // for the same object takes the direct path and skips the lookup.
              media.setOwner(userMap.get(media.getIdentityId()));

              PubNubActivityMessage activityMessage =
                PubNubActivityMessage.createCommentMedia(text, media);

              publish(media.getOwner().getUserUUID(), activityMessage);
            }
          }
        );

      // Runs the lookup on the shared AsyncTask thread pool, through the instrumentation wrapper,
      // instead of the default serial executor.
      AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Only the first map entry is used: the loop breaks after one publish or one skip, so a map with
   * several users yields at most one like message, and an empty map sends nothing.
   */
  public static void notifyLike(@NonNull Map<String, User> userMap, @NonNull Media media) {
    for (String id : userMap.keySet()) {
      final User owner = userMap.get(id);

      final String originatorUserUUID = SessionManager.getInstance().getIdentityId();

      //if same user or local media don't generate notification
      if (TextUtils.equals(originatorUserUUID, media.getIdentityId()) || media.isLocal()) {
        break;
      }

      // The media's owner is replaced with the map's user before the message is built.
      media.setOwner(owner);

      PubNubActivityMessage activityMessage = PubNubActivityMessage.createLikeMedia(media);

      publish(owner.getUserUUID(), activityMessage);
      break;
    }
  }

  public static void notifyMentions(@NonNull Collection<String> mentions,
    @NonNull String text,
    @NonNull Media media) {
    // Each mention string is both the value compared with the session user and the channel, so
    // duplicates in the collection produce duplicate messages.
    for (String mention : mentions) {
      // Mentions are user UUIDs, compared with the session user's UUID, and each mention string is
      // used as the channel.
      final String identityId = SessionManager.getInstance().getUser() != null ? SessionManager.getInstance().getUser().getUserUUID() : null;

      //if same user or local media don't generate notification
      if (TextUtils.equals(identityId, mention) || media.isLocal()) {
        // Because isLocal does not change inside the loop, local media skips every mention.
        continue;
      }

      final PubNubActivityMessage activityMessage =
        PubNubActivityMessage.createMentionMedia(text, media);

      publish(mention, activityMessage);
    }
  }

  /**
   * Like notifyLike, only the first map entry is considered. Unlike it, the owner is written to
   * the media before the self and local check, so the media is updated even when no message is
   * sent.
   */
  public static void notifyFavorite(@NonNull Map<String, User> userMap, @NonNull Media media) {
    for (String id : userMap.keySet()) {
      final User owner = userMap.get(id);

      media.setOwner(owner);

      final String channel = owner.getUserUUID();
      final String originatorUserUUID = SessionManager.getInstance().getIdentityId();

      //if same user don't generate notification
      if (TextUtils.equals(originatorUserUUID, media.getIdentityId()) || media.isLocal()) {
        break;
      }

      final PubNubActivityMessage activityMessage =
        PubNubActivityMessage.createFavoriteMedia(media);

      publish(channel, activityMessage);
      break;
    }
  }

  /**
   * Sends a follow message to every user in the map, with no check against the signed-in user.
   */
  public static void notifyFollow(@NonNull Map<String, User> followersMap) {
    for (String id : followersMap.keySet()) {
      final User user = followersMap.get(id);

      final PubNubActivityMessage message = PubNubActivityMessage.createFollowUser();

      publish(user.getUserUUID(), message);
    }
  }

  /**
   * Messages are dropped without error while the application has no PubNub client. shouldStore
   * keeps the message in channel history and usePOST sends it in the request body; the result only
   * reaches the log.
   */
  private static void publish(String channel, PubNubActivityMessage message) {
    PubNub pubNub = VuMeApplication.Companion.getInstance().getPubNub();

    if (pubNub == null) {
      return;
    }

    try {
      pubNub.publish()
        .message(message)
        .channel(channel)
        .shouldStore(true)
        .usePOST(true)
        .async(new PNCallback<PNPublishResult>() {
          @Override
          public void onResponse(PNPublishResult result, PNStatus status) {
            if (status.isError()) {
              Timber.d("error happened while publishing: %s", status.toString());
            } else {
              Timber.d("publish worked! timetoken: %s", result.getTimetoken());
            }
          }
        });
    } catch (Exception e) {
      // Exceptions thrown while building or queueing the request are reported rather than
      // rethrown, so callers never see publish failures.
      ErrorReporter.recordException("Pubnub", e, null, null);
    }
  }
}
