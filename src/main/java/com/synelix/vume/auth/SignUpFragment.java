/*
 * Registers an account by email and password, handles the confirmation-code step, and signs the
 * user in once the account is usable. startSignUp normalises the email, guards with the inherited
 * loading flag and passes the fragment to ServiceHelper.checkConnection; showLoading then calls
 * CognitoClientManager.signUp with this fragment as callback. A confirmed sign-up, a confirmed
 * code or a successful EmailSignUpService response each lead to retrySignIn. An unconfirmed
 * account instead clears loading and reports to the hosting activity through SignUpListener.
 * confirmationUser is saved when a code is required, and submitCode depends on it.
 */
package com.synelix.vume.auth;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.services.cognitoidentityprovider.model.AliasExistsException;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.UserLambdaValidationException;
import com.synelix.vume.R;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.network.auth.EmailSignUpService;
import com.synelix.vume.utils.ServiceHelper;
import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;

public class SignUpFragment extends BaseLoginFragment implements EmailSignUpService.ResponseCallback, CognitoClientManager.SignUpCallback, CognitoClientManager.ConfirmCodeCallback {
    /**
     * Set only by onConfirmationCodeRequired; while it is null, submitCode does nothing and
     * hasPendingConfirmation returns false.
     */
    private CognitoUser confirmationUser;

    public interface SignUpListener {
        void onCodeNeeded(@NonNull CognitoUser cognitoUser);

        void onSignUpComplete(@NonNull CognitoUser cognitoUser);

        void onVerifyAccepted(@NonNull CognitoUser cognitoUser);
    }

    public void startSignUp(String email, String password) {
        if (!this.loading) {
            this.loading = true;
            showProgress();
            ServiceHelper.checkConnection("api-gateway.example", this);
            // Lower-cased and trimmed, so " ABC " becomes "abc"; the password is kept as typed.
            this.email = email.toLowerCase().trim();
            this.password = password;
        }
    }

    public void submitCode(@NonNull String code) {
        // Needs both an idle state and a user from an earlier code request; the code goes straight
        // to confirmCode without a connection check.
        if (!this.loading && this.confirmationUser != null) {
            this.loading = true;
            showProgress();
            CognitoClientManager.getInstance().confirmCode(this.confirmationUser, code, this);
        }
    }

    @Override
    public void showLoading() {
        CognitoClientManager.getInstance().signUp(this.email, this.password, this);
    }

    @Override
    public void onCodeConfirmationFailed(Exception exception) {
        // Internal errors are tested first, then the two specific exception types; any other
        // failure is shown as bad credentials.
        if (CognitoJWTParser.isCognitoInternalError(exception)) {
            showServerUnreachableError();
        } else if (exception instanceof AliasExistsException) {
            showSignUpError(R.string.dialog_message_user_already_exists);
        } else if (exception instanceof CodeMismatchException) {
            showSignUpError(R.string.dialog_message_code_confirmation_failed);
        } else {
            showBadCredentialsError();
        }
    }

    @Override
    public void onCodeConfirmed() {
        retrySignIn();
    }

    @Override
    public void onConfirmationCodeRequired(@NonNull CognitoUser user) {
        // Clearing loading lets submitCode run once the user has entered the code.
        this.loading = false;
        hideProgress();
        this.confirmationUser = user;
        FragmentActivity activity = getActivity();
        if (activity instanceof SignUpListener) {
            ((SignUpListener) activity).onCodeNeeded(user);
        }
    }

    @Override
    public void onSignUpFailed(String email, Exception exception) {
        String result;
        boolean networkError = CognitoJWTParser.isCognitoInternalError(exception);
        if (networkError) {
            result = "network_or_internal_error";
            showServerUnreachableError();
        } else if (exception instanceof UserLambdaValidationException) {
            // A lambda validation failure counts as already-exists only when its message contains
            // UserAlreadyExistsError; a null or any other message is treated as wrong credentials.
            String errMsg = ((UserLambdaValidationException) exception).getErrorMessage();
            if (errMsg == null || !errMsg.contains("UserAlreadyExistsError")) {
                result = "wrong_credentials";
                showBadCredentialsError();
            } else {
                result = "user_already_exists";
                showSignUpError(R.string.dialog_message_user_already_exists);
            }
        } else {
            result = "wrong_credentials";
            showBadCredentialsError();
        }
        String serverMsg = exception == null ? "<null>" : exception.getMessage();
        Map<String, Object> attributes = new HashMap<>();
        // The email passed to this callback is recorded alongside the result and the server
        // message.
        attributes.put("email", email);
        attributes.put("result", result);
        attributes.put("serverMsg", serverMsg);
        NewRelic.recordCustomEvent("MobileCognito", "SignUp", attributes);
    }

    @Override
    public void onSignUpFailedAlreadyExists() {
        showSignUpError(R.string.dialog_message_user_already_exists);
    }

    @Override
    public void onSignUpFailedWithError() {
        showSignUpError(R.string.error_server_unreachable_message);
    }

    @Override
    public void onSignUpSuccessful() {
        retrySignIn();
    }

    @Override
    public void onSignedUp(@NonNull CognitoUser user, boolean confirmed) {
        // A confirmed account needs no code, so sign-in starts at once and loading stays set.
        if (confirmed) {
            retrySignIn();
            return;
        }
        this.loading = false;
        hideProgress();
        // onVerifyAccepted runs only from the alert's click listener, whereas onSignUpComplete
        // below is called straight away, so the activity hears of completion first.
        showAlert(R.string.dialog_title_email_verification_required, R.string.dialog_message_email_verification_required, (dialog, which) -> {
            FragmentActivity activity = SignUpFragment.this.getActivity();
            if (activity instanceof SignUpListener) {
                ((SignUpListener) activity).onVerifyAccepted(user);
            }
        });
        FragmentActivity activity = getActivity();
        if (activity instanceof SignUpListener) {
            ((SignUpListener) activity).onSignUpComplete(user);
        }
    }

    @Override
    protected String getProgressTitle() {
        return getString(R.string.dialog_sign_up_in_progress_title);
    }

    @Override
    protected boolean shouldShowProgress() {
        // progressPending comes from the parent class; either flag keeps the progress dialog
        // showing.
        return this.loading || this.progressPending;
    }

    public boolean hasPendingConfirmation() {
        return this.confirmationUser != null;
    }

    /**
     * Shared failure exit: it resets loading so startSignUp or submitCode can be tried again.
     */
    private void showSignUpError(int messageId) {
        this.loading = false;
        hideProgress();
        showAlert(R.string.dialog_sign_up_failed_error_title, messageId, null);
    }
}
