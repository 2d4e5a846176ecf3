/*
 * Wraps the Cognito user pool and caching credentials provider that AwsClientManager holds in one
 * process-wide instance, which the UI drives through the callback interfaces below. Sign-up, code
 * confirmation and password reset pass the SDK handler results straight to the caller's callback.
 * Sign-in adds a second step on a new thread: it exchanges the pool's id token for a Cognito
 * identity id before it reports success. The volatile session field is shared by three methods:
 * signIn sets it only after the identity id is known, getSession fills it from the SDK's token
 * cache, and signOut clears it first.
 */
package com.synelix.vume.network.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.exceptions.CognitoNotAuthorizedException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoServiceConstants;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppConfig;
import com.synelix.vume.utils.AwsClientManager;

import java.util.Collections;

/**
 * The app's door to the Cognito user pool (sign-up, code confirmation, sign-in, password reset,
 * sign-out) and to the Cognito identity of the signed-in user. Every callback runs on the main
 * thread.
 */
public class CognitoClientManager {

    /**
     * Result of signIn: onAuthenticated gets the user pool session and the identity id from
     * loadIdentityId; every rejection, including MFA and other challenges, arrives as
     * onAuthenticationFailed.
     */
    public interface AuthCallback {
        void onAuthenticated(@NonNull CognitoUserSession session, @NonNull String identityId);

        void onAuthenticationFailed(Exception exception);
    }

    /**
     * onSignUpFailed also receives the email that was passed to signUp.
     */
    public interface SignUpCallback {
        void onSignedUp(@NonNull CognitoUser user, boolean confirmed);

        void onConfirmationCodeRequired(@NonNull CognitoUser user);

        void onSignUpFailed(String email, Exception exception);
    }

    public interface ConfirmCodeCallback {
        void onCodeConfirmed();

        void onCodeConfirmationFailed(Exception exception);
    }

    public interface ResetPasswordCallback {
        void onPasswordResetInitiated();

        void onPasswordResetFailed(Exception exception);
    }

    public interface ChangePasswordCallback {
        void onPasswordChanged();

        void onPasswordChangeFailed(Exception exception);
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final CognitoClientManager INSTANCE = new CognitoClientManager();

    /**
     * The session of the last sign-in in this process; the SDK's token cache is asked when it is
     * missing or expired.
     */
    private volatile CognitoUserSession session;

    public static CognitoClientManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call rather than kept, so each operation uses the pool AwsClientManager
     * holds at that moment.
     */
    private CognitoUserPool getUserPool() {
        return AwsClientManager.getInstance().getUserPool();
    }

    /**
     * Signs up with the email as user name and as the email attribute. An unconfirmed user whose
     * code was sent goes to onConfirmationCodeRequired; otherwise onSignedUp tells whether the
     * account is confirmed already.
     */
    public void signUp(final String email, String password, final SignUpCallback callback) {
        CognitoUserAttributes attributes = new CognitoUserAttributes();
        attributes.addAttribute("email", email);
        // The email is also the user name; the null argument is the validation data, which is left
        // empty.
        getUserPool().signUpInBackground(email, password, attributes, null, new SignUpHandler() {
            @Override
            public void onSuccess(CognitoUser user, SignUpResult result) {
                // getUserConfirmed returns a Boolean that may be null; comparing with Boolean.TRUE
                // treats null as unconfirmed instead of throwing on unboxing.
                boolean confirmed = Boolean.TRUE.equals(result.getUserConfirmed());
                // Example: confirmed false with delivery details present goes to
                // onConfirmationCodeRequired; confirmed false with no delivery details reaches
                // onSignedUp(user, false).
                if (!confirmed && result.getCodeDeliveryDetails() != null) {
                    callback.onConfirmationCodeRequired(user);
                } else {
                    callback.onSignedUp(user, confirmed);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onSignUpFailed(email, exception);
            }
        });
    }

    public void confirmCode(@NonNull CognitoUser user, String code, final ConfirmCodeCallback callback) {
        // The false argument is forcedAliasCreation, so the confirmation fails rather than moving
        // an email alias that another account already uses.
        user.confirmSignUpInBackground(code, false, new GenericHandler() {
            @Override
            public void onSuccess() {
                callback.onCodeConfirmed();
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onCodeConfirmationFailed(exception);
            }
        });
    }

    /**
     * Authenticates with the user pool (user name and password sent as such), then gets the
     * Cognito identity of the pool's id token.
     */
    public void signIn(String email, final String password, final AuthCallback callback) {
        // getSessionInBackground uses this user's cached tokens when they are usable; only
        // otherwise does it call getAuthenticationDetails to ask for the password.
        getUserPool().getUser(email).getSessionInBackground(new AuthenticationHandler() {
            @Override
            public void onSuccess(final CognitoUserSession session, CognitoDevice device) {
                // loadIdentityId blocks on a network request, so it runs on its own thread; both
                // of its outcomes are posted back to the main looper.
                new Thread(() -> {
                    try {
                        String identityId = loadIdentityId(session);
                        // The session is stored, and the app session marked as user-pool based,
                        // only once the identity id is known, so a failed identity lookup leaves
                        // both the field and SessionManager untouched.
                        CognitoClientManager.this.session = session;
                        SessionManager.getInstance().markUsingUserPool();
                        new Handler(Looper.getMainLooper()).post(() -> callback.onAuthenticated(session, identityId));
                    } catch (Exception exception) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onAuthenticationFailed(exception));
                    }
                }).start();
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
                // The user id comes from the SDK and the password from the signIn argument; no
                // validation data is sent.
                AuthenticationDetails details = new AuthenticationDetails(userId, password, null);
                details.setAuthenticationType(CognitoServiceConstants.CHLG_TYPE_USER_PASSWORD);
                continuation.setAuthenticationDetails(details);
                // continueTask must follow setAuthenticationDetails; without it the sign-in would
                // wait for details and never finish.
                continuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                // The continuation is never continued, so the SDK flow stops here and the caller
                // sees only a failure.
                callback.onAuthenticationFailed(new CognitoNotAuthorizedException("Multi-factor authentication is not supported."));
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
                // The challenge name, such as NEW_PASSWORD_REQUIRED, becomes the exception
                // message.
                callback.onAuthenticationFailed(new CognitoNotAuthorizedException(continuation.getChallengeName()));
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onAuthenticationFailed(exception);
            }
        });
    }

