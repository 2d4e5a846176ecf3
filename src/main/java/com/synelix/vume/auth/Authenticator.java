/*
 * Connects the device account system to the app's sign-in. Adding an account returns an intent for
 * SignInActivity_ that carries the caller's response. getAuthToken answers with the current id
 * token or, when there is none, with that same sign-in intent. The remaining operations either do
 * nothing or report that they are not supported.
 */
package com.synelix.vume.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.synelix.vume.activity.SignInActivity_;
import com.synelix.vume.network.auth.CognitoClientManager;

/**
 * The device account of type R.string.account_type. Adding an account opens sign-in, which stores
 * the account itself; the auth token is the user pool's id token.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    /**
     * Kept so the sign-in intent can be built.
     */
    private final Context context;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, SignInActivity_.class);
        // The response travels with the intent so that sign-in can report the new account back to
        // AccountManager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        String token = CognitoClientManager.getInstance().getIdToken();
        if (token == null) {
            // With no token, the caller receives the sign-in intent instead of a token, exactly as
            // from addAccount.
            return addAccount(response, account.type, authTokenType, null, options);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Only an empty or absent feature list is supported; asking for any feature answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing properties is not offered, and callers get an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
