/*
 * Builds a two-button confirm dialog for discarding edits and reports the user's choice back to
 * the fragment that set itself as target. The answer goes through the target's onActivityResult
 * with the target request code, so the caller reacts as it would to a finished activity.
 */
package com.synelix.vume.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.synelix.vume.R;

/**
 * Asks whether unsaved changes may be discarded. Discard answers RESULT_OK and cancel
 * RESULT_CANCELED to the target fragment's onActivityResult, under the target request code.
 */
public class DiscardChangesDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The buttons dismiss the dialog on their own after their listeners run, so deliver does
        // not dismiss it.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.discard_changes_message)
                .setPositiveButton(R.string.discard_changes_button, (dialog, which) -> deliver(Activity.RESULT_OK))
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> deliver(Activity.RESULT_CANCELED))
                .create();
    }

    /**
     * With no target fragment set, the choice is silently dropped. Dismissing by Back or by
     * tapping outside calls neither button, so it delivers nothing.
     */
    private void deliver(int resultCode) {
        Fragment target = getTargetFragment();
        if (target != null) {
            // The data intent is always null, so the target must decide on resultCode alone.
            target.onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }
}
