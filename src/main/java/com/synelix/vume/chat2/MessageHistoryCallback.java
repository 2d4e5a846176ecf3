/*
 * Delivers a page of dialog history to ChatController's callback, then reconciles the app-wide
 * unread total with the dialog's count captured before the request. The stored total and the
 * ShortcutBadger launcher badge are updated together so they stay equal. Errors go to the same
 * callback.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.ErrorReporter;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.util.ArrayList;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

class MessageHistoryCallback implements QBEntityCallback {
    final Integer unreadCountBefore;
    final ChatController chatController;

    MessageHistoryCallback(ChatController chatController, Integer unreadCountBefore) {
        this.chatController = chatController;
        this.unreadCountBefore = unreadCountBefore;
    }

    @Override
    public void onSuccess(Object o, Bundle bundle) {
        ArrayList<QBChatMessage> messages = (ArrayList<QBChatMessage>) o;
        // A null callback, as after removeConnections, drops the page without touching the unread
        // total.
        if (chatController.callback == null) {
            ErrorReporter.logEvent("Quickblox", "mQBEntityCallback is null!");
            return;
        }
        chatController.callback.onSuccess(messages, bundle);
        ErrorReporter.logEvent("Quickblox", String.format("Loaded %s messages", String.valueOf(messages.size())));
        // This runs for every page, each time with the count captured when that page was
        // requested. Example: a total of 7 with 3 unread here gives 4, which is stored and shown
        // on the badge. A total of 2 with 5 here gives -3, which resets the total to 0 and removes
        // the badge.
        if (unreadCountBefore != null) {
            // Update the unread count after the read messages are removed from the count
            int unreadCountAfter = SessionManager.getInstance().getUnreadMessagesCount() - unreadCountBefore;
            if (unreadCountAfter > 0) {
                // Update the launcher badge
                SessionManager.getInstance().setUnreadMessagesCount(unreadCountAfter);
                ShortcutBadger.applyCount(VuMeApplication.Companion.getContext(), unreadCountAfter);
            } else {
                SessionManager.getInstance().setUnreadMessagesCount(0);
                // Remove the launcher badge
                ShortcutBadger.removeCount(VuMeApplication.Companion.getContext());
            }
            ErrorReporter.logEvent("Quickblox", String.format(Locale.US, "Unread messages count: %d", unreadCountAfter));
        }
    }

    @Override
    public void onError(QBResponseException e) {
        ErrorReporter.logEvent("Quickblox", String.format("Get dialogId messages error: %s", e.getMessage()));
        if (chatController.callback != null) {
            chatController.callback.onError(e);
        } else {
            ErrorReporter.logEvent("Quickblox", "mQBEntityCallback is null!");
        }
    }
}
