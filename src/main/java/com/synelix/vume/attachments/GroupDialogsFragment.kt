/*
 * Lists group chats and lets the user leave one by swiping right. A right swipe opens a
 * leave-group prompt. Its negative button goes to DialogItemClickListener and its positive button
 * to a LeaveDialogClickListener. That listener removes the current user from the chat with a
 * QuickBlox update request and, on success, deletes the stored dialog and the list item. Other
 * swipe directions, and clicks outside the avatars and name, fall back to DialogsFragment. Adapter
 * setup widens swiping to both left and right.
 */
package com.synelix.vume.attachments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import com.synelix.vume.R
import com.synelix.vume.chat.dialog.DialogItemBase
import com.synelix.vume.chat.dialog.DialogRoom
import com.synelix.vume.chat.dialog.GroupDialogItem
import com.synelix.vume.prefs.SessionManager as PreferencesManager
import com.synelix.vume.models.user.User
import com.synelix.vume.storage.database.models.messages.DialogStore
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.KeyboardUtils
import com.synelix.vume.utils.dialogs.ChatDialogBuilder
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBDialogType
import com.quickblox.chat.request.QBDialogRequestBuilder
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import timber.log.Timber
import java.lang.ref.WeakReference

open class GroupDialogsFragment : DialogsFragment() {

    /**
     * Holds the fragment weakly, so a pending request does not keep a destroyed fragment alive,
     * and every callback does nothing once the reference has cleared. The class is both the button
     * listener and the update callback, so the async path reports back to its own onSuccess and
     * onError.
     */
    class LeaveDialogClickListener(fragment: GroupDialogsFragment, private val flexibleVuMeDialogItem: DialogItemBase<*>) : DialogInterface.OnClickListener, QBEntityCallback<QBChatDialog> {

        private val fragmentRef: WeakReference<GroupDialogsFragment>

        init {
            fragmentRef = WeakReference(fragment)
        }

        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            if (fragmentRef.get() != null) {
                val fragment = fragmentRef.get()
                fragment?.progressDialog = AppUtils.showProgressDialog(fragment?.context, AppUtils.getString(R.string.dialogs_list_leaving_dialog), false)
                val chatDialog = flexibleVuMeDialogItem.dialogRoom.dialog
                chatDialog.initForChat(QBChatService.getInstance())
                Timber.d("leaveDialog =[%s]", chatDialog)

                // Private chats are refused here: the method logs and returns before any request
                // is built.
                if (chatDialog.type.equals(QBDialogType.PRIVATE)) {
                    Timber.e("leaveDialog called for private dialog")
                    return
                }

                val dialogRequest = QBDialogRequestBuilder()
                // If no numeric QuickBlox id is stored, the request is sent with no user removed.
                val qbId: Int? = PreferencesManager.getInstance().qbIdAsInt
                if (qbId != null) {
                    dialogRequest.removeUsers(intArrayOf(qbId))
                }

                // On the main thread the update is asynchronous and reports to this object.
                // Otherwise it runs synchronously and the result is passed to the same callbacks
                // by hand.
                if (KeyboardUtils.isMainThread()) {
                    QBRestChatService.updateChatDialog(chatDialog, dialogRequest).performAsync(this)
                } else {
                    try {
                        val dialog = QBRestChatService.updateChatDialog(chatDialog, dialogRequest).perform()
                        onSuccess(dialog, null)
                    } catch (e1: QBResponseException) {
                        onError(e1)
                    }

                }
            }
        }

        override fun onSuccess(qbChatDialog: QBChatDialog?, bundle: Bundle?) {
            if (fragmentRef.get() != null) {
                val fragment = fragmentRef.get()
                // The stored record is deleted before the list item is removed, which is the
                // reverse of the order in DeleteDialogClickListener.
                DialogStore.deleteDialog(flexibleVuMeDialogItem.dialogRoom.dialogId)
                fragment?.removeDialogItem(flexibleVuMeDialogItem)
                AppUtils.dismissProgressDialog(fragment?.progressDialog)
            }


        }

        override fun onError(e: QBResponseException) {
            if (fragmentRef.get() != null) {
                val fragment = fragmentRef.get()
                AppUtils.dismissProgressDialog(fragment?.progressDialog)
            }
        }
    }

    override fun onViewClick(position: Int, view: View) {
        when (view.id) {
            R.id.avatars_container, R.id.dialog_name -> openDialog(position)

            else -> super.onViewClick(position, view)
        }
    }

    /**
     * Returns an empty list while detached from an activity. Otherwise it wraps each room, in the
     * same order, in a GroupDialogItem holding a weak reference to this fragment.
     */
    override fun createDialogItems(dialogsRooms: List<DialogRoom>): List<DialogItemBase<*>> {
        if (activity == null) return emptyList()
        val dialogItems = dialogsRooms.map { dialogRoom -> (GroupDialogItem(dialogRoom, WeakReference(this)) as DialogItemBase<*>) }
        return dialogItems
    }

    /**
     * Only a right swipe is handled here. position indexes dialogItems and is also handed to the
     * negative button's listener.
     */
    override fun onItemSwipe(position: Int, direction: Int) {
        if (activity == null) return
        if (direction != ItemTouchHelper.RIGHT) super.onItemSwipe(position, direction)
        else {
            val dialogItem = dialogItems[position] as DialogItemBase<*>

            val dialogBuilder = ChatDialogBuilder()
            dialogBuilder.setContext(context)
            dialogBuilder.setChatRoom(dialogItem.dialogRoom)
            dialogBuilder.setNegativeListener(DialogItemClickListener(this, position))
            dialogBuilder.setPositiveListener(LeaveDialogClickListener(this, dialogItem))
            dialogBuilder.buildLeaveGroupDialog().show()
        }
    }

    override fun setupAdapterListeners() {
        super.setupAdapterListeners()
        adapter?.let { flexadpter ->
            flexadpter.itemTouchHelperCallback?.setSwipeFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
        }
    }

    /**
     * Group rows map to no user, so null is returned for every position.
     */
    override fun getUserForItem(position: Int, view: View): User? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
