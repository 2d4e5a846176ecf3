/*
 * Passes messages the local user has sent back to a ChatCallbacks target, but only when the
 * message's dialogType property matches a private dialog. Failed sends are only logged. Calling
 * detach() clears the target so later sends are ignored.
 */
package com.synelix.vume.listeners;

import android.text.TextUtils;

import com.synelix.vume.callbacks.ChatCallbacks;
import com.quickblox.chat.listeners.QBChatDialogMessageSentListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;

public class DialogSentListener implements QBChatDialogMessageSentListener, Detachable {

	private ChatCallbacks dialog;

	public DialogSentListener(ChatCallbacks dialog) {
		this.dialog = dialog;
	}

	public void detach() {
		this.dialog = null;
	}

	@Override
	public void processMessageSent(String dialogId, QBChatMessage message) {
		timber.log.Timber.d("processMessage: message=[%s]", message);

		if (dialog == null)
			return;

		// The cast assumes the property, when present, is a String; a message without it yields
		// null.
		String dialogType = (String) message.getProperty("dialogType");
		// TextUtils.equals returns false for a null property, so messages lacking dialogType are
		// not forwarded.
		if (TextUtils.equals(dialogType, QBDialogType.PRIVATE.toString()))
			dialog.onMessage(message);
	}

	@Override
	public void processMessageFailed(String dialogId, QBChatMessage message) {
		timber.log.Timber.e("processMessageFailed: message=[%s]", message);
	}

}
