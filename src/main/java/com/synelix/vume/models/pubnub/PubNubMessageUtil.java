/*
 * Turns an activity-feed event into display pieces: background color, action text, subject title,
 * suffix, thumbnail URL or drawable, and follow or media flags. Each public method switches on the
 * event type string and reads the matching entry of the event's PubNubMetadata, for example the
 * like entry for "like" or the message for "message" and "mention". Message and mention events are
 * split further on the dialog type: public dialogs are treated as comments on media, while private
 * and group dialogs are treated as conversations. Unknown event types fall to neutral results such
 * as transparent, "", 0 or null.
 */
package com.synelix.vume.models.pubnub;

import android.text.TextUtils;

import com.synelix.vume.R;
import com.synelix.vume.utils.AppUtils;

public class PubNubMessageUtil {

    /**
     * Only "like" events and mentions in non-public dialogs get the primary color; every other
     * listed type, and any unknown one, is transparent.
     */
    public static int getBackgroundColor(PubNubActivityMessage activityMessage) {
        PubNubMessage message;
        switch (activityMessage.getEventType()) {
            case "like":
                return AppUtils.getColor(R.color.colorPrimary);
            case "mention":
                // Only non-public dialogs are highlighted; a missing message stays transparent,
                // matching the null-tolerant checks in the other methods.
                message = activityMessage.getMetadata().getMessage();
                return message != null && !PubNubMessage.MessageType.PUBLIC.equals(message.getDialogType()) ?
                        AppUtils.getColor(R.color.colorPrimary) : AppUtils.getColor(android.R.color.transparent);
            case "favorite":
            case "follow":
            case "share":
            case "post":
            case "message":
            default:
                return AppUtils.getColor(android.R.color.transparent);
        }
    }

    /**
     * Builds the action phrase by formatting the media type of the event's entry into a string
     * resource, for example the liked resource with the like media's type.
     */
    public static String getMessage(PubNubActivityMessage activityMessage) {
        // A null metadata, or an event type that matches no case, leaves the switch and returns
        // "".
        if (activityMessage.getMetadata() != null) {
            String mediaType;
            switch (activityMessage.getEventType()) {
                case "follow":
                    return AppUtils.getString(R.string.followed_you);
                case "like":
                    mediaType = activityMessage.getMetadata().getLike().getMedia().getMediaType();
                    return String.format(AppUtils.getString(R.string.liked), mediaType);
                case "favorite":
                    mediaType = activityMessage.getMetadata().getFavorite().getMedia().getMediaType();
                    return String.format(AppUtils.getString(R.string.add_to_favorite), mediaType);
                case "message":
                    return commentMessageText(activityMessage);
                case "share":
                // "share" and "sharing" both read getShare, which falls back from the share entry
                // to the sharing entry, so either payload key works.
                case "sharing":
                    mediaType = activityMessage.getMetadata().getShare().getMedia().getMediaType();
                    return String.format(AppUtils.getString(R.string.shared), mediaType);
                case "post":
                    mediaType = activityMessage.getMetadata().getPost().getMedia().getMediaType();
                    return String.format(AppUtils.getString(R.string.shared_vu), mediaType);
                case "mention":
                    return mentionMessageText(activityMessage);
            }
        }
        return "";
    }

    /**
     * Returns the title of the media the event refers to, while message and mention events defer
     * to messageTitle for the dialog-type split. Follow and unknown types return ""; every other
     * case needs non-null metadata and a non-null nested entry.
     */
    public static String getSubjectTitle(PubNubActivityMessage activityMessage) {
        switch (activityMessage.getEventType()) {
            case "follow":
                return "";
            case "like":
                return activityMessage.getMetadata().getLike().getMedia().getTitle();
            case "favorite":
                return activityMessage.getMetadata().getFavorite().getMedia().getTitle();
            case "message":
            case "mention":
                return messageTitle(activityMessage);
            case "share":
            case "sharing":
                return activityMessage.getMetadata().getShare().getMedia().getTitle();
            case "post":
                return activityMessage.getMetadata().getPost().getMedia().getTitle();
            default:
                return "";
        }
    }

    /**
     * Only favorite events return a suffix string resource; all other types return "".
     */
    public static String getSuffixText(PubNubActivityMessage activityMessage) {
        switch (activityMessage.getEventType()) {
            case "favorite":
                return AppUtils.getString(R.string.add_to_favorite_suffix);
            case "follow":
            case "like":
            case "message":
            case "share":
            case "sharing":
            case "post":
            case "mention":
            default:
                return "";
        }
    }

    /**
     * Returns a drawable resource id, where 0 means no drawable. A mention with any non-public
     * dialog type, including a missing one, gets the dialog icon. A public mention gets a media
     * thumbnail from getThumbnailUrl instead, so for mentions these two methods cover the cases
     * between them.
     */
    public static int getThumbnailId(PubNubActivityMessage activityMessage) {
        switch (activityMessage.getEventType()) {
            case "mention":
                PubNubMessage message = activityMessage.getMetadata().getMessage();
                return message != null && !PubNubMessage.MessageType.PUBLIC.equals(message.getDialogType()) ?
                        R.drawable.ic_dialog : 0;
            case "favorite":
            case "follow":
            case "like":
            case "message":
            case "share":
            case "sharing":
            case "post":
            default:
                return 0;
        }
    }