    /**
     * Runs off the main thread: the identity provider is given the id token as its login.
     */
    private String loadIdentityId(CognitoUserSession session) {
        // The shared provider is cleared first, so an identity id cached for an earlier login is
        // not returned for this user.
        CognitoCachingCredentialsProvider provider = AwsClientManager.getInstance().getCredentialsProvider();
        provider.clear();
        // The key names the user pool as the login provider. Example: for region us-east-1 and
        // pool id us-east-1_X it is cognito-idp.us-east-1.amazonaws.com/us-east-1_X.
        String loginKey = "cognito-idp." + AppConfig.getInstance().getRegion().getName() + ".amazonaws.com/" + getUserPool().getUserPoolId();
        provider.setLogins(Collections.singletonMap(loginKey, session.getIdToken().getJWTToken()));
        // After the clear above, no id is cached, so this call blocks on the identity service.
        return provider.getIdentityId();
    }

    /**
     * Sends the reset code to the user's email; the new password is set later with changePassword.
     */
    public void resetPassword(String email, final ResetPasswordCallback callback) {
        // Both onSuccess and getResetCode report initiation. The continuation given to
        // getResetCode is dropped, because changePassword finishes the reset with a separate call.
        getUserPool().getUser(email).forgotPasswordInBackground(new ForgotPasswordHandler() {
            @Override
            public void onSuccess() {
                callback.onPasswordResetInitiated();
            }

            @Override
            public void getResetCode(ForgotPasswordContinuation continuation) {
                callback.onPasswordResetInitiated();
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onPasswordResetFailed(exception);
            }
        });
    }

    /**
     * Sets a new password with the code that resetPassword sent (passed as the old password).
     */
    public void changePassword(String username, String code, String newPassword, final ChangePasswordCallback callback) {
        // The user name must be the one resetPassword was called with, because the code was sent
        // for that user.
        getUserPool().getUser(username).confirmPasswordInBackground(code, newPassword, new ForgotPasswordHandler() {
            @Override
            public void onSuccess() {
                callback.onPasswordChanged();
            }

            @Override
            public void getResetCode(ForgotPasswordContinuation continuation) {
                // Not asked for when confirming.
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onPasswordChangeFailed(exception);
            }
        });
    }

    /**
     * The cached session of the last user, refreshed by the SDK when it has expired; null when
     * nobody is signed in. Blocks while a refresh runs.
     */
    @Nullable
    private CognitoUserSession getSession() {
        // Read once into a local, so a concurrent signOut that nulls the field cannot change the
        // value between the check and the return.
        CognitoUserSession current = session;
        if (current != null && current.isValid()) {
            return current;
        }
        CognitoUser user = getUserPool().getCurrentUser();
        // getCurrentUser returns a user object even when nobody is signed in; a null user id marks
        // that case.
        if (user.getUserId() == null) {
            return null;
        }
        // A one-element array lets the anonymous handler store a result the method can read,
        // because captured locals must be effectively final.
        final CognitoUserSession[] found = new CognitoUserSession[1];
        // Unlike getSessionInBackground, getSession calls the handler on this thread before it
        // returns, so found[0] is set by the time it is read; every path except onSuccess leaves
        // it null.
        user.getSession(new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice device) {
                found[0] = userSession;
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
                // No stored tokens: not signed in.
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
        // A refreshed session becomes the cached one. A failed refresh stores null, so the next
        // call asks the token cache again.
        session = found[0];
        return found[0];
    }

    /**
     * Signed in here means a valid or refreshable user pool session exists, not that an identity
     * id was obtained.
     */
    public boolean isSignedIn() {
        return getSession() != null;
    }

    @Nullable
    public String getIdToken() {
        CognitoUserSession session = getSession();
        return session == null ? null : session.getIdToken().getJWTToken();
    }

    @Nullable
    public String getUsername() {
        CognitoUserSession session = getSession();
        return session == null ? null : session.getUsername();
    }

    /**
     * Ends the user pool session, forgets the identity and its credentials, then the app session.
     */
    public void signOut() {
        // Cleared first, so no later getSession call can return the old session from this field.
        session = null;
        getUserPool().getCurrentUser().signOut();
        AwsClientManager.getInstance().getCredentialsProvider().clear();
        SessionManager.getInstance().logout();
    }
}
