/*
 * QuickBlox dialog listener whose two methods have empty bodies, so every incoming message and
 * every error is ignored and nothing is changed.
 */
package com.synelix.vume.callbacks;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatMessage;

public class NoOpDialogMessageListener implements QBChatDialogMessageListener {

	@Override
	public void processMessage(String dialogId, QBChatMessage qbChatMessage, Integer senderId) {

	}

	@Override
	public void processError(String s, QBChatException e, QBChatMessage qbChatMessage, Integer integer) {

	}
}
