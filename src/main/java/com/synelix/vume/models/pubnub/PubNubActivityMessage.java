/*
 * Models one activity-feed event (message, mention, like, favorite, follow, share or post) that is
 * either parsed with Gson from a PubNub live message or history entry, or built by the create*
 * factories from the signed-in user's session and a Media or DialogRoom. Parsed events are kept
 * only if validateMessage accepts them, and the PubNub timetoken is stored as the date. When a row
 * is tapped, openScreen stores a weak reference to its view holder and dispatches by event type:
 * public-dialog messages and media events open the watch screen, other dialog messages open the
 * chat, and follow events toggle following. The async tasks started along the way report back
 * through the media, follow and dialog-room callbacks implemented here, and those callbacks reuse
 * the stored holder reference, so openScreen must run first. Display texts are computed lazily
 * through PubNubMessageUtil and cached, and every non-transient instance field travels through
 * Parcel.
 */
package com.synelix.vume.models.pubnub;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.google.gson.annotations.SerializedName;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.adapters.holders.ActivityMessageViewHolder;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.binding.MessageBindable;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.DialogRoomTask;
import com.synelix.vume.network.ddb.tasks.callbacks.DialogRoomTaskCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.MediaCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;
import com.synelix.vume.network.ddb.tasks.follower.FollowUserAsyncTask;
import com.synelix.vume.network.ddb.tasks.follower.UnFollowUserAsyncTask;
import com.synelix.vume.network.ddb.tasks.media.QueryMediaTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.ActivityHost;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.GsonUtil;
import com.synelix.vume.utils.KeyboardUtils;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.quickblox.chat.model.QBDialogType;

import logging.core.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

@Instrumented
public class PubNubActivityMessage implements Parcelable, MediaCallback, FollowChangeCallback, DialogRoomTaskCallback {

    public static final String EXTRA_ACTIVITY_MESSAGE = "activity_message";
    // PubNub timetokens count 100-nanosecond units; dividing by this gives seconds
    private static final long TIME_TOKEN_DEVIDER = 10000000;
    @SerializedName("eventType")
    private String mEventType;
    @SerializedName("profile")
    private PubNubProfile mProfile;
    @SerializedName("metadata")
    private PubNubMetadata mMetadata;
    /**
     * Weak, so a pending task does not keep the view holder alive; set by openScreen and read by
     * the callbacks, where get() returns null once the holder is collected.
     */
    private transient WeakReference<MessageBindable> mOpenScreenContextProvider;
    /**
     * Non-null while a follow or unfollow request is in flight; followUser will not start a second
     * task of the same kind, and onFollowChangeSuccessful clears both.
     */
    private transient FollowUserAsyncTask mFollowUserAsyncTask;
    private transient UnFollowUserAsyncTask mUnFollowUserAsyncTask;
    /**
     * Lazily filled display texts; they are also parceled, so a restored copy does not recompute
     * them.
     */
    private String mMessageText;
    private String mSubjectTitle;
    private String mMessageSuffix;
    /**
     * Raw PubNub timetoken, boxed so the parcel can record its absence; getRealDate converts it to
     * seconds.
     */
    private Long mDate;

    /**
     * No-argument constructor used by the factories below and available to Gson.
     */
    protected PubNubActivityMessage() {
    }

