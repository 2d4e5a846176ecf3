/*
 * Builds its dialog in onCreateDialog, so the fragment manager can rebuild it, with the same
 * message, whenever the fragment is recreated.
 */
package com.synelix.vume.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.synelix.vume.R;

/**
 * An indeterminate "please wait" dialog kept by the fragment manager, so it survives rotation.
 */
public class ProgressDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireContext throws if the fragment is not attached.
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.please_wait_message));
        return dialog;
    }
}
