/*
 * A two-step sign-up screen: first email and password, then a confirmation code sent to the user.
 * The network work is done by a SignUpFragment with no view, added under the tag
 * "SIGN_UP_FRAGMENT_TAG" and found again by that tag. awaitingConfirmCode records which step is
 * active. It turns true in onCodeNeeded, and updateFormState then locks the first fields and shows
 * the code field. Once the code is accepted, SignInActivity_ is started with the entered
 * credentials.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.google.android.material.textfield.TextInputLayout;
import com.synelix.vume.R;
import com.synelix.vume.chat4.TitledText;
import com.synelix.vume.auth.SignUpFragment;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.UrlClickListener;
import com.synelix.vume.views.HighlightLinkMovementMethod;

import org.androidannotations.api.builder.ActivityIntentBuilder;

@SuppressLint("Registered")
public class SignUpActivity extends FormActivity implements SignUpFragment.SignUpListener {

    protected EditText emailField;

    protected EditText passwordField;

    protected EditText confirmPasswordField;

    protected EditText confirmationCodeField;

    protected TextInputLayout confirmationCodeLayout;

    protected Button submitButton;

    protected AppCompatTextView termsText;

    /**
     * False until onCodeNeeded; this class does not save it in instance state.
     */
    protected boolean awaitingConfirmCode;

    @Override
    @NonNull
    protected EditText getPrimaryInput() {
        return emailField;
    }

    @Override
    protected EditText getSecondaryInput() {
        return passwordField;
    }

    @Override
    protected boolean isInputValid() {
        // Non-short-circuit so both fields get validated
        return KeyboardUtils.isEmailValid(emailField) & KeyboardUtils.arePasswordsMatching(passwordField, confirmPasswordField);
    }

    /**
     * Applies awaitingConfirmCode to the form. In the code step, the three fields are disabled,
     * the code layout is shown and the button reads as confirm. Otherwise the code layout is GONE
     * and the button reads as create account.
     */
    private void updateFormState() {
        emailField.setEnabled(!awaitingConfirmCode);
        passwordField.setEnabled(!awaitingConfirmCode);
        confirmPasswordField.setEnabled(!awaitingConfirmCode);
        confirmationCodeLayout.setVisibility(awaitingConfirmCode ? View.VISIBLE : View.GONE);
        submitButton.setText(awaitingConfirmCode ? R.string.button_confirm_code_caption : R.string.button_create_account_caption);
    }

    /**
     * Needs termsText, the three fields, confirmationCodeLayout and submitButton to be bound
     * first, since each is dereferenced.
     */
    public void setupViews() {
        HighlightLinkMovementMethod.install(false, termsText).setOnLinkClickListener(new UrlClickListener());

        SignUpFragment mFragment = (SignUpFragment) getSupportFragmentManager().
                findFragmentByTag("SIGN_UP_FRAGMENT_TAG");
        // The fragment is added only when none exists yet, so a re-created activity reuses the one
        // the fragment manager kept.
        if (mFragment == null) {
            mFragment = new SignUpFragment();
            // Added without a container, so it has no view. commit is asynchronous, so a lookup
            // right after this may still return null until the transaction runs.
            getSupportFragmentManager().beginTransaction().
                    add(mFragment, "SIGN_UP_FRAGMENT_TAG").commit();
        }
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes the submit key; any other action goes back to the
                // system.
                if (KeyboardUtils.isSubmitKey(i, keyEvent)) {
                    submitForm();
                    Configuration config = AppUtils.getConfiguration();
                    // The keyboard is hidden after submitting only in landscape.
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        KeyboardUtils.hideKeyboard(confirmPasswordField);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        updateFormState();
    }

    protected void closeScreen() {
        finish();
    }

    protected void openSignIn() {
        KeyboardUtils.hideSoftInput(this);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing sign-in instance if one is below, and
        // this screen then closes.
        SignInActivity_.newBuilder(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        finish();
    }

    public void submitForm() {
        // The same button serves both steps; the flag picks whether it sends the code or the
        // account details.
        if (awaitingConfirmCode) {
            if (isConfirmCodeValid()) {
                SignUpFragment fragment = (SignUpFragment) getSupportFragmentManager().
                        findFragmentByTag("SIGN_UP_FRAGMENT_TAG");
                if (fragment != null) {
                    // The code is trimmed before it is sent. An empty field or a missing fragment
                    // means nothing is sent and no message is shown.
                    fragment.submitCode(confirmationCodeField.getText().toString().trim());
                }
            }
        } else {
            // In the first step, the inherited submitInput handles the email and passwords.
            submitInput();
        }
    }

    protected boolean isConfirmCodeValid() {
        return KeyboardUtils.hasText(confirmationCodeField);
    }


    @Override
    protected void onSubmitWithSecondary(String input, String secondaryInput) {
        SignUpFragment fragment = (SignUpFragment) getSupportFragmentManager().
                findFragmentByTag("SIGN_UP_FRAGMENT_TAG");
        if (fragment != null) {
            fragment.startSignUp(input, secondaryInput);
        }
    }

    @Override
    public void onCodeNeeded(@NonNull CognitoUser user) {
        // The flag is set before updateFormState so the form switches to the code step before
        // focus moves to the code field.
        awaitingConfirmCode = true;
        updateFormState();
        confirmationCodeField.requestFocus();
        Toast.makeText(this, R.string.message_confirm_code_sent, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSignUpComplete(@NonNull CognitoUser user) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        SignUpFragment fragment = (SignUpFragment) getSupportFragmentManager().
                findFragmentByTag("SIGN_UP_FRAGMENT_TAG");
        // The screen closes only in the code step and only when the fragment exists and has no
        // pending confirmation. For example, awaiting=true with a fragment reporting false
        // finishes; a null fragment keeps the screen open.
        if (awaitingConfirmCode && (fragment != null && !fragment.hasPendingConfirmation())) {
            finish();
        }
    }

    @Override
    public void onVerifyAccepted(@NonNull CognitoUser user) {
        // Reads the current field text; the fields were disabled in the code step, not cleared, so
        // they still hold what was entered.
        TitledText credentials = new TitledText(emailField.getText().toString(),
                passwordField.getText().toString());
        ActivityIntentBuilder intentBuilder = SignInActivity_.newBuilder(this);
        // Passed under "mCredentials" together with the email and password text; this activity is
        // not finished here.
        intentBuilder.extra("mCredentials", credentials);
        intentBuilder.start();
    }
}
