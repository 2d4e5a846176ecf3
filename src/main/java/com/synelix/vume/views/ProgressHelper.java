/*
 * Wraps one ProgressDialog built per context as a non-cancelable, indeterminate spinner, and
 * guards show and dismiss against repeated calls.
 */
package com.synelix.vume.views;

import android.app.ProgressDialog;
import android.content.Context;

import com.synelix.vume.R;
import com.synelix.vume.utils.AppUtils;

/**
 * The type Progress helper.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ProgressHelper {

    private ProgressDialog dialog;

    public ProgressHelper(Context context) {
        dialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
    }

    /**
     * Dismiss progress.
     */
    public void dismissProgress() {
        // Skips dismissal when the dialog is already hidden or its activity is destroyed.
        if (dialog != null && dialog.isShowing() && !AppUtils.isActivityDestroyed(dialog.getContext())) {
            dialog.dismiss();
        }
    }

    /**
     * Show progress.
     */
    public void showProgress() {
        // A second show is a no-op, and nothing is shown once the owning activity is destroyed.
        if (dialog != null && !dialog.isShowing() && !AppUtils.isActivityDestroyed(dialog.getContext())) {
            dialog.show();
        }
    }

}
