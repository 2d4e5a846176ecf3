/*
 * Offers biometric sign-in as soon as the fragment is attached, then replays the email and
 * password saved in SessionManager once the user authenticates. onAttach decides whether the
 * prompt may be offered and shows it. On success, the callback calls startLogin, which hands the
 * fragment to ServiceHelper.checkConnection, and the showLoading override then calls retrySignIn.
 * onPause cancels the prompt, so it is offered again only after a fresh attach.
 */
package com.synelix.vume.auth;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.ServiceHelper;
import com.synelix.vume.prefs.SessionManager;

import java.util.concurrent.Executors;

public class BiometricLoginFragment extends BaseLoginFragment {
    private BiometricPrompt biometricPrompt;

    /**
     * Runs on the single-thread executor given to the prompt, not on the main thread, which is why
     * the error toast is posted to the main looper.
     */
    private BiometricPrompt.AuthenticationCallback authCallback = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            // 13: the user pressed the negative button
            if (errorCode != 13) {
                final String message = errString.toString();
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(VuMeApplication.Companion.getInstance(), message, Toast.LENGTH_LONG).show());
            }
        }

        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            SessionManager sessionManager = SessionManager.getInstance();
            // A successful match carries no credentials of its own; it only unlocks the email and
            // password already stored in SessionManager.
            startLogin(sessionManager.getUserEmail(), sessionManager.getUserPassword());
        }
    };

    /**
     * Ignored while the inherited loading flag is set; otherwise it stores the credentials in the
     * inherited fields before the connection check starts.
     */
    public void startLogin(String email, String password) {
        if (!this.loading) {
            showProgress();
            this.loading = true;
            this.email = email;
            this.password = password;
            ServiceHelper.checkConnection("api-gateway.example", this);
        }
    }

    @Override
    public void showLoading() {
        retrySignIn();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        boolean shouldEnable = false;
        // Every condition must hold: API 23 or later, fingerprint hardware, a secured lock screen,
        // the matching permission granted (0 is PERMISSION_GRANTED) and non-empty saved
        // credentials. If any of them fails, no prompt is created and biometricPrompt stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppUtils.getPackageManager().hasSystemFeature("android.hardware.fingerprint") && ((KeyguardManager) VuMeApplication.Companion.getInstance().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure()) {
            // API 28 and later check USE_BIOMETRIC; older releases check USE_FINGERPRINT.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "android.permission.USE_BIOMETRIC" : "android.permission.USE_FINGERPRINT";
            shouldEnable = ContextCompat.checkSelfPermission(VuMeApplication.Companion.getInstance(), permission) == 0;
            if (shouldEnable) {
                SessionManager sessionManager = SessionManager.getInstance();
                shouldEnable = !TextUtils.isEmpty(sessionManager.getUserEmail()) && !TextUtils.isEmpty(sessionManager.getUserPassword());
            }
        }
        if (shouldEnable) {
            BiometricPrompt prompt = this.biometricPrompt = new BiometricPrompt(this, Executors.newSingleThreadExecutor(), this.authCallback);
            // posted: the prompt's own child fragment has no activity until this fragment is created
            new Handler(Looper.getMainLooper()).post(() -> prompt.authenticate(new BiometricPrompt.PromptInfo.Builder().setTitle(getString(R.string.intro_screen_button_login)).setDescription(getString(R.string.confirm_fingerprint)).setNegativeButtonText(getString(android.R.string.cancel)).build()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field makes a later pause a no-op; only onAttach creates a prompt again.
        if (this.biometricPrompt != null) {
            this.biometricPrompt.cancelAuthentication();
            this.biometricPrompt = null;
        }
    }

    @Override
    protected String getProgressTitle() {
        return getString(R.string.login_in_progress_title);
    }
}