    /**
     * Message and mention events show the media thumbnail only for public dialogs; other dialogs,
     * or a missing message, return null.
     */
    public static String getThumbnailUrl(PubNubActivityMessage activityMessage) {
        switch (activityMessage.getEventType()) {
            case "mention":
            case "message":
                PubNubMessage message = activityMessage.getMetadata().getMessage();
                return message != null && PubNubMessage.MessageType.PUBLIC.equals(message.getDialogType()) ?
                        message.getMedia().getThumbnailUrl() : null;
            case "like":
                return activityMessage.getMetadata().getLike().getMedia().getThumbnailUrl();
            case "favorite":
                return activityMessage.getMetadata().getFavorite().getMedia().getThumbnailUrl();
            case "follow":
                return null;
            case "share":
                return activityMessage.getMetadata().getShare().getMedia().getThumbnailUrl();
            case "sharing":
                return activityMessage.getMetadata().getShare().getMedia().getThumbnailUrl();
            case "post":
                return activityMessage.getMetadata().getPost().getMedia().getThumbnailUrl();
            default:
                return null;
        }
    }

    /**
     * Returns three states: for follow events, whether the attached User is in the follow list, or
     * null when no User was set on the profile. Every other event type returns null, meaning the
     * question does not apply.
     */
    public static Boolean isFollow(PubNubActivityMessage activityMessage) {
        switch (activityMessage.getEventType()) {
            case "follow":
                return activityMessage.getProfile().getUser() != null ?
                        activityMessage.getProfile().getUser().isInFollowList() : null;

            case "favorite":
            case "like":
            case "message":
            case "share":
            case "sharing":
            case "post":
            case "mention":
            default:
                return null;
        }
    }

    /**
     * True when getDBMedia on the event's media is non-null, and false when it is null. Null means
     * the question does not apply: follow events, unknown types, and message or mention events
     * outside a public dialog.
     */
    public static Boolean isMediaContent(PubNubActivityMessage activityMessage) {
        switch (activityMessage.getEventType()) {
            case "message":
            case "mention":
                PubNubMessage message = activityMessage.getMetadata().getMessage();
                return message != null && PubNubMessage.MessageType.PUBLIC.equals(message.getDialogType()) ?
                        message.getMedia().getDBMedia() != null : null;
            case "like":
                return activityMessage.getMetadata().getLike().getMedia().getDBMedia() != null;
            case "favorite":
                return activityMessage.getMetadata().getFavorite().getMedia().getDBMedia() != null;
            case "follow":
                return null;
            case "share":
                return activityMessage.getMetadata().getShare().getMedia().getDBMedia() != null;
            case "sharing":
                return activityMessage.getMetadata().getShare().getMedia().getDBMedia() != null;
            case "post":
                return activityMessage.getMetadata().getPost().getMedia().getDBMedia() != null;
            default:
                return null;
        }
    }

    /**
     * A public dialog yields the commented_on phrase with the media type; private, group or
     * missing messages yield "", so getMessage gives text only for public comments.
     */
    private static String commentMessageText(PubNubActivityMessage message) {
        PubNubMessage pubMessage = message.getMetadata().getMessage();
        return pubMessage != null && PubNubMessage.MessageType.PUBLIC.equals(pubMessage.getDialogType()) ?
                String.format(AppUtils.getString(R.string.commented_on), pubMessage.getMedia().getMediaType()) : "";
    }

    private static String mentionMessageText(PubNubActivityMessage message) {
        PubNubMessage pubMessage = message.getMetadata().getMessage();
        // The empty check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(pubMessage.getDialogType())) {
            return "";
        }

        // Example: "public" formats the media type into mentioned_on, "private" or "group" gives
        // the mentioned_in phrase with no media type, and any other value gives "".
        switch (pubMessage.getDialogType()) {
            case PubNubMessage.MessageType.PUBLIC:
                return String.format(AppUtils.getString(R.string.mentioned_on), pubMessage.getMedia().getMediaType());
            case PubNubMessage.MessageType.PRIVATE:
            case PubNubMessage.MessageType.GROUP:
                return AppUtils.getString(R.string.mentioned_in);
            default:
                return "";
        }
    }

    /**
     * Used for both "message" and "mention" titles: a public dialog uses the media title, and
     * private and group dialogs use getDialogSubject, which falls back from the name to the type.
     * Any other or empty type gives "".
     */
    private static String messageTitle(PubNubActivityMessage message) {
        PubNubMessage pubMessage = message.getMetadata().getMessage();
        if (TextUtils.isEmpty(pubMessage.getDialogType())) {
            return "";
        }

        switch (pubMessage.getDialogType()) {
            case PubNubMessage.MessageType.PUBLIC:
                return pubMessage.getMedia().getTitle();
            case PubNubMessage.MessageType.PRIVATE:
            case PubNubMessage.MessageType.GROUP:
                return pubMessage.getDialogSubject();
        }
        return "";
    }
}
