/*
 * Base fragment that owns one progress dialog and one alert dialog. Subclasses report through
 * shouldShowProgress whether progress is due, and onActivityCreated acts on that answer and
 * reshows any stored alert. showProgress defers through progressPending when the activity is
 * missing, finishing or destroyed. Both show methods post to the UI thread, so the dialog fields
 * are written there.
 */
package com.synelix.vume.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.synelix.vume.R;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.utils.dialogs.DialogHelper;

/**
 * Retains the instance so a pending progress dialog survives configuration changes. It is
 * rebuilt on activity creation; progress and alert dialogs are dismissed and dropped on detach.
 */
public abstract class ProgressAlertFragment extends BaseFragment {

    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    /**
     * Set when showProgress had no usable activity and cleared once a show is posted. It is
     * package-private so subclasses in this package can include it in shouldShowProgress.
     */
    boolean progressPending;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(shouldShowProgress()) {
            showProgress();
        }

        if(alertDialog != null) {
            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance keeps fields such as loading and progressPending when the activity
        // is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        // The dialogs belong to the old activity's window, so they are dismissed and dropped; the
        // next showProgress builds a fresh one.
        hideProgress();
        progressDialog = null;
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        super.onDetach();
    }

    protected abstract boolean shouldShowProgress();
    protected abstract String getProgressTitle();

    void hideProgress() {
        // Only dismisses, keeping the instance so the next showProgress can reuse it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    void showProgress() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && !activity.isDestroyed()) {
            // The dialog is created lazily on the UI thread with the subclass's title.
            activity.runOnUiThread(() -> {
                progressPending = false;
                if (progressDialog == null) {
                    progressDialog = DialogHelper.createProgressDialog(getActivity(),
                            getProgressTitle(), getString(R.string.please_wait_message));
                }
                progressDialog.show();
            });
        } else {
            // No usable activity, so the request is kept for onActivityCreated.
            progressPending = true;
        }
    }

    public void showAlert(final int title, final int message,  final @Nullable DialogInterface.OnClickListener positiveClickListener) {
        // At most one alert at a time; a request made while one is visible is dropped, not queued.
        if(alertDialog != null && alertDialog.isShowing()){
            return;
        }

        // With no activity the alert is dropped entirely.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                FragmentActivity activity = getActivity();
                alertDialog = DialogHelper.showPositiveButtonDialog(activity,
                        getString(title),
                        getString(message),
                        getString(R.string.button_ok),
                        positiveClickListener != null ? positiveClickListener : (dialog, which) -> {
                            dialog.dismiss();
                            alertDialog = null;
                        });
            });
        }
    }
}
