/*
 * Static helpers that build and show Android dialogs: choice lists, one- and two-button alerts, a
 * checkbox dialog, a progress dialog and fragment-hosted pickers. The alert helpers chain into two
 * core builders, showCancelableDialog and showTwoButtonCancelableDialog. Both return null when the
 * activity is null and otherwise return the dialog even if it was not shown. Each show call made
 * on an Activity is skipped when that activity is finishing or destroyed. Two stored listeners
 * only dismiss the dialog and are reused by every caller.
 */
package com.synelix.vume.utils.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.CheckBoxCallback;
import com.synelix.vume.callbacks.PositionCallback;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.dialog.DiscardChangesDialog;
import com.synelix.vume.views.CountryPickerDialog;
import com.synelix.vume.views.CountrySearchDialog;
import com.synelix.vume.views.CountryPickerDialog.OnCountrySelectedListener;

public class DialogHelper {
    /**
     * Holds no state, so one instance serves every dialog; it closes whichever dialog invoked it.
     */
    private static DialogInterface.OnClickListener dismissClickListener =
            (dialog, which) -> dialog.dismiss();

    private static DialogInterface.OnCancelListener dismissCancelListener =
            (dialog) -> dialog.dismiss();

    public static DialogInterface.OnCancelListener getDismissCancelListener() {
        return dismissCancelListener;
    }

    public static DialogInterface.OnClickListener getDismissClickListener() {
        return dismissClickListener;
    }

    @Deprecated
    public static void showBitrateDialog(Activity context, int fromBitrate, PositionCallback positionCallback) {
        // Each resource array entry becomes one list row labelled with its number plus the
        // kilobit-per-second unit. The array index doubles as the row index.
        final int[] bitrateValueArray = AppUtils.getResources().getIntArray(R.array.possible_bitrate_values_array);
        String[] bitrateArray = new String[bitrateValueArray.length];
        // Stays -1 when fromBitrate is not in the array, which leaves no row checked. With
        // duplicate values the last match wins, because the loop never breaks. Example: values
        // {500, 1000} and fromBitrate 1000 give selectedIndex 1.
        int selectedIndex = -1;

        for (int i = 0; i < bitrateValueArray.length; ++i) {
            if (bitrateValueArray[i] == fromBitrate) {
                selectedIndex = i;
            }
            bitrateArray[i] = bitrateValueArray[i] + " " + AppUtils.getString(R.string.string_kilobit_per_second);
        }

        AlertDialog.Builder selectQualityDialog = new AlertDialog.Builder(context);
        selectQualityDialog.setTitle(AppUtils.getString(R.string.title_change_bitrate));
        selectQualityDialog.setSingleChoiceItems(bitrateArray, selectedIndex,
                (dialog, which) -> {
                    if (positionCallback != null) {
                        // The callback gets the bitrate value, not the row position: tapping row 0
                        // of {500, 1000} reports 500. The dialog then closes, so one tap both
                        // selects and dismisses.
                        positionCallback.onPositionChanged(bitrateValueArray[which]);
                    }
                    dialog.dismiss();
                });
        AlertDialog alertDialog = selectQualityDialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Showing a window on a finishing or destroyed activity can fail, so in that case the
        // dialog is dropped without notice.
        if (!context.isFinishing() && !context.isDestroyed()) {
            alertDialog.show();
        }
    }

    @Deprecated
    public static void showBackButtonDialog(Activity context, DialogInterface.OnClickListener backButtonClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(AppUtils.getString(R.string.stream_back_button_dialog));
        dialog.setPositiveButton(R.string.yes, backButtonClickListener);
        // A null listener still closes the dialog on tap, because alert buttons dismiss
        // automatically; "no" only closes it.
        dialog.setNegativeButton(R.string.no, null);
        if (!context.isFinishing() && !context.isDestroyed()) {
            dialog.show();
        }
    }

    @Deprecated
    public static AlertDialog showSimpleDialog(Activity context, String title, String message, String positiveButtonName) {
        // Routes through showPositiveButtonDialog into showCancelableDialog with cancelable true.
        // Back press closes the dialog, and the button only dismisses it.
        return showPositiveButtonDialog(context, title, message, positiveButtonName, dismissClickListener);
    }

