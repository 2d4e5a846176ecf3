/*
 * Shows a group chat's details above a participants fragment: occupant avatars, the occupant count
 * in the toolbar title, the creator, how many days ago the chat was created, and its name.
 * onCreate loads the DialogRoom for the dialogId extra. bindChatInfo runs after the views are
 * bound and only reads that room; if no room is found, an alert is shown and the activity
 * finishes. A rename dialog reports back through GroupNameListener, held by a WeakReference that
 * onResume reattaches.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.chat.dialog.DialogRoom
import com.synelix.vume.prefs.SessionManager as PreferencesManager
import com.synelix.vume.storage.session.cleanup.UserStorage
import com.synelix.vume.storage.database.models.messages.DialogStore
import com.synelix.vume.attachments.ChatParticipantsFragment
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.KeyboardUtils
import com.synelix.vume.utils.actionbar.ToolbarUtils
import com.synelix.vume.utils.dialog.groupname.ChangeGroupNameDialog
import com.synelix.vume.utils.dialog.groupname.GroupNameListener
import com.quickblox.chat.model.QBDialogType
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById
import java.lang.ref.WeakReference

@SuppressLint("Registered")
@EActivity(R.layout.activity_chat_participants)
open class ChatParticipantsActivity : BaseActivity(), GroupNameListener {

    /**
     * Null means no room is loaded, the rename click does nothing, and the participants fragment
     * is built with a null chat id.
     */
    @Extra
    @JvmField
    var dialogId: String? = null

    @ViewById
    lateinit var mToolbar: Toolbar

    @ViewById
    lateinit var mToolbarTitle: TextView

    @ViewById
    lateinit var mGroupName: TextView

    @ViewById
    lateinit var mAvatarsLayout: LinearLayout

    @ViewById
    lateinit var mGroupCreator: TextView

    @ViewById
    lateinit var mGroupCreateDate: TextView
    /**
     * Set only in onCreate. It stays null when dialogId is missing or no stored dialog matches,
     * and then bindChatInfo leaves every view as laid out.
     */
    private var mDialogRoom: DialogRoom? = null

    /**
     * The WeakReference keeps the dialog from holding the activity alive. The tag is the class
     * name, which is how onResume finds the dialog again.
     */
    @Click
    protected fun showChangeNameDialog() {
        dialogId?.let { id ->
            ChangeGroupNameDialog().apply {
                listener = WeakReference(this@ChatParticipantsActivity)
                dialogId = id
            }.show(supportFragmentManager, ChangeGroupNameDialog::class.java.name)
        }
    }

    @AfterViews
    fun bindChatInfo() {
        ToolbarUtils.setupActionBar(this, mToolbar, false)
        // Inside apply, names such as occupantIds, userId, type, dialog and roomName resolve on
        // the DialogRoom, so the activity must be named explicitly with
        // this@ChatParticipantsActivity.
        mDialogRoom?.apply {
            // Index 0 puts the avatar row before any children already in the layout.
            mAvatarsLayout.addView(AppUtils.buildAvatarLayout(this@ChatParticipantsActivity,
                    CognitoJWTParser.toUsers(UserStorage.getUsersByIds(occupantIds), false)), 0)
            val str = getString(R.string.chat_paticipants_activity_title)
            // The occupant count fills the title format, so a room with 4 occupants formats the
            // string with 4.
            mToolbarTitle.text = String.format(str, occupantIds.size)

            val me = PreferencesManager.getInstance().qbId
            // The stored qbId is a string, so the creator's userId is compared in its toString
            // form; a match shows the "you" string instead of a name.
            var user = if (me == userId?.toString()) {
                getString(R.string.you)
            } else {
                // the creator's occupant entry, else the first occupant
                val id = when (type) {
                    // Private dialogs pass a null id to UserStorage.getSqlUser. For other types,
                    // if no occupant equals userId, the id at position 0 is used instead.
                    QBDialogType.PRIVATE -> null
                    else -> occupantIds.firstOrNull { it.toInt() == userId }
                            ?: getOccupantId(0)
                }
                CognitoJWTParser.toUser(UserStorage.getSqlUser(id), false)?.username
            }


            var plain = getString(R.string.chat_participant_group_creator)
            // A null username becomes empty, so the creator line is formatted with no name rather
            // than the text null.
            user = user ?: ""
            mGroupCreator.text = String.format(plain, user)

            val date = dialog.createdAt
            val diff = KeyboardUtils.daysSince(date.time)
            // A daysSince result of 0 shows the today string and 1 the yesterday string; any other
            // value, such as 5, is formatted into the creation-date string.
            plain = when (diff) {
                0 -> getString(R.string.created_today)
                1 -> getString(R.string.created_yesterday)
                else -> String.format(getString(R.string.chat_participants_group_creation_date), diff)
            }
            mGroupCreateDate.text = plain

            mGroupName.text = roomName
        }
    }

    /**
     * Called by the rename dialog; only the label changes here, since the room itself is not
     * touched.
     */
    override fun onGroupNamed(chatName: String) {
        mGroupName.text = chatName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inside apply, this is the id string, not the activity.
        dialogId?.apply {
            mDialogRoom = DialogStore.getFirstDialogWrapper(this)
        }
        // With no room, an alert is shown and finish() is requested. The rest of onCreate still
        // runs in this call, so the fragment is still added.
        if (mDialogRoom == null) {
            AlertDialog.Builder(this)
                    .setMessage(R.string.no_dialog_found)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
            finish()
        }
        // Only on first creation; on recreation the fragment manager restores the fragment, and
        // adding it again would duplicate it.
        if (savedInstanceState == null) {
            CognitoJWTParser.replaceFragment(supportFragmentManager,
                    ChatParticipantsFragment.newBuilder()
                            .setChatId(dialogId)
                            .build(),
                    R.id.activity_chat_participants_fragment_container, false)
        }
        KeyboardUtils.adjustForKeyboard(window)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A dialog fragment restored after recreation may lack the listener set in
     * showChangeNameDialog, so the listener is set again here, but only while the dialog is
     * showing.
     */
    override fun onResume() {
        super.onResume()
        (supportFragmentManager.findFragmentByTag(ChangeGroupNameDialog::class.java.name) as ChangeGroupNameDialog?)?.apply {
            if (dialog?.isShowing == true) {
                listener = WeakReference(this@ChatParticipantsActivity)
            }
        }
    }
}
