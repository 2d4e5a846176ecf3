/*
 * Callbacks only, with no state. Sends and updates pass the message itself, and the one default
 * method routes the end of an edit to cancelEditing, so implementers need not handle it
 * separately.
 */
package com.synelix.vume.listeners;

import androidx.annotation.NonNull;

import com.quickblox.chat.model.QBChatMessage;

/**
 * Parent of a conversation's message list and messaging bar: the bar reports sends and edits to
 * it, the list asks it to start or cancel an edit.
 */
public interface ChatMessageListener {

    /** The bar may send only while this is true. */
    boolean isSendEnabled();

    void onMessageSent(@NonNull QBChatMessage message);

    void onMessageUpdated(@NonNull QBChatMessage message);

    void editMessage(@NonNull QBChatMessage message);

    void cancelEditing();

    /** An edit was sent from the bar; ends the edit everywhere. */
    default void onEditFinished() {
        cancelEditing();
    }
}
