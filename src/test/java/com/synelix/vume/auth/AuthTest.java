/*
 * Drives sign-up, sign-in, password reset, biometric sign-in and device-account adding end to end
 * under Robolectric, against servers that Servers.start brings up once for the class. Each test
 * builds the real activities, fills fields through type, clicks their buttons and then waits with
 * await. await alternates idling the main looper with short sleeps, so results from background
 * network calls get posted and run. Emails come from uniqueEmail, and newUser or Seed prepares
 * confirmed accounts and confirmation codes. awaitSignedIn and awaitAlert check the end states
 * that several tests share: a stored session and device account, or a shown alert with a given
 * message.
 */
package com.synelix.vume.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.synelix.vume.R;
import com.synelix.vume.model.auth.AuthType;
import com.synelix.vume.activity.MainTabActivity;
import com.synelix.vume.activity.PasswordResetActivity_;
import com.synelix.vume.activity.SetPasswordActivity_;
import com.synelix.vume.activity.SignInActivity_;
import com.synelix.vume.activity.SignUpActivity_;
import com.synelix.vume.activity.WebContentActivity_;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.testing.Seed;
import com.synelix.vume.testing.Servers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * The password given to every user made here; only the reset test switches to another one.
     */
    private static final String PASSWORD = "Secret-123";

    /**
     * Runs once before any test of the class, so every test's network calls have servers to reach.
     */
    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void providers() {
        // Android creates the manifest's providers at start; Robolectric leaves that to the test (once a JVM)
        try {
            // getInstance throws IllegalStateException while WorkManager has not been initialized.
            // The catch then runs the manifest's initializer provider, and a later test in the
            // same JVM finds it set and skips it.
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
    }

    @Test
    public void signUpConfirmsTheCodeAndSignsIn() throws Exception {
        // setup() runs create, start and resume, so the views exist and take clicks.
        SignUpActivity_ activity = Robolectric.buildActivity(SignUpActivity_.class).setup().get();
        String email = uniqueEmail();
        // A malformed email goes first: the click must only put an error on the email field, and
        // the assertion below checks that.
        type(activity, R.id.email, "not-an-email");
        type(activity, R.id.password, PASSWORD);
        type(activity, R.id.confirm_password, PASSWORD);
        activity.findViewById(R.id.sign_up_activity_create_account).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.email)).getError());

        type(activity, R.id.email, email);
        activity.findViewById(R.id.sign_up_activity_create_account).performClick();
        View codeLayout = activity.findViewById(R.id.confirmation_code_input_layout);
        // The code field appears only after the sign-up request is answered, so the test waits on
        // its visibility instead of a fixed delay.
        await(() -> codeLayout.getVisibility() == View.VISIBLE);

        // A wrong code must end in the failure alert; awaitAlert also dismisses it, so the same
        // screen can take the right code next.
        type(activity, R.id.confirmation_code, "000000");
        activity.findViewById(R.id.sign_up_activity_create_account).performClick();
        awaitAlert(activity, R.string.dialog_message_code_confirmation_failed);

        // Seed.confirmationCode gives the code the servers issued for this email.
        type(activity, R.id.confirmation_code, Seed.confirmationCode(email));
        activity.findViewById(R.id.sign_up_activity_create_account).performClick();
        awaitSignedIn(activity, email);
    }

    @Test
    public void goToSignInOnSignUpOpensSignIn() {
        SignUpActivity_ activity = Robolectric.buildActivity(SignUpActivity_.class).setup().get();
        activity.findViewById(R.id.sign_up_activity_go_to_sign_in).performClick();
        // getNextStartedActivity takes the latest start request the shadow recorded.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity_.class.getName(), signIn.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a tap lands on a link
    public void signUpShowsTheTermsWhoseLinksOpenTheWebScreen() {
        SignUpActivity_ activity = Robolectric.buildActivity(SignUpActivity_.class).setup().get();
        TextView terms = activity.findViewById(R.id.references_sign_up);
        // Each of the two pages is tapped in turn. The started intent must target the web screen
        // and carry the same URL in the extra that screen reads.
        for (int page : new int[] {R.string.settings_terms_url, R.string.settings_privacy_policy_url}) {
            Seed.tapLink(terms, activity.getString(page));
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebContentActivity_.class.getName(), web.getComponent().getClassName());
            assertEquals(activity.getString(page), web.getStringExtra("extra:web_content_url"));
        }
    }

    @Test
    public void signInLoadsTheProfileAndLeavesTheIntroForHome() throws Exception {
        // newUser gives an already confirmed account, so this sign-in needs no code step.
        String email = newUser();
        // The intro is kept as a controller so it can be paused, stopped and later restarted, the
        // way it would sit behind the login screen.
        ActivityController<MainTabActivity> intro = Robolectric.buildActivity(MainTabActivity.class).setup();
        intro.get().findViewById(R.id.fragment_intro_screen_button_login).performClick();
        Intent login = shadowOf(intro.get()).getNextStartedActivity();
        intro.pause().stop();
        // The sign-in screen is built from the intent the intro's login button started, so it gets
        // whatever extras the intro put in.
        SignInActivity_ activity = Robolectric.buildActivity(SignInActivity_.class, login).setup().get();
        type(activity, R.id.email, email);
        activity.findViewById(R.id.sign_in_activity_sign_in).performClick();
        // an empty password submits nothing
        idle();
        // With no alert and the screen still open, the click sent nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());

        type(activity, R.id.password, PASSWORD);
        activity.findViewById(R.id.sign_in_activity_sign_in).performClick();
        awaitSignedIn(activity, email);
        // finishAffinity closes the login screens down to the intro, which has another affinity
        PackageManager packages = activity.getPackageManager();
        // The intro's taskAffinity is read from the manifest and compared against each of the four
        // login screens in the loop below.
        String introAffinity = packages.getActivityInfo(intro.get().getComponentName(), 0).taskAffinity;
        for (Class<?> screen : new Class<?>[] {SignInActivity_.class, SignUpActivity_.class, PasswordResetActivity_.class, SetPasswordActivity_.class}) {
            assertNotEquals(introAffinity, packages.getActivityInfo(new ComponentName(activity, screen), 0).taskAffinity);
        }

        // Brought back after sign-in, the intro must start MainActivity2, named here by its
        // string, and finish itself.
        intro.restart().resume();
        assertEquals("com.synelix.vume.activity.MainActivity2",
                shadowOf(intro.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.get().isFinishing());
    }

    @Test
    public void signInOfAnUnknownUserShowsBadCredentials() {
        // A fresh email that was never signed up, so the servers reject the sign-in.
        SignInActivity_ activity = Robolectric.buildActivity(SignInActivity_.class).setup().get();
        type(activity, R.id.email, uniqueEmail());
        type(activity, R.id.password, PASSWORD);
        activity.findViewById(R.id.sign_in_activity_sign_in).performClick();
        awaitAlert(activity, R.string.login_failed_credentials_message);
        // The screen stays open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() throws Exception {
        String email = newUser();
        SignInActivity_ signIn = Robolectric.buildActivity(SignInActivity_.class).setup().get();
        type(signIn, R.id.email, email);
        // The typed email is carried into the reset screen by the started intent; the assertion
        // below reads it from the reset screen's field.
        signIn.findViewById(R.id.forgot_password).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        PasswordResetActivity_ reset = Robolectric.buildActivity(PasswordResetActivity_.class, next).setup().get();
        assertEquals(email, ((EditText) reset.findViewById(R.id.email)).getText().toString());
        reset.findViewById(R.id.password_reset_button).performClick();
        // awaitAlert leaves the code-sent alert open, so its positive button is clicked here; the
        // looper is idled before the next started activity is read.
        awaitAlert(reset, R.string.password_confirmation_code_sent).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        next = shadowOf(reset).getNextStartedActivity();
        assertEquals(SetPasswordActivity_.class.getName(), next.getComponent().getClassName());

        SetPasswordActivity_ set = Robolectric.buildActivity(SetPasswordActivity_.class, next).setup().get();
        type(set, R.id.password, "Changed-456");
        type(set, R.id.confirm_password, "Changed-456");
        type(set, R.id.confirmation_code, "000000");
        set.findViewById(R.id.btn_change_password).performClick();
        awaitAlert(set, R.string.dialog_message_code_confirmation_failed);

        type(set, R.id.confirmation_code, Seed.confirmationCode(email));
        set.findViewById(R.id.btn_change_password).performClick();
        // Finishing with RESULT_OK marks the new password as set.
        await(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        AtomicReference<String> identity = new AtomicReference<>();
        // A direct sign-in through the client with the new password shows the change reached the
        // servers. Both callbacks write to the reference so await ends either way, and a failure
        // is stored as text starting with "failed" that the assertion prints.
        CognitoClientManager.getInstance().signIn(email, "Changed-456", new CognitoClientManager.AuthCallback() {
            @Override
            public void onAuthenticated(@NonNull CognitoUserSession session, @NonNull String identityId) {
                identity.set(identityId);
            }

            @Override
            public void onAuthenticationFailed(Exception exception) {
                identity.set("failed: " + exception);
            }
        });
        await(() -> identity.get() != null);
        assertFalse(identity.get(), identity.get().startsWith("failed"));
    }

    @Test
    public void resetOfAnUnknownEmailShowsUnrecognized() {
        // The email reaches the reset screen through its intent builder, without passing through
        // sign-in.
        Intent intent = PasswordResetActivity_.intentBuilder(RuntimeEnvironment.getApplication()).setEmail(uniqueEmail()).get();
        PasswordResetActivity_ reset = Robolectric.buildActivity(PasswordResetActivity_.class, intent).setup().get();
        reset.findViewById(R.id.password_reset_button).performClick();
        awaitAlert(reset, R.string.dialog_message_unrecognized_email);
        // After the unrecognized-email alert, no further screen is started.
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void deviceAccountAddingOpensSignIn() throws Exception {
        // Binds the authenticator service with the action the account framework uses, then calls
        // addAccount on the binder through the framework's AIDL interface.
        android.os.IBinder binder = Robolectric.buildService(com.synelix.vume.service.auth.AuthenticatorService.class)
                .create().get().onBind(new Intent("android.accounts.AccountAuthenticator"));
        // The application is given ACCOUNT_MANAGER before the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        AtomicReference<android.os.Bundle> result = new AtomicReference<>();
        // Only onResult records anything. The result is read right after the call with no waiting,
        // so the bundle must come back synchronously, holding under KEY_INTENT an intent for the
        // sign-in screen.
        android.accounts.IAccountAuthenticator.Stub.asInterface(binder).addAccount(new android.accounts.IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(android.os.Bundle value) {
                result.set(value);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, RuntimeEnvironment.getApplication().getString(R.string.account_type), null, null, null);
        Intent intent = result.get().getParcelable(AccountManager.KEY_INTENT);
        assertEquals(SignInActivity_.class.getName(), intent.getComponent().getClassName());
    }

    /** Signed in as the code ends it: account and session stored, profile and chat user made, the screens closed. */
    private static void awaitSignedIn(Activity activity, String email) {
        // Waits for the screen to finish first, then checks the stored email, the first device
        // account of the app's type and the user's ids.
        await(activity::isFinishing);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(email, SessionManager.getInstance().getUserEmail());
        assertEquals(email, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0].name);
        User user = SessionManager.getInstance().getUser();
        // Both the identity id and the QB id must be non-empty for the sign-in to count as
        // complete.
        assertFalse(TextUtils.isEmpty(user.getIdentityId()));
        assertFalse(TextUtils.isEmpty(user.getQbId()));
    }

    private static AlertDialog awaitAlert(Activity activity, int message) {
        String text = activity.getString(message);
        // The wait holds until the latest dialog is showing and its message equals the expected
        // text, so an older dialog with another message does not match.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every alert but the code-sent one is dismissed here; the reset test clicks that one
        // itself.
        if (message != R.string.password_confirmation_code_sent) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return dialog;
    }

    /** A confirmed user of the user pool, made through the app's Cognito client. */
    private static String newUser() throws Exception {
        String email = uniqueEmail();
        // Seed.signUpConfirmed signs the user up and confirms them in one step, through the app's
        // client.
        Seed.signUpConfirmed(email, PASSWORD);
        return email;
    }

    private static String uniqueEmail() {
        // nanoTime in the local part keeps each address apart from those of earlier calls and
        // runs, so the servers see a new user.
        return "user" + System.nanoTime() + "@example.com";
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) {
        // Up to 400 rounds of idle plus 25 ms sleep, about 10 seconds in all; the sleep gives
        // background threads time to post their results.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle and check, so a condition met during the final sleep still passes; otherwise
        // the test fails with "timed out".
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void biometricSignInUsesTheStoredCredentials() throws Exception {
        String email = newUser();
        // The stored email credentials are what the biometric sign-in reuses. The fingerprint
        // feature, secure keyguard and USE_BIOMETRIC permission are set before the screens are
        // built, and each screen then shows the prompt the test awaits.
        SessionManager.getInstance().setCredentials(AuthType.EMAIL, email, PASSWORD, "");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);

        SignInActivity_ refused = Robolectric.buildActivity(SignInActivity_.class).setup().get();
        await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // The first prompt ends in an error; its message must come back as a toast, and the screen
        // must stay open.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        await(() -> "Too many attempts".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());

        // Reset before building the second screen, so the prompt awaited next is that screen's.
        ShadowBiometricPrompt.reset();
        SignInActivity_ activity = Robolectric.buildActivity(SignInActivity_.class).setup().get();
        await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A successful prompt must end in the same state as a typed sign-in.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        awaitSignedIn(activity, email);
    }

}
