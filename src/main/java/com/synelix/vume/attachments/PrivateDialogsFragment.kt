/*
 * Lists one-to-one chats, turning each room into a PrivateDialogItem. Taps on the picture or the
 * name open the other user's profile, and rows can be swiped only to the left. The user for a row
 * is read from the local record of the room's opponentId and converted with
 * CognitoJWTParser.toUser.
 */
package com.synelix.vume.attachments

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.chat.dialog.DialogItemBase
import com.synelix.vume.chat.dialog.DialogRoom
import com.synelix.vume.chat.dialog.PrivateDialogItem
import com.synelix.vume.storage.session.cleanup.UserStorage
import com.synelix.vume.models.user.User
import java.lang.ref.WeakReference

open class PrivateDialogsFragment : DialogsFragment() {
    override fun onViewClick(position: Int, view: View) {
        when (view.id) {
            R.id.user_profile_picture, R.id.dialog_name -> openUserProfile(position, view)

            else -> super.onViewClick(position, view)
        }
    }

    /**
     * Casts dialogItems[position], so position must be a valid index into the current list.
     */
    override fun getUserForItem(position: Int, view: View): User? {
        val dialogItem = dialogItems[position] as DialogItemBase<*>
        val sqlUser = UserStorage.getSqlUser(dialogItem.dialogRoom.opponentId)
        return CognitoJWTParser.toUser(sqlUser, false)
    }

    override fun createDialogItems(dialogsRooms: List<DialogRoom>): List<DialogItemBase<*>> {
        if (activity == null) return emptyList()
        // Returns an empty list while detached from an activity.
        val dialogItems = dialogsRooms.map { PrivateDialogItem(it, WeakReference(this)) as DialogItemBase<*> }
        return dialogItems
    }

    override fun setupAdapterListeners() {
        super.setupAdapterListeners()
        adapter?.let { it.itemTouchHelperCallback?.setSwipeFlags(ItemTouchHelper.LEFT) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
