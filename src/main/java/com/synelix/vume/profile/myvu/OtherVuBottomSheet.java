/*
 * Bottom sheet of actions on another user's profile: block or unblock them, or send feedback with
 * a screenshot of the screen. setupDialog inflates the layout and hides the block button when
 * userId is the signed-in identity. It shows the unblock label when that user is already blocked
 * and sends both buttons' clicks to onClick. onClick acts by view id and then dismisses the sheet,
 * except when blocking finds the host activity gone or finishing. userId must be non-null before
 * setupDialog runs, because it calls equals on it.
 */
package com.synelix.vume.profile.myvu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.synelix.vume.workers.BlockedUsersWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OtherVuBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    protected String userId;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_block_user:
                // Unblocking is queued at once; blocking first asks for confirmation in a
                // two-button dialog.
                if (UserStorage.isUserBlocked(userId)) {
                    BlockedUsersWorker.enqueueAction(userId, "ACTION_UNBLOCK");
                } else {
                    Activity activity = getActivity();
                    // Returns before dismiss(), so the sheet stays open.
                    if (activity == null || activity.isFinishing()) return;
                    DialogHelper.showTwoButtonDialog(activity,
                            getString(R.string.app_name),
                            getString(R.string.block_user_question),
                            getString(R.string.button_block),
                            getString(R.string.button_cancel),
                            (dialog, which) -> {
                                // The confirm callback fires after the sheet has been
                                // dismissed, so the host activity captured above is used and
                                // checked again before use.
                                if (activity.isFinishing()) return;
                                BlockedUsersWorker.enqueueAction(userId, "ACTION_BLOCK");
                                activity.finish();
                            }, null);
                }
                break;
            case R.id.button_send_feedback:
                Activity activity = getActivity();
                if (activity != null) {
                    // Captures the whole window's root view through its drawing cache, building
                    // the bitmap before the cache is disabled again.
                    View view1 = activity.getWindow().getDecorView().getRootView();
                    view1.setDrawingCacheEnabled(true);
                    view1.buildDrawingCache(true);
                    Bitmap bitmap = Bitmap.createBitmap(view1.getDrawingCache());
                    view1.setDrawingCacheEnabled(false);

                    File file = null;
                    // Screenshots go to the shared Pictures directory, which is created if it is
                    // missing; if mkdirs fails, file stays null and no screenshot is written.
                    File subFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator);

                    boolean success = true;

                    if (!subFolder.exists()) {
                        success = subFolder.mkdirs();
                    }

                    if (success) {
                        // The name is the prefix followed at once by day-month-year, an underscore
                        // and hour-minute-second, so saves in different seconds get different
                        // names.
                        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                        String fileName = "vume_feedback_screenshot" + timeStamp + ".jpg";
                        file = new File(subFolder.getPath() + File.separator + fileName);
                    }

                    Uri screenShotPathUri = null;
                    if (file != null) {
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            // Written as JPEG at quality 80.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.close();

                            // Scanning makes the new image visible to the media store, and the Uri
                            // is set only after the write has succeeded.
                            MediaScannerConnection.scanFile(VuMeApplication.Companion.getAppContext(), new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
                            screenShotPathUri = Uri.fromFile(file);
                        } catch (IOException e) {
                            // feedback is still sent, just without the screenshot
                        }
                    }

                    // Feedback is sent with a null Uri when the folder could not be created or the
                    // file could not be written.
                    KeyboardUtils.sendFeedback(activity, screenShotPathUri);
                }
                break;
        }

        // Reached for both buttons, so the sheet closes after a block, an unblock or a feedback
        // action.
        dismiss();
    }

    @Override public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.other_vu_bottom_sheet_fragment, null);
        dialog.setContentView(contentView);

        Button blockUserButton = contentView.findViewById(R.id.button_block_user);
        View sendFeedback = contentView.findViewById(R.id.button_send_feedback);
        sendFeedback.setOnClickListener(this);

        // A user cannot block themselves, so the button is hidden for the signed-in identity and
        // gets no click listener.
        if (userId.equals(SessionManager.getInstance().getIdentityId())) {
            blockUserButton.setVisibility(View.GONE);
        } else {
            if (UserStorage.isUserBlocked(userId)) {
                blockUserButton.setText(R.string.unblock_user);
            }
            blockUserButton.setOnClickListener(this);
        }
    }
}
