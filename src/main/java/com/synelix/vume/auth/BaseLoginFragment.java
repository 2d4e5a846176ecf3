/*
 * Runs the step after an email and password sign-in with Cognito. On success, onAuthenticated
 * registers an Android account, saves the credentials in SessionManager and asks a lazily created
 * UserLoader for the profile; the answer comes back through onUserLoaded or onErrorLoadingUser.
 * onUserLoaded then makes sure the profile exists remotely and carries a QuickBlox id, looping
 * back through createUserRecord, updateUser or a QuickBloxSignUpCallback until it can store the
 * user and close the login activities. Failures end in showErrorAlert, which clears the loading
 * flag that shouldShowProgress reports. email and password must hold the submitted values before
 * the Cognito callbacks arrive, since both are used here.
 */
package com.synelix.vume.auth;

import android.accounts.Account;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.chat2.UserLoader;
import com.synelix.vume.chat3.ChatSessionManager;
import com.synelix.vume.chat3.QuickBloxUserHelper;
import com.synelix.vume.exceptions.UserProfileNotFoundException;
import com.synelix.vume.listeners.loading.LoadingView;
import com.synelix.vume.model.auth.AuthType;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.network.ddb.tasks.callbacks.UserLoadedCallback;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppConfig;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.workers.QuickBloxWorker;
import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

