/*
 * Shows a text prompt for a group chat's new name and sends the rename to QuickBlox in the
 * background. The host sets dialogId and listener before showing the dialog. dialogId survives
 * recreation through the saved state, but the listener does not. The dialog closes as soon as the
 * request starts. Success reaches the listener only if it still exists, and failure shows a toast
 * through the application context.
 */
package com.synelix.vume.utils.dialog.groupname;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.synelix.vume.R;

import java.lang.ref.WeakReference;

/**
 * Asks for a new group chat name, renames the QuickBlox dialog dialogId and tells the listener.
 */
public class ChangeGroupNameDialog extends DialogFragment {

    /**
     * Bundle key under which dialogId survives recreation of the fragment.
     */
    private static final String KEY_DIALOG_ID = "dialogId";

    /** Set by the host; held weakly so the dialog does not keep a destroyed activity. */
    public WeakReference<GroupNameListener> listener;
    /**
     * Must be set by the host before showing. The system recreates the fragment with this field
     * empty, so onCreateDialog restores it from the saved state.
     */
    public String dialogId;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // savedInstanceState is null on first creation, so the value set by the host is kept then.
        if (savedInstanceState != null) {
            dialogId = savedInstanceState.getString(KEY_DIALOG_ID);
        }
        EditText nameInput = new EditText(requireContext());
        nameInput.setSingleLine(true);
        nameInput.setHint(R.string.change_group_name_hint);
        // The positive button gets a null listener here and is wired after the dialog shows,
        // because a click on a builder-set button always closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.change_group_name_title)
                .setView(nameInput)
                .setPositiveButton(R.string.button_ok, null)
                .setNegativeButton(R.string.button_cancel, null)
                .create();
        // OK keeps the dialog open while the name is empty.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                rename(name);
                // Closes right after starting the request, so the result arrives after the
                // fragment may be gone. That is why rename captures everything it needs
                // beforehand.
                dismiss();
            }
        }));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_DIALOG_ID, dialogId);
    }

    private void rename(final String name) {
        // A new QBChatDialog carries only the id and the new name to the update call.
        QBChatDialog chatDialog = new QBChatDialog();
        chatDialog.setDialogId(dialogId);
        chatDialog.setName(name);
        // Captured now because the fragment may be destroyed or its field changed before the
        // callback runs.
        final WeakReference<GroupNameListener> target = listener;
        // requireContext throws once the fragment is detached, so the application context is taken
        // while it is still attached and used later for the toast.
        final android.content.Context appContext = requireContext().getApplicationContext();
        QBRestChatService.updateGroupChatDialog(chatDialog, new QBDialogRequestBuilder())
                .performAsync(new QBEntityCallback<QBChatDialog>() {
                    @Override
                    public void onSuccess(QBChatDialog updated, Bundle bundle) {
                        // If the listener was never set or has been collected, a successful rename
                        // produces no visible effect.
                        GroupNameListener groupNameListener = target != null ? target.get() : null;
                        if (groupNameListener != null) {
                            groupNameListener.onGroupNamed(name);
                        }
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        // The only sign of failure. The listener is not told about it.
                        Toast.makeText(appContext, R.string.update_failed_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
