/*
 * Collects the reset code and the new password twice, then passes the email, the trimmed code and
 * the password to a fragment with no view, SetPasswordFragment, which makes the change. The
 * fragment reports back through onPasswordChanged, which ends the screen with RESULT_OK.
 * FormActivity supplies the validation and submit flow: it reads the code as the primary input and
 * the password as the secondary input, then calls onSubmitWithSecondary.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.synelix.vume.auth.SetPasswordFragment;
import com.synelix.vume.utils.KeyboardUtils;

/**
 * Sets a new password with the code sent by the password reset (SetPasswordActivity_ binds the
 * views and reads the email extra). Succeeds with RESULT_OK.
 */
@SuppressLint("Registered")
public class SetPasswordBaseActivity extends FormActivity implements SetPasswordFragment.PasswordChangeListener {

    protected View rootView;

    protected EditText passwordField;

    protected EditText confirmPasswordField;

    protected EditText confirmationCodeField;

    protected Button submitButton;

    protected String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is looked up by tag, and the fragment manager restores it after recreation,
        // so adding it only when absent keeps a single instance.
        if (getSupportFragmentManager().findFragmentByTag("SET_PASSWORD_FRAGMENT_TAG") == null) {
            getSupportFragmentManager().beginTransaction().add(new SetPasswordFragment(), "SET_PASSWORD_FRAGMENT_TAG").commit();
        }
    }

    @NonNull
    @Override
    protected EditText getPrimaryInput() {
        return confirmationCodeField;
    }

    @Override
    protected EditText getSecondaryInput() {
        return passwordField;
    }

    @Override
    protected boolean isInputValid() {
        // The single & evaluates both sides, so the password match is still checked when the base
        // validation has already failed.
        return super.isInputValid() & KeyboardUtils.arePasswordsMatching(passwordField, confirmPasswordField);
    }

    protected void submitPassword() {
        submitInput();
    }

    @Override
    protected void onSubmitWithSecondary(String code, String password) {
        // When no fragment is found under the tag, the submit does nothing.
        SetPasswordFragment fragment = (SetPasswordFragment) getSupportFragmentManager().findFragmentByTag("SET_PASSWORD_FRAGMENT_TAG");
        if (fragment != null) {
            fragment.startChangePassword(email, code.trim(), password);
        }
    }

    @Override
    public void onPasswordChanged() {
        setResult(RESULT_OK);
        finish();
    }

    protected void closeScreen() {
        finish();
    }
}
