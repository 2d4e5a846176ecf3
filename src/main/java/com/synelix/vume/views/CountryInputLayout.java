/*
 * A text input layout whose field works as a country picker instead of a keyboard field. After
 * attachPicker has wired the field, touching it opens a country list dialog. The dialog's
 * callbacks write the chosen display name into the field and keep the code in countryCode.
 * dialogShown stops a second dialog from opening while one is up. pendingShow records a dismissal
 * that happened while the activity was finishing, so showPendingPicker can reopen the list later.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.dialogs.DialogHelper;

import java.util.List;
import java.util.Locale;

public class CountryInputLayout extends TextInputLayout implements View.OnTouchListener, CountryPickerDialog.OnCountrySelectedListener {
    protected transient EditText inputField;
    private String countryCode;
    /**
     * True while a picker dialog is open or has been reattached; selection and dismissal clear it.
     */
    private boolean dialogShown;
    /**
     * Set by onDismissed and consumed once by showPendingPicker.
     */
    private boolean pendingShow;

    public CountryInputLayout(Context context) {
        this(context, null);
    }

    private void setCountry(String name, String code) {
        this.countryCode = code;
        inputField.setText(name);
    }

    private void showCountryPicker() {
        FragmentActivity activity = AppUtils.toFragmentActivity(getContext());
        // The dialog opens only on a live activity with none already shown, and the flag is set
        // right after so repeated touch events don't stack dialogs.
        if (AppUtils.isActivityAlive(activity) && !dialogShown) {
            DialogHelper.showCountryListDialog(activity.getSupportFragmentManager(), this);
            dialogShown = true;
        }
    }

    public void setCountryCode(String code) {
        // Only a two-letter value is treated as a region code, e.g. "DE" becomes Locale("", "DE"),
        // whose default-locale display name is shown while "DE" is kept. Any other length, such as
        // "Germany", is shown as typed and the code is cleared.
        if (code.length() == 2) {
            Locale locale = new Locale("", code);
            setCountry(locale.getDisplayName(), code);
        } else {
            countryCode = null;
            inputField.setText(code);
        }
    }

    /**
     * Turns off the soft keyboard and text entry so the field only reacts to touch. Then it
     * re-attaches this view as listener to any CountrySearchDialog the fragment manager still
     * holds and marks it shown, so a touch doesn't open a second one.
     */
    public void attachPicker() {
        inputField.setOnTouchListener(this);
        inputField.setShowSoftInputOnFocus(false);
        inputField.setInputType(InputType.TYPE_NULL);

        FragmentActivity activity = AppUtils.toFragmentActivity(getContext());

        List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();

        for (Fragment f : fragmentList) {
            if (f instanceof CountrySearchDialog) {
                ((CountrySearchDialog) f).setListener(this);
                dialogShown = true;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        showCountryPicker();
        // Returning false leaves the event unconsumed, so the field's own touch handling still
        // runs.
        return false;
    }

    public CountryInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showPendingPicker() {
        if (pendingShow) {
            pendingShow = false;
            showCountryPicker();
        }
    }

    @Override
    public void onCountrySelected(String name, String code) {
        countryCode = code;
        inputField.setText(name);
        dialogShown = false;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public void onDismissed(boolean finishingActivity) {
        dialogShown = false;
        // Once true, pendingShow stays true until showPendingPicker clears it; a later dismissal
        // with finishingActivity false does not reset it.
        if (!pendingShow) {
            pendingShow = finishingActivity;
        }
    }
}
