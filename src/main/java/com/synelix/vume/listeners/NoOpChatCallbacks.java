/*
 * ChatCallbacks whose void methods do nothing and whose getUser returns null for every id, so
 * callers of getUser must handle a null result.
 */
package com.synelix.vume.listeners;

import com.synelix.vume.callbacks.ChatCallbacks;
import com.synelix.vume.models.user.User;
import com.synelix.vume.chat.dialog.MessageItem;
import com.quickblox.chat.model.QBChatMessage;

public class NoOpChatCallbacks implements ChatCallbacks {

	@Override
	public void onMessage(QBChatMessage message) {}

	@Override
	public void readMessage(QBChatMessage message) {

	}

	@Override
	public void onDialogLoaded(MessageItem updated) {

	}

	@Override
	public void onCredentialsError() {

	}

	@Override
	public User getUser(Integer recipientId) {
		return null;
	}

}
