/*
 * Main home screen: it hosts HomeFragment, checks for flexible in-app updates only when
 * DebugFlags.enabled, and starts a Branch session at most once per instance. onStart registers
 * this activity for install-state updates and hands the update info to UpdateSuccessListener,
 * which calls startUpdateFlow back here. onStateUpdate completes a downloaded update, and onStop
 * unregisters. The pending location message appears after a Branch session ends without a usable
 * link, or straight away when no session is started.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.synelix.vume.DebugFlags
import com.synelix.vume.R
import com.synelix.vume.repository.MediaRepository
import com.synelix.vume.ui.fragments.HomeFragment
import com.synelix.vume.utils.KeyboardUtils
import com.synelix.vume.workers.UploadMediaWorker
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties

@SuppressLint("Registered")
open class MainActivity2 : BaseActivity(), InstallStateUpdatedListener {

    /**
     * Created in onStart only when DebugFlags.enabled; otherwise it stays null and every ?. call
     * on it is skipped.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Set from outside this class. A Branch session starts only while this is true and
     * branchInitDone is still false.
     */
    @JvmField
    var branchInitPending = false

    private fun promptLocationPermissions() {
        showMessage(R.string.login_location_permissions)
        // Cleared so that later onStart calls do not show the message again.
        pendingLocationPrompt = false
    }

    override fun onBackPressed() {
        // Back moves the whole task to the background instead of finishing the home screen.
        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        val fm = supportFragmentManager
        if (savedInstanceState == null) {
            val initialFragment: Fragment = HomeFragment.builder()
                    .build()

            // add is enough here because main_frame is empty on first creation.
            fm.beginTransaction()
                    .add(R.id.main_frame, initialFragment)
                    .commit()
        }
        // syncMedia runs only on first creation with a prompt pending, while the upload worker
        // below is enqueued on every onCreate, recreation included.
        if (savedInstanceState == null) {
            if (pendingLocationPrompt) {
                MediaRepository.syncMedia()
            }
        }
        UploadMediaWorker.enqueue()
    }

    override fun onStart() {
        super.onStart()
        if (DebugFlags.enabled) {
            appUpdateManager = AppUpdateManagerFactory.create(this)
            appUpdateManager?.apply {
                registerListener(this@MainActivity2)
                appUpdateInfo?.addOnSuccessListener(UpdateSuccessListener(this@MainActivity2))
            }
        }
        if (branchInitPending && !branchInitDone) {
            Branch.getInstance().apply {
                initSession(object : Branch.BranchUniversalReferralInitListener {
                    override fun onInitFinished(branchUniversalObject: BranchUniversalObject?, linkProperties: LinkProperties?, error: BranchError?) {
                        // Marked done in the callback, so onStart calls that follow this callback
                        // skip the Branch session.
                        branchInitDone = true
                        if (!isFinishing) {
                            // A link is opened in GhostActivity_ only with no error, both objects
                            // present and a non-empty built URL. On an error or missing data the
                            // pending prompt is shown, and a success with an empty link shows
                            // neither.
                            if (error == null && branchUniversalObject != null && linkProperties != null) {
                                KeyboardUtils.buildUrl(branchUniversalObject, linkProperties).let { link ->
                                    if (!TextUtils.isEmpty(link)) {
                                        GhostActivity_.intent(this@MainActivity2).apply {
                                            data(Uri.parse(link))
                                        }.start()
                                    }
                                }
                            } else if (pendingLocationPrompt) {
                                promptLocationPermissions()
                            }
                        }
                    }
                }, intent.data, this@MainActivity2)
            }
        } else if (pendingLocationPrompt) {
            promptLocationPermissions()
        }
    }

    @JvmField
    var pendingLocationPrompt: Boolean = false
    @JvmField
    var branchInitDone: Boolean = false

    override fun onStop() {
        super.onStop()
        appUpdateManager?.unregisterListener(this)
    }

    companion object {
        @JvmStatic
        fun startUpdateFlow(activity: MainActivity2, info: AppUpdateInfo) {
            // FLEXIBLE lets the update download while the app stays usable; 17_000 is the request
            // code passed with the flow.
            activity.appUpdateManager?.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, 17_000)
        }
    }

    override fun onStateUpdate(installState: InstallState) {
        // Once the download finishes, completeUpdate installs it, and the listener is removed so
        // later state updates are ignored.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            appUpdateManager?.apply {
                completeUpdate()
                unregisterListener(this@MainActivity2)
            }
        }
    }
}
