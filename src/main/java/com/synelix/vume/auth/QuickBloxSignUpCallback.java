/*
 * Handles the result of the QuickBlox sign-up that BaseLoginFragment.onUserLoaded starts when
 * neither the profile nor the session has a QuickBlox id. On success, or on HTTP 422 followed by a
 * successful sign-in with the same identity, it writes the QuickBlox id into the profile and calls
 * updateUser with the fragment as callback, so the outcome re-enters onUserLoaded. Any other
 * failure signs out of Cognito, clears the fragment's loading state and shows the profile-loading
 * error.
 */
package com.synelix.vume.auth;

import android.os.Bundle;

import com.synelix.vume.R;
import com.synelix.vume.chat3.ChatSessionManager;
import com.synelix.vume.chat3.QuickBloxUserHelper;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.ErrorReporter;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import logging.core.Logger;

class QuickBloxSignUpCallback implements QBEntityCallback {
    /**
     * Relies on the fragment's signInManager having been created before this callback fires.
     */
    final BaseLoginFragment loginFragment;
    final User user;

    QuickBloxSignUpCallback(BaseLoginFragment fragment, User user) {
        loginFragment = fragment;
        this.user = user;
    }

    @Override
    public void onError(QBResponseException e) {
        // A 422 is taken to mean the QuickBlox user already exists, so it signs in with a user
        // built from the same identity id.
        if (e.getHttpStatusCode() == 422) {
            //In this case we assume that the user already exists and sign in to quickblox
            ChatSessionManager.getInstance().signIn(QuickBloxUserHelper.createQuickBloxUser(user.getIdentityId()), new QBEntityCallback() {
                @Override
                public void onSuccess(Object o, Bundle bundle) {
                    QBUser qbUser = (QBUser) o;
                    user.setQbId(qbUser.getId().toString());
                    // Unlike the sign-up success path, this path also stores the QBUser in the
                    // session.
                    SessionManager.getInstance().setQbUser(qbUser);
                    loginFragment.signInManager
                            .updateUser(user, loginFragment);

                    ErrorReporter.logEvent("Quickblox", "BaseLoginFragment -> VuMeQuickBloxAuthManager.signIn success");
                }

                @Override
                public void onError(QBResponseException e) {
                    // Ends the login the same way as the non-422 failure below.
                    ErrorReporter.recordException("Quickblox", e, null, null);
                    CognitoClientManager.getInstance().signOut();
                    loginFragment.loading = false;
                    loginFragment.hideProgress();
                    loginFragment.showAlert(R.string.error_general,
                            R.string.error_loading_user_profile, null);
                }
            });
        } else {
            CognitoClientManager.getInstance().signOut();
            loginFragment.loading = false;
            loginFragment.hideProgress();
            loginFragment.showAlert(R.string.error_general,
                    R.string.error_loading_user_profile, null);
        }

        // Logged for every sign-up error, including a 422, before the asynchronous sign-in has
        // finished.
        ErrorReporter.logEvent("Quickblox", String.format("BaseLoginFragment -> VuMeQuickBloxAuthManager.signUp error: %s ", e.getMessage()));
        Logger.logWarning(e);
    }

    @Override
    public void onSuccess(Object o, Bundle bundle) {
        QBUser newQbUser = (QBUser) o;
        ErrorReporter.logEvent("Quickblox", "BaseLoginFragment -> VuMeQuickBloxAuthManager.signUp success");
        // The numeric QuickBlox id is stored in the profile as a string.
        user.setQbId(newQbUser.getId().toString());
        loginFragment.signInManager
                .updateUser(user, loginFragment);
    }
}