public abstract class BaseLoginFragment extends ProgressAlertFragment
        implements LoadingView, UserLoadedCallback,
        CognitoClientManager.AuthCallback {

    /**
     * Package-private so QuickBloxSignUpCallback can call updateUser on it; created on the first
     * successful authentication and released in onDestroy.
     */
    UserLoader signInManager;
    protected String email;
    protected String password;
    protected boolean loading = false;

    /**
     * The last profile reported with isOnline true; onErrorLoadingUser falls back to it when a
     * later load fails.
     */
    private User user;
    /**
     * Counts attempts to push the session's QuickBlox id onto the remote profile; it is reset only
     * when the limit in onUserLoaded is passed.
     */
    private int retryCount;

    @Override
    public void hideLoading() {
        showErrorAlert(R.string.login_failed_error_title, R.string.error_no_connection_message);
    }

    @Override
    public void showError() {
        showErrorAlert(R.string.login_failed_error_title, R.string.error_no_connection_message);
    }

    @Override
    public void onAuthenticated(@NonNull CognitoUserSession session, @NonNull String identityId) {
        // Cognito can call back after the fragment is detached; getString and LoaderManager below
        // need an attached fragment.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Logger.info("User is authenticated.");

        // The account is named by the email and stores the password; the result of
        // addAccountExplicitly is ignored.
        Account account = new Account(email, getString(R.string.account_type));
        VuMeApplication.Companion.getInstance().getAccountManager().addAccountExplicitly(account, password, null);

        //Save the credentials to the session
        SessionManager.getInstance().setCredentials(AuthType.EMAIL, email, password, identityId);
        // The id is read back from the session rather than taken from identityId, so the loader
        // uses whatever setCredentials stored.
        String cognitoIdentityId = SessionManager.getInstance().getIdentityId();

        Logger.debug("Attempting to get logged in user object.");

        if (getActivity() == null || !isAdded()) {
            return;
        }

        // Created once and reused, so onUserLoaded and QuickBloxSignUpCallback work with the same
        // loader.
        if (signInManager == null) {
            signInManager = new UserLoader(
                    LoaderManager.getInstance(this));
        }
        // This fragment is passed as the callback, so the result arrives in onUserLoaded or
        // onErrorLoadingUser.
        signInManager.loadUser(cognitoIdentityId, this, isConnected(), false);

    }

    @Override
    public void onAuthenticationFailed(Exception exception) {
        String result;
        String reason;

        // Sorts the failure into a result label for the analytics event and picks the alert to
        // show.
        if (CognitoJWTParser.isCognitoInternalError(exception)) {
            showServerUnreachableError();
            result = "network_or_internal_error";
        } else if (exception instanceof UserNotFoundException) {
            UserNotFoundException unfe = (UserNotFoundException) exception;
            String errMsg = unfe.getErrorMessage();
            // Only these two exact messages count as bad credentials. Any other
            // UserNotFoundException message resets AppConfig and signs in again, which re-enters
            // onAuthenticated or this method.
            if ("User does not exist.".equals(errMsg)
                    || "UserMigration failed with error Cannot read property 'profiles' of undefined.".equals(errMsg)) {
                showBadCredentialsError();
                result = "wrong_credentials";
            } else {
                AppConfig.getInstance().reset();
                retrySignIn();
                result = "account_migrated";
            }
        } else {
            showBadCredentialsError();
            result = "wrong_credentials";
        }

        // eventType stays null for any subclass other than these two.
        String eventType = null;
        if (this instanceof BiometricLoginFragment) {
            eventType = "SignIn";
        } else if (this instanceof SignUpFragment) {
            eventType = "SignUp";
        }

        reason = exception == null ? "<null>" : exception.getMessage();
        Map<String, Object> data = new HashMap<>();
        data.put("email", email);
        data.put("result", result);
        data.put("serverMsg", reason);
        // The event carries the entered email, the result label, and the exception message or
        // "<null>".
        NewRelic.recordCustomEvent("MobileCognito", eventType, data);
    }

    @Override
    public void onDestroy() {
        if (signInManager != null) {
            signInManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void onErrorLoadingUser(Exception e) {
        ErrorReporter.logEvent("BaseLoginFragment", String.format("onErrorLoadingUser -> %s", e.getMessage()));
        // The class must match exactly, so subclasses fall through to the checks below. A missing
        // profile goes to onUserLoaded with the last online user; if that is null, onUserLoaded
        // takes its create-record path.
        if (e.getClass() == UserProfileNotFoundException.class) {
            onUserLoaded(user, false);
            return;
        }
        // With no earlier online profile to fall back on, the Cognito session is ended and the
        // login is reported as failed.
        if (user == null) {
            CognitoClientManager.getInstance().signOut();
            showErrorAlert(R.string.error_general, R.string.error_loading_user_profile);
            return;
        }
        // Continues with the last online profile. isOnline is false, so onUserLoaded already
        // clears the field before the next line does it again.
        onUserLoaded(user, false);
        user = null;
    }

    @Override
    public void onUserLoaded(@Nullable User vuMeUser, boolean isOnline) {
        // Keeps the profile only when it came from the network; offline results leave the field
        // null.
        user = null;
        if(isOnline)
            user = vuMeUser;
        boolean canContinue = true;
        // A null profile or an empty identity id means there is no remote record. createUserRecord
        // reports back to this fragment and so re-enters this method.
        if (vuMeUser == null || TextUtils.isEmpty(vuMeUser.getIdentityId())) {
            ErrorReporter.logEvent("BaseLoginFragment", "User is not yet in remote database.");
            Logger.logWarning("User is not yet in remote database. Attempting to fix this mishap.");
            String cognitoIdentityId = SessionManager.getInstance().getIdentityId();
            signInManager.createUserRecord(cognitoIdentityId, SessionManager.getInstance().getUserEmail(), this);
            return;
        }

        String qbId = SessionManager
                .getInstance().getQbId();


        // The remote profile lacks a QuickBlox id but the session has one, so it is copied in and
        // saved; the update re-enters here. Calls with retryCount 0 to 3 send four updates. On a
        // fifth call with the id still empty, retryCount is 4, so the counter resets and login
        // stops without continuing.
        if (TextUtils.isEmpty(vuMeUser.getQbId())
                && !TextUtils.isEmpty(qbId)) {
            if (retryCount > 3) {
                Logger.info("QB Id is null. User update was unsuccessful.");
                ErrorReporter.logEvent("QB", "user.getQbId() is null. qbId: " + qbId);
                canContinue = false;
                retryCount = 0;
            } else {
                Logger.logWarning("QB Id was saved incorrectly. Let's fix it once and for all!");
                vuMeUser.setQbId(qbId);
                signInManager.updateUser(vuMeUser, this);
                retryCount++;
                canContinue = false;
            }
        } else if (TextUtils.isEmpty(vuMeUser.getQbId())
                && TextUtils.isEmpty(qbId)) {
            Logger.logWarning("User have no QBId, sign up or s ign in to Quicblox to get it");
            ChatSessionManager.getInstance()
                    .signUp(QuickBloxUserHelper.createQuickBloxUser(vuMeUser.getIdentityId()),
                            new QuickBloxSignUpCallback(BaseLoginFragment.this, vuMeUser));
            canContinue = false;
        }

        // Reached only when the remote profile already had a QuickBlox id, whatever the session
        // holds.
        if (canContinue) {
            ErrorReporter.logEvent("BaseLoginFragment", "Logged in user was retrieved and all is well.");
            Logger.info("Logged in user was retrieved and all is well.");

            SessionManager.getInstance().setUser(vuMeUser);
            SessionManager.getInstance().setAuthenticationType(AuthType.EMAIL);

            hideProgress();

            Activity activity = getActivity();
            if (activity != null) {
                KeyboardUtils.hideSoftInput(activity);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                activity.finishAffinity();
            }
            VuMeApplication.Companion.getInstance()
                    .initPubNubFromPreferences();

            QuickBloxWorker.enqueue(0, true);
        }
    }

    @Override
    protected boolean shouldShowProgress() {
        // progressPending covers a showProgress call made while no usable activity existed, so a
        // rebuilt activity still shows the dialog.
        return loading || progressPending;
    }

    /**
     * Reuses the stored email and password; the outcome returns through onAuthenticated or
     * onAuthenticationFailed.
     */
    protected void retrySignIn() {
        CognitoClientManager.getInstance().signIn(email, password, this);
    }

    public void showServerUnreachableError() {
        showErrorAlert(R.string.login_failed_error_title, R.string.error_server_unreachable_message);
    }

    public void showBadCredentialsError() {
        showErrorAlert(R.string.login_failed_credentials_title, R.string.login_failed_credentials_message);
    }

    /**
     * loading is cleared first so that a recreated activity does not show progress again;
     * showAlert ignores the call while another alert is visible.
     */
    private void showErrorAlert(int title, int message) {
        loading = false;
        hideProgress();
        showAlert(title, message, null);
    }
}
