// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.chat.request.QBMessageUpdateBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBStore;

import java.util.ArrayList;
import java.util.Set;

public class QBRestChatService {
    public static Performer<QBChatDialog> createChatDialog(QBChatDialog dialog) {
        return new Performer<>(() -> QBStore.get().createDialog(dialog));
    }

    public static Performer<QBChatDialog> getChatDialogById(String dialogId) {
        return new Performer<>(() -> QBStore.get().getDialog(dialogId));
    }

    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(QBDialogType type, QBRequestGetBuilder builder) {
        // A null type matches no stored dialog, since every dialog here has a type, so it gives an
        // empty list; the REST API returns dialogs of every type when no type is given.
        return new Performer<>(() -> QBStore.get().getDialogs(type, builder));
    }

    public static Performer<QBChatDialog> updateGroupChatDialog(QBChatDialog dialog, QBDialogRequestBuilder builder) {
        return new Performer<>(() -> QBStore.get().updateDialog(dialog, builder));
    }

    public static Performer<QBChatDialog> updateChatDialog(QBChatDialog dialog, QBDialogRequestBuilder builder) {
        return updateGroupChatDialog(dialog, builder);
    }

    public static Performer<Void> deleteDialog(String dialogId, boolean forceDelete) {
        return new Performer<>(() -> {
            QBStore.get().deleteDialog(dialogId, forceDelete);
            return null;
        });
    }

    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(QBChatDialog dialog, QBRequestGetBuilder builder) {
        return new Performer<>(() -> QBStore.get().getMessages(dialog.getDialogId(), builder));
    }

    public static Performer<Integer> getDialogMessagesCount(String dialogId) {
        return new Performer<>(() -> QBStore.get().countMessages(dialogId));
    }

    public static Performer<Void> updateMessage(String messageId, String dialogId, QBMessageUpdateBuilder builder) {
        return new Performer<>(() -> {
            QBStore.get().updateMessage(messageId, dialogId, builder);
            return null;
        });
    }

    public static Performer<Void> deleteMessages(Set<String> messageIds, boolean forceDelete) {
        return new Performer<>(() -> {
            QBStore.get().deleteMessages(messageIds, forceDelete);
            return null;
        });
    }
}
