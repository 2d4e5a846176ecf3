/*
 * Forwards incoming QuickBlox dialog messages to a ChatCallbacks target, then asks
 * ChatMessageManager for that dialog's message count. Calling detach() drops the target, after
 * which messages are only logged and no count request is made. Errors are logged and never
 * forwarded.
 */
package com.synelix.vume.listeners;

import androidx.annotation.NonNull;

import com.synelix.vume.callbacks.ChatCallbacks;
import com.synelix.vume.chat3.ChatMessageManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatMessage;

public class DialogMessageListener implements QBChatDialogMessageListener, Detachable {

	/**
	 * Set once by the constructor and cleared to null by detach(); every forward checks it first.
	 */
	private ChatCallbacks dialog;

	public DialogMessageListener(@NonNull ChatCallbacks dialog) {
		this.dialog = dialog;
	}

	public void detach() {
		this.dialog = null;
	}

	@Override
	public void processError(String dialogId, QBChatException e, QBChatMessage qbChatMessage, Integer integer) {
		timber.log.Timber.e("processError: exception=[%s]", e);
	}

	@Override
	public void processMessage(String dialogId, QBChatMessage qbChatMessage, Integer integer) {
		timber.log.Timber.d("processMessage: message=[%s]", qbChatMessage);

		// Once detached, both the forward and the count request below are skipped.
		if (dialog == null)
			return;

		dialog.onMessage(qbChatMessage);

		// Runs after onMessage, and only while a target is attached, using the dialog id of the
		// incoming message.
		ChatMessageManager.getInstance()
		                  .getMessagesCount(dialogId);
	}

}
