/*
 * Bottom-sheet dialog that sends the chosen privacy value back to the fragment that opened it,
 * then closes.
 */
package com.synelix.vume.views;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Asks for private (only me, 0) or public (2) privacy and returns the choice to the target
 * fragment's onActivityResult, in the {@link #EXTRA_PRIVACY_TYPE} extra.
 */
public class ChangePrivacyDialog extends BaseDialogFragment {

    public static final String EXTRA_PRIVACY_TYPE = "privacyType";

    protected void onPrivateSelected() {
        deliver(0);
    }

    protected void onPublicSelected() {
        deliver(2);
    }

    private void deliver(int privacyType) {
        // With no target fragment the choice is dropped, but the dialog is still dismissed.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    new Intent().putExtra(EXTRA_PRIVACY_TYPE, privacyType));
        }
        dismiss();
    }
}
