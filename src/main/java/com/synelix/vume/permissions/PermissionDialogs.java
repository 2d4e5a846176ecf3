/*
 * Static helpers only; the private constructor keeps the class from being instantiated. The two
 * show methods build platform AlertDialogs on the given activity and send their positive buttons
 * to openAppSettings, which opens this app's details page in system settings by a package: URI.
 * The rest are click-listener shaped callbacks for use as method references.
 */
package com.synelix.vume.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.synelix.vume.R;

/**
 * Dialogs shown when a permission the camera screen needs is missing; each leads to the system
 * settings where it can be granted.
 */
public final class PermissionDialogs {

    private PermissionDialogs() {
    }

    /** Camera or microphone permission is missing: the screen can't work, so it closes after the dialog. */
    public static void showCameraErrorDialog(final Activity activity) {
        // No dialog is put on an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Not cancelable, so the only ways out are the two buttons, and both finish the activity,
        // the positive one after starting the settings screen.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.permission_camera_error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_grant_button, (dialog, which) -> {
                    openAppSettings(activity);
                    activity.finish();
                })
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> activity.finish())
                .show();
    }

    public static void showStoragePermissionDialog(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        // Unlike the camera dialog this one can be cancelled and leaves the activity open; its
        // negative button only dismisses.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.muxer_storage_permission_denied)
                .setPositiveButton(R.string.permission_grant_button, (dialog, which) -> openAppSettings(activity))
                .setNegativeButton(R.string.button_cancel, PermissionDialogs::dismissDialog)
                .show();
    }

    /** Opens the system screen that allows drawing over other apps. */
    public static void openOverlaySettings(DialogInterface dialog, int which) {
        // The dialog's own context starts the settings screen, so this works as a click listener
        // on any dialog without holding an activity.
        Context context = ((Dialog) dialog).getContext();
        dialog.dismiss();
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())));
    }

    /**
     * Two shapes of dismiss, one matching a button click listener and one taking only the dialog,
     * for use as method references.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    private static void openAppSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }
}
