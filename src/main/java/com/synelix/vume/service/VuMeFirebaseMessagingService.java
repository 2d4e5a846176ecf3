/*
 * Turns incoming push payloads, and PubNubActivityMessage objects passed in by other code, into
 * system notifications the user can tap. Both onMessageReceived and sendMessageNotification reduce
 * their input to the same fields and pass them to showNotification. showNotification updates the
 * launcher badge and the stored unread count, then builds an intent to GhostActivity_ carrying the
 * dialog id, media id and media type code, and posts it on one channel. onNewToken forwards
 * refreshed registration tokens to the application instance.
 */
package com.synelix.vume.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.activity.GhostActivity_;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.models.pubnub.PubNubActivityMessage;
import com.synelix.vume.utils.AppUtils;

import logging.core.Logger;

import java.util.Date;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class VuMeFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The shown text joins the message text and subject title with one space, and Java
     * concatenation turns a null part into the word null. The badge argument is the fixed string
     * "0", so each call sets the launcher badge and the stored unread count to zero.
     */
    public static void sendMessageNotification(Context context,
                                               PubNubActivityMessage message) {
        showNotification(context,
                message.getMessageText() + " " + message.getSubjectTitle(),
                message.getDialogId(),
                message.getMediaId(),
                toMediaTypeCode(message.getMediaType()),
                "0");
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Logger.debug("onMessageReceived: data=[%s] dataSize=[%s] from=[%s] to=[%s] msgId=[%s] " +
                        "msgType=[%s] notification=[%s] sentTime=[%s] ",
                remoteMessage.getData(),
                remoteMessage.getData().size(),
                remoteMessage.getFrom(),
                remoteMessage.getTo(),
                remoteMessage.getMessageId(),
                remoteMessage.getMessageType(),
                remoteMessage.getNotification(),
                remoteMessage.getSentTime());

        final Context context = getApplicationContext();

        // Only the data payload is read, and a key missing from the map yields null. A null badge
        // skips the badge update, and null ids go into the intent extras as they are.
        Map<String,String> data = remoteMessage.getData();

        showNotification(
                context,
                data.get("message"),
                data.get("dialog_id"),
                data.get("media_id"),
                toMediaTypeCode(data.get("media_type")),
                data.get("badge"));
    }


    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);

        VuMeApplication.Companion.getInstance().onRegistrationTokenRefreshed(token);
    }

    private static void showNotification(final Context context,
                                         final String message,
                                         final String dialog_id,
                                         final String media_id,
                                         final Integer media_type,
                                         final String badge
    ) {

        // Badge Number:
        if (badge != null) {
            // The badge must parse as a decimal int, and the same value then goes to the launcher
            // and to SessionManager. On any exception, for example "3a" or a number beyond int
            // range, the badge is removed and the error logged, and the notification is still
            // posted.
            try {
                final int pushBadge = Integer.parseInt(badge);
                ShortcutBadger.applyCount(context, pushBadge);
                SessionManager.getInstance().setUnreadMessagesCount(pushBadge);
            } catch (Exception e) {
                ShortcutBadger.removeCount(context);
                Logger.error(e);
            }
        }

        // Generates eventually the Pending Intent for opening Activity when user
        // taps on the Notification:
        final String nId = String.valueOf(new Date().getTime());
        // The last four digits of the current millisecond clock become the notification id, which
        // lies in 0..9999. A clock string ending in 0345 gives 345, because parsing drops the
        // leading zero.
        final int randomNotificationIdentifier =
                Integer.valueOf(nId.substring(nId.length() - 4));

        // NEW_TASK is required because the activity is started from a non-activity context, and
        // CLEAR_TOP drops activities above an existing instance.
        final Intent intentToFileComments = new Intent(context, GhostActivity_.class);
        intentToFileComments.putExtra("is_push_message", true);
        intentToFileComments.putExtra("id", dialog_id);
        intentToFileComments.putExtra("mediaId", media_id);
        intentToFileComments.putExtra("mediaType", media_type);
        intentToFileComments.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the notification id plus one, for example 346 for id 345. Different
        // ids therefore get separate PendingIntents, and FLAG_UPDATE_CURRENT replaces the extras
        // of a matching existing one.
        final PendingIntent pIntent = PendingIntent.getActivity(
                context,
                randomNotificationIdentifier  + 1,
                intentToFileComments,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Strings for Notification Channel:
        final String channelId =
                AppUtils.getString(R.string.vume_notifications_channel_id);
        final String channelName =
                AppUtils.getString(R.string.vume_notifications_channel_title);
        final String appName =
                AppUtils.getString(R.string.app_name);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentText(message)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setContentTitle(appName)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);


        // A manufacturer that matches the samsung string resource keeps the full launcher icon
        // with no accent colour. Every other device gets the dark primary colour and a small icon
        // chosen by API level.
        if(Build.MANUFACTURER.equals(AppUtils.getString(R.string.samsung))) {
            notificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(AppUtils.getString(R.string.app_name));
        } else {
            notificationBuilder.setColor(AppUtils.getColor(R.color.colorPrimaryDark));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round_small);
            } else {
                notificationBuilder
                        .setSmallIcon(R.mipmap.ic_launcher_small)
                        .setContentTitle(AppUtils.getString(R.string.app_name));
            }
        }

        final NotificationManager  notificationManager = (NotificationManager)
                VuMeApplication.Companion.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a manager nothing is posted, but the badge and unread count above have already
        // changed.
        if (notificationManager != null) {

            // Creates Notification Channel if necessary:
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist from API 26 on. Creating a channel whose id already exists does
                // not reset an importance the user has changed.
                final NotificationChannel nch = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(nch);
            }

            notificationManager.notify(
                    randomNotificationIdentifier,
                    notificationBuilder.build());
        }
    }

    /**
     * Maps the exact, case-sensitive strings video to 0 and photo to 1. Null and any other value,
     * such as Video, give null.
     */
    private static Integer toMediaTypeCode(final String mediaType) {
        if(mediaType == null) {
            return null;
        } else {
            switch(mediaType) {
                case "video":
                    return 0;
                case "photo":
                    return 1;
                default:
                    return null;
            }
        }
    }

}
