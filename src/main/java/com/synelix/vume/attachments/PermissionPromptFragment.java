/*
 * Base for attachment tabs that show either a permission prompt or their content, depending on
 * whether CommonUtils.hasAllPermissions reports all permissions granted. When the parent dialog is
 * not selectable, the tab shows a hint instead. setupFromParent needs the views bound and a parent
 * implementing DialogSelection. requestRuntimePermissions asks for permissions with request code
 * 1, and onRequestPermissionsResult re-checks the views for that code. openStreamScreen starts the
 * stream screen with the parent's dialog id, then dismisses the parent sheet.
 */
package com.synelix.vume.attachments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.synelix.vume.activity.StreamScreenActivity_;
import com.synelix.vume.callbacks.DialogSelection;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.utils.CommonUtils;

public class PermissionPromptFragment extends BaseFragment {

    View permissionPromptView;

    View contentView;

    TextView hintTextView;

    private DialogSelection attachmentsParent;

    private void updatePermissionViews() {
        // Exactly one of the prompt and the content is visible at a time.
        if (CommonUtils.hasAllPermissions()) {
            permissionPromptView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            permissionPromptView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches requestRuntimePermissions. Other codes leave the views unchanged.
            case 1:
                updatePermissionViews();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void setupFromParent() {
        if (!(getParentFragment() instanceof DialogSelection)) {
            throw new RuntimeException("Parent fragment must implement MessageAttachmentsDialogInterface!");
        }
        attachmentsParent = (DialogSelection) getParentFragment();

        // When the parent is not selectable, only the hint is visible and both the prompt and the
        // content are hidden.
        if (attachmentsParent.isSelectable()) {
            updatePermissionViews();
            hintTextView.setVisibility(View.GONE);
        } else {
            hintTextView.setVisibility(View.VISIBLE);
            permissionPromptView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        }
    }

    protected void requestRuntimePermissions() {
        // The result comes back through onRequestPermissionsResult with code 1.
        requestPermissions(CommonUtils.getPermissions(), 1);
    }

    void openStreamScreen() {
        // Reads the dialog id from attachmentsParent, so setupFromParent must have run first.
        StreamScreenActivity_
                .newIntentBuilder(this)
                .setShareChatDialogId(attachmentsParent.getDialogId())
                .start();

        // Closes the enclosing sheet once the stream screen has been started.
        if (getParentFragment() instanceof BottomSheetDialogFragment) {
            ((BottomSheetDialogFragment) getParentFragment()).dismiss();
        }
    }
}
