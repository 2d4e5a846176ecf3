/*
 * Turns integer error codes posted to this Handler into a dialog on the activity it was built
 * with, using each message's what field to pick the text. It uses the no-argument Handler
 * constructor, so messages run on the looper of the thread that created it, and that thread must
 * be able to show dialogs.
 */
package com.synelix.vume.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.synelix.vume.R;
import com.synelix.vume.utils.dialogs.DialogHelper;

import java.lang.ref.WeakReference;

public class CameraErrorHandler extends Handler {

    /**
     * Held weakly so queued messages do not keep a finished activity alive; once it has been
     * collected, incoming messages are dropped without any dialog.
     */
    private final WeakReference<Activity> activityRef;

    public CameraErrorHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        String errorMsg;

        Activity activity = activityRef.get();
        // message 0 shows no dialog
        if (activity != null && msg.what != 0) {
            // Codes 1 to 5 each map to their own string; any other nonzero code, negative ones
            // included, gets the general error text.
            switch (msg.what) {
                case 1:
                    errorMsg = activity.getString(R.string.camera_access_exception);
                    break;
                case 2:
                    errorMsg = activity.getString(R.string.camera_illegal_argument_exception);
                    break;
                case 3:
                    errorMsg = activity.getString(R.string.camera_interrupted_exception);
                    break;
                case 4:
                    errorMsg = activity.getString(R.string.camera_configure_exception);
                    break;
                case 5:
                    errorMsg = activity.getString(R.string.camera_openerror_exception);
                    break;
                default:
                    errorMsg = activity.getString(R.string.error_general);
                    break;
            }

            // The dialog has a single close button whose listener only dismisses it.
            DialogHelper.showPositiveButtonDialog(activity, activity.getString(R.string.app_name), errorMsg,
                    activity.getString(R.string.button_close), (dialog, which) -> dialog.dismiss());
        }
    }

}
