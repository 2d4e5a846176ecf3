/*
 * Receives the app-update info request's result, casts it to AppUpdateInfo, and calls
 * MainActivity2.startUpdateFlow with that info only when an update is available and the flexible
 * type is allowed.
 */
package com.synelix.vume.activity

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener

internal class UpdateSuccessListener<ResultT>(
        private val activity: MainActivity2
) : OnSuccessListener<ResultT> {
    override fun onSuccess(result: ResultT) {
        (result as AppUpdateInfo).apply {
            if (updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                MainActivity2.startUpdateFlow(activity, this)
            }
        }
    }

}
