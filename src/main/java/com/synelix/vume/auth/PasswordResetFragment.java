/*
 * Requests a password-reset code for an email and hands success to the hosting activity or shows
 * an alert on failure. startPasswordReset sets requestInProgress, shows progress and passes the
 * fragment to ServiceHelper.checkConnection. The LoadingView overrides then act on the outcome:
 * showLoading sends the reset request, hideLoading shows a no-connection alert and showError a
 * server-unreachable alert. Every failure goes through showResetError, which clears the flag and
 * hides progress before the alert.
 */
package com.synelix.vume.auth;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.services.cognitoidentityprovider.model.LimitExceededException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.synelix.vume.R;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.listeners.loading.LoadingView;
import com.synelix.vume.utils.ServiceHelper;
import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;

public class PasswordResetFragment extends ProgressAlertFragment implements LoadingView {
    /**
     * Blocks a second request while one is pending; it is cleared on success and in
     * showResetError.
     */
    private boolean requestInProgress = false;
    private String email;

    /**
     * Implemented by the hosting activity to move on once a code has been sent; if the activity
     * does not implement it, success only hides the progress.
     */
    public interface ResetCodeListener {
        void onResetReady(@NonNull String email);
    }

    public void startPasswordReset(String email) {
        if (!this.requestInProgress) {
            this.requestInProgress = true;
            showProgress();
            ServiceHelper.checkConnection("api-gateway.example", this);
            this.email = email;
        }
    }

    @Override
    public void showLoading() {
        CognitoClientManager.getInstance().resetPassword(this.email, new CognitoClientManager.ResetPasswordCallback() {
            @Override
            public void onPasswordResetFailed(Exception exception) {
                handleResetError(exception);
            }

            @Override
            public void onPasswordResetInitiated() {
                PasswordResetFragment.this.requestInProgress = false;
                PasswordResetFragment.this.hideProgress();
                FragmentActivity activity = PasswordResetFragment.this.getActivity();
                if (activity instanceof ResetCodeListener) {
                    ((ResetCodeListener) activity).onResetReady(PasswordResetFragment.this.email);
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        showResetError(R.string.error_no_connection_message);
    }

    @Override
    public void showError() {
        showResetError(R.string.error_server_unreachable_message);
    }

    @Override
    protected String getProgressTitle() {
        return getString(R.string.dialog_password_reset_in_progress_title);
    }

    @Override
    protected boolean shouldShowProgress() {
        // progressPending comes from the parent class; progress stays visible while either flag is
        // set.
        return this.requestInProgress || this.progressPending;
    }

    private void showResetError(int messageId) {
        this.requestInProgress = false;
        hideProgress();
        showAlert(R.string.dialog_password_reset_failed_error_title, messageId, null);
    }

    private void handleResetError(Exception exception) {
        String result;
        int message;
        // The internal-error check runs first, so it takes precedence over the exception-type
        // checks below.
        boolean networkError = CognitoJWTParser.isCognitoInternalError(exception);
        if (networkError) {
            result = "network_or_internal_error";
            message = R.string.error_server_unreachable_message;
        } else if (exception instanceof UserNotFoundException) {
            result = "unrecognized_email";
            message = R.string.dialog_message_unrecognized_email;
        } else if (exception instanceof LimitExceededException) {
            result = "attempt_limit_exceeded";
            message = R.string.error_attempt_limit_exceeded;
        } else {
            result = "server_error";
            message = R.string.media_search_unknown_error;
        }
        showResetError(message);
        // A null exception is logged as the text <null>.
        String serverMsg = exception == null ? "<null>" : exception.getMessage();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("result", result);
        attributes.put("serverMsg", serverMsg);
        // Records a MobileCognito custom event named ResetPassword in New Relic with the result
        // key and the server message.
        NewRelic.recordCustomEvent("MobileCognito", "ResetPassword", attributes);
    }
}
