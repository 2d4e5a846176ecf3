package com.synelix.vume.chat2

import com.synelix.vume.callbacks.NoOpDialogMessageListener
import com.synelix.vume.storage.database.models.messages.DialogStore
import com.quickblox.chat.QBChatService
import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.model.QBChatMessage
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dispatcher of chat incoming messages
 */
class IncomingMessageDispatcher {

    private val listeners = HashSet<NoOpDialogMessageListener>()
    /**
     * Guards against attaching more than one forwarder to the chat service, which would deliver
     * each message twice.
     */
    private var registered = false

    fun startListening(scope: CoroutineScope?) {
        if (registered) return
        // With a scope, registration runs on the main thread and completes later; without one it
        // happens at once. If the chat service has no incoming manager yet, registered stays false
        // and a later call retries.
        scope?.launch {
            withContext(Dispatchers.Main) {
                QBChatService.getInstance().incomingMessagesManager?.run {
                    addDialogMessageListener(DialogMessageForwarder())
                    registered = true
                }
            }
        } ?: run {
            val incomingManager = QBChatService.getInstance().incomingMessagesManager
            incomingManager?.run {
                addDialogMessageListener(DialogMessageForwarder())
                registered = true
            }
        }
    }

    fun addListener(scope: CoroutineScope?, listener: NoOpDialogMessageListener?) {
        if (!registered) {
            startListening(scope)
        }
        listener?.let {
            listeners.add(it)
        }
    }

    fun removeListener(listener: NoOpDialogMessageListener) {
        listeners.remove(listener)
    }

    private inner class DialogMessageForwarder : QBChatDialogMessageListener {

        /**
         * Before telling listeners, the stored dialog's unread count is bumped (null counts as 0,
         * so the first message gives 1) and its last-message fields are replaced. Messages for
         * dialogs not in the store skip this and are only forwarded.
         */
        override fun processMessage(dialogId: String, message: QBChatMessage, senderId: Int?) {

            DialogStore.getDialog(dialogId)?.apply {
                unreadMessageCount = (unreadMessageCount ?: 0) + 1
                lastMessage = message.body
                lastMessageDateSent = message.dateSent
                lastMessageUserId = senderId
                DialogStore.saveDialog(this)
            }

            listeners.forEach { listener ->
                listener.processMessage(dialogId, message, senderId)
            }
        }

        override fun processError(dialogId: String, exception: QBChatException, message: QBChatMessage, senderId: Int?) {
            Timber.e(exception)
        }
    }
}
