/*
 * Contract for chat events: a received message, a loaded dialog item, a credentials error, a
 * message passed to readMessage, and a User looked up by integer id.
 */
package com.synelix.vume.callbacks;

import com.synelix.vume.models.user.User;
import com.synelix.vume.chat.dialog.MessageItem;
import com.quickblox.chat.model.QBChatMessage;

public interface ChatCallbacks {

	void onMessage(QBChatMessage message);

	void onDialogLoaded(MessageItem updated);

	void onCredentialsError();

	void readMessage(QBChatMessage message);

	User getUser(Integer integer);
}
