/*
 * Handles the confirm click of a delete-chat prompt. It shows a progress dialog, binds the
 * selected QuickBlox chat dialog to the chat service, then asks the REST API to delete it. On the
 * main thread the request runs asynchronously, and the list item and the DialogStore record are
 * removed at once through the callback's onSuccess. Off the main thread the request runs
 * synchronously, and a failure only dismisses the progress dialog. The progress dialog is kept in
 * the fragment's progressDialog field so that the callback can close it.
 */
package com.synelix.vume.attachments

import android.content.DialogInterface
import android.os.Bundle
import com.synelix.vume.R
import com.synelix.vume.chat.dialog.DialogItemBase
import com.synelix.vume.storage.database.models.messages.DialogStore
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.ErrorReporter
import com.synelix.vume.utils.KeyboardUtils
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBRestChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import timber.log.Timber

/**
 * flexibleVuMeDialogItem is the item that gets deleted; dialogItem is only handed to the
 * DialogClickListener base.
 */
class DeleteDialogClickListener internal constructor(private val fragment: DialogsFragment, private val flexibleVuMeDialogItem: DialogItemBase<*>, dialogItem: DialogItemBase<*>) : DialogsFragment.DialogClickListener(dialogItem) {

  override fun onClick(dialogInterface: DialogInterface, i: Int) {
    fragment.progressDialog = AppUtils.showProgressDialog(fragment.context, AppUtils.getString(R.string.dialogs_list_deleting_dialog), false)

    val chatDialog = flexibleVuMeDialogItem.dialogRoom.dialog
    try {
      // A failed bind is reported with the dialog id and type, but the delete request below is
      // still sent.
      chatDialog.initForChat(QBChatService.getInstance())
    }
    catch (e: IllegalArgumentException) {
      val errorMap = HashMap<String, Any>()
      val dialogId = chatDialog.dialogId
      errorMap["dialogId"] = dialogId
      val dialogType = chatDialog.type
      errorMap["dialogType"] = dialogType
      ErrorReporter.recordException("Quickblox", e, "MessagesDialogsFragment->createDeleteClickListener->onClick", errorMap)
    }

    // Both branches share this callback, so success and failure close the progress dialog the same
    // way. On success the list item is removed before the stored record is deleted.
    val listener = object : QBEntityCallback<Void> {
      override fun onSuccess(aVoid: Void?, bundle: Bundle?) {
        fragment.removeDialogItem(flexibleVuMeDialogItem)
        DialogStore.deleteDialog(flexibleVuMeDialogItem.dialogRoom.dialogId)
        AppUtils.dismissProgressDialog(fragment.progressDialog)
      }

      override fun onError(e: QBResponseException) {
        AppUtils.dismissProgressDialog(fragment.progressDialog)
      }
    }
    Timber.d("deleteDialog =[%s]", chatDialog)
    if (KeyboardUtils.isMainThread()) {
      QBRestChatService.deleteDialog(chatDialog.dialogId, false).performAsync(listener)
      // the item is removed right away, without waiting for the async result
      listener.onSuccess(null, null)
    }
    else {
      try {
        QBRestChatService.deleteDialog(chatDialog.dialogId, false).perform()
      }
      catch (e: QBResponseException) {
        listener.onError(e)
      }

    }
  }
}
