/*
 * Changes a user's password from an old value to a new one, then hands success to the hosting
 * activity or shows an alert on failure. startChangePassword marks a request in progress, shows
 * progress, passes the fragment to ServiceHelper.checkConnection and saves the three values.
 * showLoading later sends those values through CognitoClientManager.changePassword. hideLoading
 * and showError turn connection problems into alerts, and every failure clears the flag and hides
 * progress through showChangeError before the alert appears.
 */
package com.synelix.vume.auth;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.synelix.vume.R;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.listeners.loading.LoadingView;
import com.synelix.vume.utils.ServiceHelper;
import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordFragment extends ProgressAlertFragment implements LoadingView {
    private boolean requestInProgress = false;
    private String username;
    private String oldPassword;
    private String newPassword;

    public interface PasswordChangeListener {
        void onPasswordChanged();
    }

    /**
     * Shared exit for every failure: it resets the guard so startChangePassword can be called
     * again.
     */
    private void showChangeError(int messageId) {
        this.requestInProgress = false;
        hideProgress();
        showAlert(R.string.dialog_set_password_failed_error_title, messageId, null);
    }

    @Override
    public void showLoading() {
        CognitoClientManager.getInstance().changePassword(this.username, this.oldPassword, this.newPassword, new CognitoClientManager.ChangePasswordCallback() {
            @Override
            public void onPasswordChanged() {
                SetPasswordFragment.this.requestInProgress = false;
                SetPasswordFragment.this.hideProgress();
                FragmentActivity activity = SetPasswordFragment.this.getActivity();
                // The activity is told only if it implements PasswordChangeListener; otherwise
                // success just hides the progress.
                if (activity instanceof PasswordChangeListener) {
                    ((PasswordChangeListener) activity).onPasswordChanged();
                }
            }

            @Override
            public void onPasswordChangeFailed(Exception exception) {
                handleChangeError(exception);
            }
        });
    }

    @Override
    public void hideLoading() {
        showChangeError(R.string.error_no_connection_message);
    }

    @Override
    public void showError() {
        showChangeError(R.string.error_server_unreachable_message);
    }

    @Override
    protected String getProgressTitle() {
        return getString(R.string.dialog_set_password_in_progress_title);
    }

    @Override
    protected boolean shouldShowProgress() {
        // Only the request flag is consulted here, not the inherited progressPending.
        return this.requestInProgress;
    }

    public void startChangePassword(@NonNull String username, @NonNull String oldPassword, @NonNull String newPassword) {
        if (!this.requestInProgress) {
            this.requestInProgress = true;
            showProgress();
            ServiceHelper.checkConnection("api-gateway.example", this);
            this.username = username;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }

    /**
     * Order matters: CodeMismatchException is matched before the internal-error check, and
     * anything matching neither falls to server_error with the generic message.
     */
    private void handleChangeError(Exception exception) {
        String result;
        int message;
        if (exception instanceof CodeMismatchException) {
            result = "code_mismatch";
            message = R.string.dialog_message_code_confirmation_failed;
        } else if (CognitoJWTParser.isCognitoInternalError(exception)) {
            result = "network_or_internal_error";
            message = R.string.error_server_unreachable_message;
        } else {
            result = "server_error";
            message = R.string.media_search_unknown_error;
        }
        showChangeError(message);
        // A null exception is logged as <null>; the event is recorded after the alert is
        // requested.
        String serverMsg = exception == null ? "<null>" : exception.getMessage();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("result", result);
        attributes.put("serverMsg", serverMsg);
        NewRelic.recordCustomEvent("MobileCognito", "SetPassword", attributes);
    }
}
