/*
 * Settings screen that hosts AnnotatedSettingsFragment in main_frame and reacts to its
 * VisibilityCallback events: onShow opens BitrateSettingsFragment, onHide hides the keyboard and
 * onUpdate closes the screen. Back pops any fragments on the back stack before it leaves the
 * activity. A confirmation dialog leads to log-out. logOutDialog is non-null exactly while that
 * dialog is open, which lets onSaveInstanceState bring it back after recreation and lets onDestroy
 * dismiss it.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.listeners.VisibilityCallback
import com.synelix.vume.network.auth.CognitoClientManager
import com.synelix.vume.fragments.AnnotatedSettingsFragment
import com.synelix.vume.fragments.BitrateSettingsFragment
import com.synelix.vume.utils.KeyboardUtils
import com.synelix.vume.utils.dialogs.DialogHelper
import com.synelix.vume.workers.UploadMediaWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("Registered")
open class SettingsActivity : BaseActivity(), VisibilityCallback {
    private var logOutDialog: AlertDialog? = null

    /**
     * Pending uploads are cancelled first and sign-out runs on the IO dispatcher. Only after
     * sign-out returns does the main thread finish every activity in the task, hide the keyboard
     * and restart the app. MainScope is created here rather than tied to this activity, so these
     * steps still run if the activity is destroyed in the meantime.
     */
    private fun performLogOut() {
        UploadMediaWorker.cancelAll()
        MainScope().launch {
            withContext(Dispatchers.IO) {
                CognitoClientManager.getInstance().signOut()
            }
            finishAffinity()
            KeyboardUtils.hideSoftInput(this@SettingsActivity)
            KeyboardUtils.restartApp(this@SettingsActivity)

        }
    }


    fun showLogOutDialog() {
        logOutDialog = DialogHelper.showOkCancelDialog(this, resources.getString(R.string.confirm_log_out_title), resources.getString(R.string.confirm_log_out_message),DialogInterface.OnClickListener { _, _ -> performLogOut() })
        // Both listeners reset the field, so it always tells whether the dialog is still open.
        logOutDialog!!.setOnDismissListener { logOutDialog = null }
        logOutDialog!!.setOnCancelListener { logOutDialog = null }
    }


    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Pops one fragment, for example from the bitrate screen back to the settings list; only
        // an empty back stack leaves the activity.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The root settings fragment is created only on a fresh start, because the fragment
        // manager restores it after recreation.
        if (savedInstanceState == null) {
            val settingsFragment = AnnotatedSettingsFragment.builder().build()
            settingsFragment.setListener(this)
            CognitoJWTParser.replaceFragment(supportFragmentManager, settingsFragment, R.id.main_frame, false)
        }
        if (savedInstanceState != null) {
            val showLogOutDialog = savedInstanceState.getBoolean(BUNDLE_LOG_OUT_DIALOG, false)
            if (showLogOutDialog) {
                showLogOutDialog()
            }
        }
        // After each back stack change, calls onResume on whichever fragment now sits in
        // main_frame, so the revealed settings fragment refreshes after a pop.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager
                    .findFragmentById(R.id.main_frame)
            fragment?.onResume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissing here keeps the dialog from outliving the activity's window.
        if (logOutDialog != null) {
            logOutDialog?.dismiss()
            logOutDialog = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (logOutDialog != null) {
            outState.putBoolean(BUNDLE_LOG_OUT_DIALOG, true)
        }
    }

    override fun onShow() {
        // Called with true where onCreate passes false for the root settings fragment.
        CognitoJWTParser.replaceFragment(supportFragmentManager, BitrateSettingsFragment.newBuilder().build(), R.id.main_frame, true)
    }

    override fun onHide() {
        KeyboardUtils.setSoftInputVisible(this, false)
    }

    override fun onUpdate() {
        finish()
    }

    companion object {
        private const val BUNDLE_LOG_OUT_DIALOG = "BUNDLE_LOG_OUT_DIALOG"
    }
}
