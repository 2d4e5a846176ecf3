/*
 * Posts links to uploaded media into chat rooms, driven by the share requests held in
 * SessionManager's sharing queue. shareMedia runs when one photo or video is ready and handles the
 * queue entries whose labels hold its id. sharePending flushes the plain URLs waiting in each
 * entry. Both hand an entry to sendToRoom, which posts to every room named in the entry's tags and
 * to one new room made from its tagged user ids. sendToDialog then resolves each room, signs in to
 * chat when needed and sends one message per link. An entry leaves the queue once it holds no
 * labels, URLs or text parts.
 */
package com.synelix.vume.media.management;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat3.ChatMessageManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.auth.InitQuickBloxTask;
import com.synelix.vume.network.qb.CreateDialogRoomTask;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.KeyboardUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.exception.QBResponseException;

import java.util.ArrayList;

import logging.core.Logger;

import org.jivesoftware.smack.SmackException;

/**
 * Used as a singleton through getInstance, but the constructor is public, so callers can also
 * build separate instances; these hold no fields of their own.
 */
@Instrumented
public class MediaShareManager {

    /**
     * The JVM builds the instance on the first call, when SingletonHolder is initialized, and
     * class initialization runs once even when calls happen concurrently.
     */
    public static MediaShareManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public MediaShareManager() {

    }

    /**
     * state selects the link and media type: 1 builds a photo URL with a Photo, 0 a video URL with
     * a Video, and -1 a video URL with no media object, so no Media goes with it. Each matching
     * entry yields at most one message and at most one media item, which keeps the two lists
     * aligned for sendToDialog. VideoUploadManager calls this with 0 once a video's record is
     * created.
     */
    void shareMedia(String id, int state) {
        String shareMessage;
        ArrayList<MessageLinks> sharingQueueExtra = SessionManager.getInstance().getSharingQueue();
        int removed = 0;
        for(int i = 0; i <sharingQueueExtra.size(); i++) {
            // Each entry sends only its own links to its own chats.
            ArrayList<String> messages = new ArrayList<>();
            ArrayList<Media> media = new ArrayList<>();
            MessageLinks messageLinks = sharingQueueExtra.get(i);
            // Entries that are not waiting for this id still reach the drop check below with empty
            // lists, so a leftover entry with nothing pending is removed here as well.
            if (messageLinks.getLabels().contains(id)) {
                shareMessage = null;
                if (state == 1) {
                    shareMessage = String.format(NetworkConfig.PHOTO_SHARE_URL_BASE, id);
                }
                if (state == 0) {
                    shareMessage = String.format(NetworkConfig.VIDEO_SHARE_URL_BASE, id);
                }
                if (state == -1) {
                    shareMessage = String.format(NetworkConfig.VIDEO_SHARE_URL_BASE, id);
                }
                messages.add(shareMessage);
                if (state == 1) {
                    Photo photo = new Photo();
                    photo.setId(id);
                    media.add(photo);
                }
                if (state == 0) {
                    Video video = new Video();
                    video.setId(id);
                    media.add(video);
                }
                messageLinks.getLabels().remove(id);
                // The updated entry is written back by its index, i less the entries this loop
                // removed before it; it assumes no other writer moves queue positions meanwhile.
                SessionManager.getInstance().setSharingItem(i - removed, messageLinks);
            }
            if (messages.size() > 0) {
                sendToRoom(messageLinks, media, messages);
            }

            // An entry is dropped only when it has no labels, URLs or text parts left, so items
            // still waiting on other uploads or on the import stay queued.
            if (messageLinks.getLabels().isEmpty() && messageLinks.getUrls().isEmpty() && messageLinks.getTextParts().isEmpty()) {
                SessionManager.getInstance().removeSharingItem(messageLinks);
                // Example: with entries A, B and C, where A is emptied and dropped, removed
                // becomes 1, so B at i = 1 is written back at index 0 and C at i = 2 at index 1.
                removed++;
            }
        }

    }

    /**
     * Sends every URL queued in every entry, whatever its labels, and empties each URL list before
     * sending, so the URLs are not re-queued if a send fails inside sendToRoom. The media list
     * stays empty, so sendToDialog attaches no Media and linkMediaToMessage passes null.
     */
    public void sharePending() {
        ArrayList<MessageLinks> sharingQueueExtra = SessionManager.getInstance().getSharingQueue();
        int removed = 0;
        for(int i = 0; i <sharingQueueExtra.size(); i++) {
            // As in shareMedia, each entry sends only its own URLs to its own rooms.
            ArrayList<String> messages = new ArrayList<>();
            ArrayList<Media> media = new ArrayList<>();
            MessageLinks messageLinks = sharingQueueExtra.get(i);
            messages.addAll(messageLinks.getUrls());
            messageLinks.getUrls().clear();
            SessionManager.getInstance().setSharingItem(i - removed, messageLinks);
            if (messages.size() > 0) {
                SingletonHolder.INSTANCE.sendToRoom(messageLinks, media, messages);
            }

            // Device content not imported yet (text parts) keeps the entry for the import.
            if (messageLinks.getLabels().isEmpty() && messageLinks.getUrls().isEmpty() && messageLinks.getTextParts().isEmpty()) {
                SessionManager.getInstance().removeSharingItem(messageLinks);
                removed++;
            }
        }

    }