    /**
     * Parses a live message, stamps it with the message timetoken and returns it only if
     * validateMessage accepts it; a null Gson result, a rejected message or any exception during
     * parsing yields null, with the exception logged.
     */
    @Nullable
    public static PubNubActivityMessage convert(PNMessageResult activityMessageResult) {
        try {
            PubNubActivityMessage activityMessage = GsonUtil.getGson().fromJson(activityMessageResult.getMessage(), PubNubActivityMessage.class);
            if (activityMessage != null) {
                activityMessage.setDate(activityMessageResult.getTimetoken());
                if (validateMessage(activityMessage)) {
                    return activityMessage;
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * Same steps as the live-message overload, but reads the history item's entry and timetoken,
     * so both sources pass the same validation.
     */
    @Nullable
    public static PubNubActivityMessage convert(PNHistoryItemResult pnHistoryItemResult) {
        try {
            PubNubActivityMessage activityMessage = GsonUtil.getGson().fromJson(pnHistoryItemResult.getEntry(), PubNubActivityMessage.class);
            if (activityMessage != null) {
                activityMessage.setDate(pnHistoryItemResult.getTimetoken());
                if (validateMessage(activityMessage)) {
                    return activityMessage;
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * Builds the shape shared by comment and media-mention events: a public dialog message
     * carrying the media, plus the current user's profile. The event type is left unset for the
     * caller to assign.
     */
    @NonNull
    private static PubNubActivityMessage createComment(@NonNull String dialogId, @NonNull Media media) {
        PubNubMedia pubNubMedia = createPubNubMedia(media);
        PubNubMessage pubNubMessage = new PubNubMessage()
                .setDialogId(dialogId)
                .setDialogType("public")
                .setMedia(pubNubMedia);
        PubNubMetadata pubNubMetadata = new PubNubMetadata()
                .setMessage(pubNubMessage);
        PubNubProfile pubNubProfile = createProfile();
        PubNubActivityMessage pubNubActivityMessage = new PubNubActivityMessage();
        pubNubActivityMessage.mMetadata = pubNubMetadata;
        pubNubActivityMessage.mProfile = pubNubProfile;
        return pubNubActivityMessage;
    }

    @NonNull
    public static PubNubActivityMessage createCommentMedia(@NonNull String dialogId, @NonNull Media media) {
        PubNubActivityMessage activityMessage = createComment(dialogId, media);
        activityMessage.mEventType = ActivityType.MESSAGE;
        return activityMessage;
    }

    /**
     * Puts the media in the favorite slot of the metadata; getPubnubMedia, getMediaId and
     * getMediaType read it back from that same slot for FAVORITE events.
     */
    @NonNull
    public static PubNubActivityMessage createFavoriteMedia(@NonNull Media media) {
        PubNubMedia pubNubMedia = createPubNubMedia(media);
        PubNubMediaMetadata pubNubMediaMetadata = new PubNubMediaMetadata()
                .setMedia(pubNubMedia);
        PubNubMetadata pubNubMetadata = new PubNubMetadata()
                .setFavorite(pubNubMediaMetadata);
        PubNubProfile pubNubProfile = createProfile();
        PubNubActivityMessage pubNubActivityMessage = new PubNubActivityMessage();
        pubNubActivityMessage.mMetadata = pubNubMetadata;
        pubNubActivityMessage.mProfile = pubNubProfile;
        pubNubActivityMessage.mEventType = ActivityType.FAVORITE;
        return pubNubActivityMessage;
    }

    /**
     * Follow events carry only the actor's profile and no metadata; openScreen routes them to
     * followUser rather than to the media getters.
     */
    @NonNull
    public static PubNubActivityMessage createFollowUser() {
        PubNubProfile pubNubProfile = createProfile();
        PubNubActivityMessage pubNubActivityMessage = new PubNubActivityMessage();
        pubNubActivityMessage.mProfile = pubNubProfile;
        pubNubActivityMessage.mEventType = ActivityType.FOLLOW;
        return pubNubActivityMessage;
    }

    /**
     * Puts the media in the like slot, which the getters read for LIKE events.
     */
    @NonNull
    public static PubNubActivityMessage createLikeMedia(@NonNull Media media) {
        PubNubMedia pubNubMedia = createPubNubMedia(media);
        PubNubMediaMetadata pubNubMediaMetadata = new PubNubMediaMetadata()
                .setMedia(pubNubMedia);
        PubNubMetadata pubNubMetadata = new PubNubMetadata()
                .setLike(pubNubMediaMetadata);
        PubNubProfile pubNubProfile = createProfile();
        PubNubActivityMessage pubNubActivityMessage = new PubNubActivityMessage();
        pubNubActivityMessage.mMetadata = pubNubMetadata;
        pubNubActivityMessage.mProfile = pubNubProfile;
        pubNubActivityMessage.mEventType = ActivityType.LIKE;
        return pubNubActivityMessage;
    }

    /**
     * Mention inside a chat: stores the dialog id, name and type, mapping a QuickBlox PRIVATE
     * dialog to private and every other type to group. No media is attached, and because the type
     * is never public, openScreen sends these events to the dialog screen.
     */
    @NonNull
    public static PubNubActivityMessage createMentionDialog(@NonNull DialogRoom dialogRoom) {
        PubNubMessage pubNubMessage = new PubNubMessage()
                .setDialogId(dialogRoom.getDialogId())
                .setDialogName(dialogRoom.getRoomName())
                .setDialogType(dialogRoom.getType() == QBDialogType.PRIVATE ? "private" : "group");

        PubNubMetadata pubNubMetadata = new PubNubMetadata()
                .setMessage(pubNubMessage);
        PubNubProfile pubNubProfile = createProfile();
        PubNubActivityMessage pubNubActivityMessage = new PubNubActivityMessage();
        pubNubActivityMessage.mMetadata = pubNubMetadata;
        pubNubActivityMessage.mProfile = pubNubProfile;
        pubNubActivityMessage.mEventType = ActivityType.MENTION;
        return pubNubActivityMessage;
    }

    /**
     * Same payload as a comment but tagged MENTION; its public dialog type makes openScreen open
     * the watch screen.
     */
    @NonNull
    public static PubNubActivityMessage createMentionMedia(@NonNull String dialogId, @NonNull Media media) {
        PubNubActivityMessage activityMessage = createComment(dialogId, media);
        activityMessage.mEventType = ActivityType.MENTION;
        return activityMessage;
    }

    /**
     * Returns null when the session has no user, which leaves the built instance without a
     * profile. The identity id is Base64-encoded without line wrapping before being sent.
     */
    private static PubNubProfile createProfile() {
        SessionManager sessionManager = SessionManager.getInstance();
        User user = sessionManager.getUser();
        if (user == null) {
            return null;
        }
        String encodedId = new String(Base64.encode(user.getIdentityId().getBytes(), Base64.NO_WRAP));
        return new PubNubProfile()
                .setId(encodedId)
                .setAvatarName(user.getAvatarName())
                .setUsername(user.getUsername())
                .setUserUUID(user.getUserUUID());
    }

    /**
     * Maps the numeric media type: 0 becomes video, 1 photo and -1 video_metadata, and any other
     * code leaves the type null. The owner's identity id is Base64-encoded, and
     * PubNubMedia.getThumbnailUrl decodes it again for photos.
     */
    private static PubNubMedia createPubNubMedia(@NonNull Media media) {
        PubNubMedia pubNubMedia = new PubNubMedia()
                .setId(media.getId());
        String pubnubMediaType = null;
        switch (media.getMediaType()) {
            case 0:
                pubnubMediaType = "video";
                break;
            case 1:
                pubnubMediaType = "photo";
                break;
            case -1:
                pubnubMediaType = "video_metadata";
                break;
        }
        return pubNubMedia.setMediaType(pubnubMediaType)
                .setTitle(media.getTitle())
                .setOwnerId(new String(Base64.encode(media.getIdentityId().getBytes(), Base64.NO_WRAP)));
    }

    /**
     * Accepts a message only if it has a profile with a non-empty id and an event type that is one
     * of the eight ActivityType values; for example, a payload with eventType comment is dropped.
     * Metadata is not checked here.
     */
    private static boolean validateMessage(@NonNull PubNubActivityMessage message) {
        if (message.getProfile() == null
                || TextUtils.isEmpty(message.getProfile().getId())
                || TextUtils.isEmpty(message.getEventType())) {
            return false;
        }
        switch (message.getEventType()) {
            case ActivityType.MESSAGE:
            case ActivityType.MENTION:
            case ActivityType.LIKE:
            case ActivityType.FAVORITE:
            case ActivityType.FOLLOW:
            case ActivityType.SHARING:
            case ActivityType.SHARE:
            case ActivityType.POST:
                return true;
            default:
                return false;
        }
    }

    /**
     * Unfollows the profile's user if it is already in the follow list, and follows it otherwise,
     * running the task on the thread pool. Nothing happens when the profile has no user object.
     */
    private void followUser() {
        if (mProfile != null && mProfile.getUser() != null) {
            if (mProfile.getUser().isInFollowList()) {
                if (mUnFollowUserAsyncTask == null) {
                    mUnFollowUserAsyncTask = new UnFollowUserAsyncTask(mProfile.getDecodedUserId(), this);
                    mUnFollowUserAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                if (mFollowUserAsyncTask == null) {
                    mFollowUserAsyncTask = new FollowUserAsyncTask(mProfile.getDecodedUserId(), this);
                    mFollowUserAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Picks the media from the metadata slot that matches the event type: the message slot for
     * message and mention (only in a public dialog), then like, post, favorite, or share for both
     * share types. Follow events and non-public messages yield null. The slot for the event type
     * is expected to be set.
     */
    @Nullable
    private PubNubMedia getPubnubMedia() {
        if (mMetadata != null) {
            switch (mEventType) {
                case ActivityType.MESSAGE:
                case ActivityType.MENTION:
                    PubNubMessage message = mMetadata.getMessage();
                    if ("public".equals(message.getDialogType())) {
                        return message.getMedia();
                    }
                    break;
                case ActivityType.LIKE:
                    return mMetadata.getLike().getMedia();
                case ActivityType.POST:
                    return mMetadata.getPost().getMedia();
                case ActivityType.FAVORITE:
                    return mMetadata.getFavorite().getMedia();
                case ActivityType.SHARING:
                case ActivityType.SHARE:
                    return mMetadata.getShare().getMedia();
            }
        }
        return null;
    }

    /**
     * Opens the chat at once if DialogStore already has the dialog; otherwise it fetches the
     * dialog with DialogRoomTask, and onDialogsRoomsTaskFinished opens it.
     */
    private void openDialogScreen(PubNubMessage pubNubMessage) {
        final String dialogId = pubNubMessage.getDialogId();
        DialogRoom dialog = DialogStore.getFirstDialogWrapper(dialogId);
        if (dialog == null) {
            new DialogRoomTask(dialogId, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            startMessageActivity(dialogId);
        }
    }

    /**
     * Uses the Media already attached to the PubNubMedia if there is one; otherwise it queries by
     * id and numeric type, and onMediaLoaded attaches the result, so a later tap on the same event
     * skips the query.
     */
    private void openWatchScreen() {
        PubNubMedia media = getPubnubMedia();
        if (media != null) {
            if (media.getDBMedia() == null) {
                new QueryMediaTask(media.getId(), media.getDDBMediaType(), this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                startWatchActivity(media.getDBMedia());
            }
        }
    }

    private void setDate(long timeToken) {
        this.mDate = timeToken;
    }

    /**
     * Does nothing if the holder was collected. The holder's context decides the route: a
     * ChatNavigator host is handed the fragment from CognitoJWTParser.newDialogHostFragment
     * through showFragment, and any other context goes through KeyboardUtils.startDialogActivity.
     */
    private void startMessageActivity(String dialogId) {
        final MessageBindable messageBindable = mOpenScreenContextProvider.get();
        if (messageBindable != null) {
            Context context = ((ActivityMessageViewHolder) messageBindable).itemView.getContext();
            if (context != null) {
                DialogContainerFragment.DialogParameters parameters = new DialogContainerFragment.DialogParameters(dialogId);
                if (context instanceof ActivityHost.ChatNavigator) {
                    ((ActivityHost.ChatNavigator) context).showFragment(CognitoJWTParser.newDialogHostFragment(parameters), false);
                } else {
                    KeyboardUtils.startDialogActivity(context, parameters);
                }
            }
        }
    }

    /**
     * Needs a live holder, a context and a profile; it calls onScreenClosed on the holder before
     * opening the media with the profile's decoded user id.
     */
    private void startWatchActivity(Media media) {
        final MessageBindable messageBindable = mOpenScreenContextProvider.get();
        if (messageBindable != null) {
            ActivityMessageViewHolder messageViewHolder = (ActivityMessageViewHolder) messageBindable;
            Context context = messageViewHolder.itemView.getContext();
            if (context != null && mProfile != null) {
                messageViewHolder.onScreenClosed();
                KeyboardUtils.openMedia(context, media, mProfile.getDecodedUserId(), false);
            }
        }
    }

    public Long getDate() {
        return mDate;
    }

    /**
     * Returns a dialog id only for message and mention events in a non-public dialog; public
     * dialogs and all other event types yield null, matching the routing in openScreen.
     */
    public String getDialogId() {
        switch (mEventType) {
            case ActivityType.MESSAGE:
            case ActivityType.MENTION:
                PubNubMessage message = mMetadata.getMessage();
                return "public".equals(message.getDialogType()) ? null : message.getDialogId();
        }
        return null;
    }

    public String getEventType() {
        return mEventType;
    }

    /**
     * Uses the same slot selection as getPubnubMedia and reads down to the media id.
     */
    public String getMediaId() {
        if (mMetadata != null) {
            switch (mEventType) {
                case ActivityType.MESSAGE:
                case ActivityType.MENTION:
                    PubNubMessage message = mMetadata.getMessage();
                    if ("public".equals(message.getDialogType())) {
                        return message.getMedia().getId();
                    }
                    break;
                case ActivityType.LIKE:
                    return mMetadata.getLike().getMedia().getId();
                case ActivityType.FAVORITE:
                    return mMetadata.getFavorite().getMedia().getId();
                case ActivityType.POST:
                    return mMetadata.getPost().getMedia().getId();
                case ActivityType.SHARING:
                case ActivityType.SHARE:
                    return mMetadata.getShare().getMedia().getId();
            }
        }
        return null;
    }

    /**
     * Uses the same slot selection again and returns the media's type string.
     */
    public String getMediaType() {
        if (mMetadata != null) {
            switch (mEventType) {
                case ActivityType.MESSAGE:
                case ActivityType.MENTION:
                    PubNubMessage message = mMetadata.getMessage();
                    if ("public".equals(message.getDialogType())) {
                        return message.getMedia().getMediaType();
                    }
                    break;
                case ActivityType.LIKE:
                    return mMetadata.getLike().getMedia().getMediaType();
                case ActivityType.FAVORITE:
                    return mMetadata.getFavorite().getMedia().getMediaType();
                case ActivityType.POST:
                    return mMetadata.getPost().getMedia().getMediaType();
                case ActivityType.SHARING:
                case ActivityType.SHARE:
                    return mMetadata.getShare().getMedia().getMediaType();
            }
        }
        return null;
    }

    /**
     * Computed once through PubNubMessageUtil and cached; because null means "not yet computed", a
     * null result is recomputed on every call.
     */
    public String getMessageSuffix() {
        if (mMessageSuffix == null) {
            mMessageSuffix = PubNubMessageUtil.getSuffixText(this);
        }
        return mMessageSuffix;
    }

    /**
     * Lazy and cached in the same way as getMessageSuffix.
     */
    public String getMessageText() {
        if (mMessageText == null) {
            mMessageText = PubNubMessageUtil.getMessage(this);
        }
        return mMessageText;
    }

    public PubNubMetadata getMetadata() {
        return mMetadata;
    }

    public PubNubProfile getProfile() {
        return mProfile;
    }

    /**
     * For example, a timetoken of 17000000000000000 divided by 10000000 gives 1700000000 seconds,
     * with integer division dropping the sub-second part. mDate must be set, because unboxing null
     * throws NullPointerException.
     */
    public Long getRealDate() {
        return mDate / TIME_TOKEN_DEVIDER;
    }

    /**
     * Lazy and cached in the same way as the other display texts.
     */
    public String getSubjectTitle() {
        if (mSubjectTitle == null) {
            mSubjectTitle = PubNubMessageUtil.getSubjectTitle(this);
        }
        return mSubjectTitle;
    }

    /**
     * Opens the chat for the fetched dialog; a null result opens nothing.
     */
    @Override
    public void onDialogsRoomsTaskFinished(DialogRoom dialogRoom) {
        if (dialogRoom != null) {
            startMessageActivity(dialogRoom.getDialogId());
        }
    }

    @Override
    public void onFollowChangeStarted(boolean isFollow) {

    }

    /**
     * Records the new follow state on the profile's user, clears both task fields so the next tap
     * can start a fresh request, and calls onScreenClosed on the holder if it is still alive.
     */
    @Override
    public void onFollowChangeSuccessful(String contactId, boolean isFollow) {
        if (mProfile != null && mProfile.getUser() != null) {
            mProfile.getUser().setIsInFollowList(isFollow);
        }
        mFollowUserAsyncTask = null;
        mUnFollowUserAsyncTask = null;
        final MessageBindable messageBindable = mOpenScreenContextProvider.get();
        if (messageBindable != null) {
            ActivityMessageViewHolder messageViewHolder = (ActivityMessageViewHolder) messageBindable;
            messageViewHolder.onScreenClosed();
        }
    }

    @Override
    public void onFollowChangeFailed(String contactId, boolean isFollow) {
    }

    /**
     * Attaches the result to the PubNubMedia, or clears it when the result is null, so the next
     * tap queries again. A loaded Media opens the watch screen; a null one shows a short toast
     * formatted from media_is_not_available with the media type string.
     */
    @Override
    public void onMediaLoaded(@Nullable Media media) {
        PubNubMedia pubNubMedia = getPubnubMedia();
        if (pubNubMedia != null) {
            pubNubMedia.setDBMedia(media);
            if (media != null) {
                startWatchActivity(media);
            } else {
                Toast.makeText(VuMeApplication.Companion.getContext(), String.format(AppUtils.getString(R.string.media_is_not_available), pubNubMedia.getMediaType()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * For message and mention events, a public dialog type selects the watch screen and any other
     * type selects the chat. Here and in the start methods the argument is cast to
     * ActivityMessageViewHolder, so other MessageBindable types fail the cast. Unknown event types
     * only close the holder's screen.
     */
    public void openScreen(@NonNull MessageBindable messageBindable) {
        this.mOpenScreenContextProvider = new WeakReference<>(messageBindable);
        switch (mEventType) {
            case ActivityType.MESSAGE:
            case ActivityType.MENTION:
                PubNubMessage message = mMetadata.getMessage();
                if ("public".equals(message.getDialogType())) {
                    openWatchScreen();
                } else {
                    openDialogScreen(message);
                }
                break;
            case ActivityType.LIKE:
            case ActivityType.FAVORITE:
            case ActivityType.POST:
            case ActivityType.SHARING:
            case ActivityType.SHARE:
                openWatchScreen();
                break;
            case ActivityType.FOLLOW:
                followUser();
                break;
            default:
                ((ActivityMessageViewHolder) messageBindable).onScreenClosed();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly. mDate is written as a presence flag,
     * 1 or 0, followed by the long only when the flag is 1, so a null date survives the round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mEventType);
        dest.writeParcelable(this.mProfile, flags);
        dest.writeParcelable(this.mMetadata, flags);
        dest.writeString(this.mMessageText);
        dest.writeString(this.mSubjectTitle);
        dest.writeString(this.mMessageSuffix);
        if (this.mDate != null) {
            dest.writeInt(1);
            dest.writeLong(this.mDate);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a 0 flag restores mDate as null.
     */
    protected PubNubActivityMessage(Parcel in) {
        this.mEventType = in.readString();
        this.mProfile = in.readParcelable(PubNubProfile.class.getClassLoader());
        this.mMetadata = in.readParcelable(PubNubMetadata.class.getClassLoader());
        this.mMessageText = in.readString();
        this.mSubjectTitle = in.readString();
        this.mMessageSuffix = in.readString();
        if (in.readInt() == 1) {
            this.mDate = in.readLong();
        } else {
            this.mDate = null;
        }
    }

    public static final Parcelable.Creator<PubNubActivityMessage> CREATOR = new Parcelable.Creator<PubNubActivityMessage>() {
        @Override
        public PubNubActivityMessage createFromParcel(Parcel source) {
            return new PubNubActivityMessage(source);
        }

        @Override
        public PubNubActivityMessage[] newArray(int size) {
            return new PubNubActivityMessage[size];
        }
    };

    /**
     * String constants that are the eventType values on the wire. Value is a source-retained
     * StringDef that lint uses to check parameters annotated with it. SHARING and SHARE are
     * handled identically throughout this class.
     */
    public static class ActivityType {

        @Retention(RetentionPolicy.SOURCE)
        @StringDef({MESSAGE, MENTION, LIKE, FAVORITE, FOLLOW, SHARING, SHARE, POST})
        @interface Value {}

        public static final String MESSAGE = "message";
        public static final String MENTION = "mention";
        public static final String LIKE = "like";
        public static final String FAVORITE = "favorite";
        public static final String FOLLOW = "follow";
        public static final String SHARING = "sharing";
        public static final String SHARE = "share";
        public static final String POST = "post";
    }

}
