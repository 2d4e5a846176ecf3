/*
 * Sign-in form built on FormActivity, with the email as primary input and the password as
 * secondary input. A headless BiometricLoginFragment, found by the tag "SIGN_IN_FRAGMENT", does
 * the login work: initViews adds it once, isInputValid asks it to show a credentials error, and
 * onSubmitWithSecondary hands it the email and password. attemptSignIn hides the keyboard and
 * calls submitInput.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.EditText
import com.synelix.vume.chat4.TitledText
import com.synelix.vume.prefs.SessionManager as PreferencesManager
import com.synelix.vume.auth.BiometricLoginFragment
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.KeyboardUtils

@SuppressLint("Registered")
open class SignInActivity : FormActivity() {
    lateinit var mEdPassword: EditText

    lateinit var mEdEmail: EditText
    @JvmField
    var pendingCredentials: TitledText? = null

    override fun getPrimaryInput(): EditText {
        return mEdEmail
    }

    override fun getSecondaryInput(): EditText {
        return mEdPassword
    }

    override fun isInputValid(): Boolean {
        // The superclass check runs first, and a failure there returns at once.
        var isInputValid = super.isInputValid()
        if (!isInputValid) {
            return isInputValid
        }
        val passwordValid = KeyboardUtils.hasText(mEdPassword)
        isInputValid = isInputValid and passwordValid
        // The trim with `it <= ' '` strips spaces and control characters, so a password of "   "
        // returns false here before any error is shown.
        if (TextUtils.isEmpty(mEdPassword.text.toString().trim { it <= ' ' })) {
            return false
        }
        // The error is shown only when the trimmed password is non-empty but hasText still
        // reported false.
        if (!passwordValid) {
            val signInFragment = supportFragmentManager.findFragmentByTag("SIGN_IN_FRAGMENT") as BiometricLoginFragment?
            signInFragment?.showBadCredentialsError()
        }
        return isInputValid
    }

    fun initViews() {
        // The fragment is added without a container and found by tag, so after recreation the
        // restored fragment is reused instead of a second one being added.
        val existingFragment = supportFragmentManager.findFragmentByTag("SIGN_IN_FRAGMENT") as BiometricLoginFragment?
        if (existingFragment == null) {
            val signInFragment = BiometricLoginFragment()
            supportFragmentManager.beginTransaction().add(signInFragment, "SIGN_IN_FRAGMENT").commit()
        }
        // Returning true consumes the submit action; any other action falls through to default
        // handling.
        mEdPassword.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (KeyboardUtils.isSubmitKey(actionId, keyEvent)) {
                attemptSignIn()
                true
            } else {
                false
            }
        }
        if (!TextUtils.isEmpty(PreferencesManager.getInstance().userEmail)) {
            mEdEmail.setText(PreferencesManager.getInstance().userEmail)
        }
        // Pending credentials are applied after the saved email, so they override it.
        if (pendingCredentials != null) {
            mEdEmail.setText(pendingCredentials!!.title)
            mEdPassword.setText(AppUtils.decrypt(pendingCredentials!!.text))
        }
    }

    protected fun closeSignIn() {
        finish()
        KeyboardUtils.hideSoftInput(this)
    }

    protected fun openSignUp() {
        SignUpActivity_.newBuilder(this).start()
    }

    fun openPasswordReset() {
        val email = mEdEmail.text.toString()
        PasswordResetActivity_.intentBuilder(this).setEmail(email).start()
    }

    fun attemptSignIn() {
        KeyboardUtils.hideKeyboard(mEdEmail)
        KeyboardUtils.hideKeyboard(mEdPassword)
        submitInput()
    }

    override fun onSubmitWithSecondary(email: String, password: String) {
        // If no fragment carries the tag, the submission is dropped without any message.
        val signInFragment = supportFragmentManager.findFragmentByTag("SIGN_IN_FRAGMENT") as BiometricLoginFragment?
        signInFragment?.startLogin(email, password)
    }

}