    /**
     * Posts the same messages to each room id in the entry's tags, then to one new room holding
     * all tagged user ids. One id gives a PRIVATE dialog and two or more give a GROUP, so tag ids
     * [7, 9] open one group room. Any exception, from room creation or from a send, ends the
     * remaining sends for this entry and is only logged.
     */
    public void sendToRoom(MessageLinks messageLinks, ArrayList<Media> media, ArrayList<String> messages) {
        DialogRoom dialog;
        try {
            for (String roomId : messageLinks.getTags()) {
                sendToDialog(roomId, media, messages);
            }
            // create a room with the tagged users and post to it
            int size = messageLinks.getTagIds().size();
            if (size > 0) {
                QBDialogType dialogType = size == 1 ? QBDialogType.PRIVATE : QBDialogType.GROUP;
                CreateDialogRoomTask createRoomTask = new CreateDialogRoomTask(messageLinks.getTagIds(), dialogType, "<<group_chat_room_default_name>>", null);
                // Blocks on the create task until it finishes, so this must not run on the main
                // thread. The pool, not the serial executor: uploads call this from a serial task.
                dialog = (DialogRoom) AsyncTaskInstrumentation.executeOnExecutor(createRoomTask, android.os.AsyncTask.THREAD_POOL_EXECUTOR).get();
                String roomId = dialog.getDialogId();
                sendToDialog(roomId, media, messages);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * messages and media are read by index, so media must be empty or at least as long as
     * messages, and message i pairs with media i. The dialog comes from DialogStore when cached,
     * otherwise from CognitoJWTParser.getDialogById. Sends are not awaited: for unjoined group
     * rooms the post happens in a callback after this method returns.
     */
    private void sendToDialog(String roomId, ArrayList<Media> media, ArrayList<String> messages) throws Exception {
        QBChatDialog qbChatDialog;
        DialogRoom dialog = DialogStore.getFirstDialogWrapper(roomId);
        if (dialog != null) {
            qbChatDialog = dialog.getDialog();
        } else {
            qbChatDialog = CognitoJWTParser.getDialogById(roomId);
        }
        for (int i = 0; i < messages.size(); i++) {
            String message = messages.get(i);
            Media m = null;
            if (media.size() > 0) {
                m = media.get(i);
            }
            // A message holding an http or https link is wrapped in the attachments_share_message
            // text; any other text is sent as it is.
            if (message.contains("http://") || message.contains("https://")) {
                message = AppUtils.getStringFormatted(R.string.attachments_share_message, message);
            }
            QBChatMessage qbChatMessage = ChatMessageManager.getInstance().createRegularMessage(qbChatDialog, message);

            // Stays true only while an identity id exists; without one, the message is built but
            // nothing is sent or linked, and the loop moves on to the next message.
            boolean dialogInitForChat = true;

            //=====re-init QBChatDialog================================================================
            String identityId = SessionManager.getInstance().getIdentityId();
            if (identityId != null) {
                QBChatService chatService = QBChatService.getInstance();
                // If chat is not logged in, this starts the login and sends the messages once it
                // succeeds.
                if (!chatService.isLoggedIn()) {
                    // init QB chat
                    InitQuickBloxTask initQuickBloxTask = InitQuickBloxTask.getInstance();
                    // The retry passes the same full lists, so it starts again at the first
                    // message.
                    initQuickBloxTask.execute(identityId, new InitQuickBloxTask.InitQuickBloxListener() {
                        @Override
                        public void onInitQBError(QBResponseException e) {
                            Logger.logException(e);
                        }

                        @Override
                        public void onInitQBSuccess() {
                            try {
                                sendToDialog(roomId, media, messages);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
                    // Returning here leaves the rest of the messages to the retry in
                    // onInitQBSuccess.
                    return;
                } else {
                    // initForChat attaches the dialog to the logged-in chat service before any
                    // send or join on it.
                    qbChatDialog.initForChat(chatService);
                }
            } else {
                dialogInitForChat = false;
            }

            if (dialogInitForChat) {
                // Private dialogs are sent to directly and get no push event; only group dialogs
                // go through linkMediaToMessage.
                if (qbChatDialog.isPrivate()) {
                    // send message
                    qbChatDialog.sendMessage(qbChatMessage);
                } else if (!qbChatDialog.isJoined()) {
                    // join dialog
                    Media finalM = m;
                    QBChatDialog finalQbChatDialog = qbChatDialog;
                    KeyboardUtils.joinDialog(qbChatDialog, () -> {
                        // Send message after joining
                        try {
                            finalQbChatDialog.sendMessage(qbChatMessage);
                            linkMediaToMessage(finalQbChatDialog, finalM, qbChatMessage);
                        } catch (SmackException.NotConnectedException e) {
                            // A send that fails after the join is reported as an event, and
                            // linkMediaToMessage is skipped for that message.
                            String stacktrace = "Send message error: " + e.getMessage();
                            ErrorReporter.logEvent("Quickblox", stacktrace);
                        }
                    });
                } else {
                    // send message
                    qbChatDialog.sendMessage(qbChatMessage);
                    linkMediaToMessage(qbChatDialog, m, qbChatMessage);
                }
            }
        }
    }


    /**
     * After a send, tells the dialog's other occupants about the message and the media it carries
     * (the push event ChatMessageManager sends for its own messages).
     */
    private void linkMediaToMessage(QBChatDialog dialog, Media media, QBChatMessage message) {
        java.util.Set<Integer> receivers = new java.util.HashSet<>();
        String myId = SessionManager.getInstance().getQbId();
        // Example: occupants [11, 42, 57] with qb id "42" give receivers {11, 57}; ids are
        // compared as strings, and the set drops duplicates.
        for (Integer occupant : dialog.getOccupants()) {
            if (!String.valueOf(occupant).equals(myId)) {
                receivers.add(occupant);
            }
        }
        ChatMessageManager.getInstance().createPushEvent(receivers, dialog.getDialogId(), media, message.getBody());
    }

    /**
     * Package-private holder whose static field is built on first access; sharePending reaches
     * this instance directly.
     */
    static final class SingletonHolder {
        static final MediaShareManager INSTANCE = new MediaShareManager();

    }
}