    @Deprecated
    public static AlertDialog showCancelableDialog(Activity context, String title, String message, String positiveButtonName, boolean isCancelable, DialogInterface.OnClickListener dialogClickListener) {
        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonName, dialogClickListener);
            // Outside taps never close it; isCancelable only decides whether back press does.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(isCancelable);
            if (!context.isFinishing() && !context.isDestroyed()) {
                alertDialog.show();
            }
            // Returned even when the guard above skipped show, so a non-null result does not mean
            // the dialog is visible.
            return alertDialog;
        } else {
            timber.log.Timber.d("Dialog helper problem: context = null");
            return null;
        }
    }

    @Deprecated
    public static AlertDialog showPositiveButtonDialog(Activity context, String title, String message, String positiveButtonName, DialogInterface.OnClickListener dialogClickListener) {
        return showCancelableDialog(context, title, message, positiveButtonName, true, dialogClickListener);
    }

    @Deprecated
    public static AlertDialog showOkCancelDialog(Activity context, String title, String message, DialogInterface.OnClickListener okClickListener) {
        // Cancel uses the stored dismiss listener and no cancel listener is attached, so only ok
        // reaches the caller.
        return showTwoButtonCancelableDialog(context, title, message, AppUtils.getString(R.string.button_ok),
                AppUtils.getString(R.string.button_cancel), okClickListener, dismissClickListener, null);
    }

    @Deprecated
    public static AlertDialog showTwoButtonDialog(Activity context, String title, String message, String positiveButtonName,
                                                  String negativeButtonName, DialogInterface.OnClickListener firstClickListener,
                                                  DialogInterface.OnClickListener secondClickListener) {
        return showTwoButtonCancelableDialog(context, title, message, positiveButtonName, negativeButtonName,
                firstClickListener, secondClickListener, null);
    }

    @Deprecated
    public static AlertDialog showTwoButtonCancelableDialog(Activity context, String title, String message, String positiveButtonName,
                                                            String negativeButtonName, DialogInterface.OnClickListener firstClickListener,
                                                            DialogInterface.OnClickListener secondClickListener,
                                                            DialogInterface.OnCancelListener cancelListener) {
        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonName, firstClickListener);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonName, secondClickListener);
            if (!context.isFinishing() && !context.isDestroyed()) {
                alertDialog.show();
            }
            // These settings are applied to the dialog after show. Outside taps do not cancel it,
            // but back press still can because it stays cancelable. That runs cancelListener when
            // one was given.
            alertDialog.setCanceledOnTouchOutside(false);
            if (cancelListener != null) {
                alertDialog.setOnCancelListener(cancelListener);
            }
            return alertDialog;
        } else {
            timber.log.Timber.d("Dialog helper problem: context = null");
            return null;
        }
    }

    @Deprecated
    public static AlertDialog showCheckboxDialog(Activity context, String title, String message, boolean isChecked,
                                                 String checkBoxText, String buttonText,
                                                 CheckBoxCallback changeCheckBoxCallback,
                                                 DialogInterface.OnClickListener buttonClickListener) {
        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);

            // Inflated with a null parent because the dialog hosts the view. The layout must
            // contain a CheckBox with id checkbox.
            View dontShowAgainLayout = context.getLayoutInflater().inflate(R.layout.dialog_checkbox, null);
            alertDialog.setView(dontShowAgainLayout);
            CheckBox dontShowAgainCheckBox = dontShowAgainLayout.findViewById(R.id.checkbox);
            dontShowAgainCheckBox.setChecked(isChecked);
            dontShowAgainCheckBox.setText(checkBoxText);
            // Every click hands the checkbox itself to the callback, which can read or change its
            // state. The callback must be non-null or the click throws.
            dontShowAgainCheckBox.setOnClickListener((checkBox) -> {
                changeCheckBoxCallback.applyToCheckBox((CheckBox) checkBox);
            });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, buttonClickListener);

            if (!context.isFinishing() && !context.isDestroyed()) {
                alertDialog.show();
            }
            // Neither outside taps nor back press close it, so its single button is the only way
            // out.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            return alertDialog;
        } else {
            timber.log.Timber.d("Dialog helper problem: context = null");
            return null;
        }
    }

    @Deprecated
    public static ProgressDialog createProgressDialog(Activity context, String title, String message) {
        if (context != null) {
            // Created but not shown: the caller must show it and later dismiss it. Indeterminate
            // and not cancelable, it stays up until the caller dismisses it.
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            return progressDialog;
        } else {
            timber.log.Timber.d("Dialog helper problem: context = null");
            return null;
        }
    }

    @Deprecated
    public static void showCountryListDialog(FragmentManager fragmentManager, OnCountrySelectedListener onCountrySelectedListener) {
        CountryPickerDialog countryPickerDialog = CountrySearchDialog.builder().build();
        countryPickerDialog.setListener(onCountrySelectedListener);
        // The fixed tag identifies this dialog inside the fragment manager.
        countryPickerDialog.show(fragmentManager, "countryListDialog");
    }

    public static void showTargetedDialog(@NonNull Fragment fragment, int requestCode) {
        // Null while the fragment is not attached; then nothing is shown and the caller gets no
        // signal.
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            DiscardChangesDialog discardDialog = new DiscardChangesDialog();
            // Stores the fragment and requestCode as the dialog's target, so the dialog can
            // address its result to that fragment.
            discardDialog.setTargetFragment(fragment, requestCode);
            discardDialog.show(fragmentManager, DiscardChangesDialog.class.getName());
        }
    }

    @Deprecated
    public static void showAttachmentsAlert(Activity activity, DialogInterface.OnClickListener attachmentsAlertPositiveListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.attachments_local_media_alert_title)
                .setMessage(R.string.attachments_local_media_alert_message)
                .setPositiveButton(R.string.button_ok, attachmentsAlertPositiveListener)
                .setNegativeButton(R.string.button_cancel, null)
                .create();
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }

    public static void showNotImplementedDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.non_implemented_dialog_title)
                .setMessage(R.string.non_implemented_dialog_message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }

}
