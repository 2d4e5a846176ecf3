/*
 * Email-entry screen that starts a password reset through a PasswordResetFragment with no view,
 * kept under the tag "PASSWORD_RESET_FRAGMENT_TAG". initEmailField adds that fragment once, sets
 * up the keyboard submit action and prefills the email. submitEmail hands off to the inherited
 * submitInput, and onSubmit passes the email to the fragment found by tag. onResetReady, the
 * ResetCodeListener callback, shows a dialog whose button opens SetPasswordActivity_ with request
 * code 1. A RESULT_OK from that screen closes this one too.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.widget.EditText
import com.synelix.vume.R
import com.synelix.vume.auth.PasswordResetFragment
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.KeyboardUtils
import com.synelix.vume.utils.dialogs.DialogHelper
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

@SuppressLint("Registered")
@EActivity(R.layout.activity_forgot)
open class ForgotPasswordActivity : FormActivity(), PasswordResetFragment.ResetCodeListener {

    /**
     * Returned by getPrimaryInput, so it is the field the form base class works with.
     */
    @ViewById(R.id.email)
    lateinit var mEdEmail: EditText

    /**
     * Copied into the field only when it is non-null and non-empty.
     */
    @Extra("email")
    @JvmField
    var prefillEmail: String? = null

    override fun getPrimaryInput(): EditText = mEdEmail

    /**
     * Null because this form has a single field.
     */
    override fun getSecondaryInput(): EditText? = null

    /**
     * Only requires some text in the field, as KeyboardUtils.hasText decides; no email format
     * check happens here.
     */
    override fun isInputValid(): Boolean {
        return KeyboardUtils.hasText(mEdEmail)
    }

    @AfterViews
    fun initEmailField() {
        // The tag lookup comes first so that a recreated activity, whose fragment manager already
        // restored the fragment, does not add a second one.
        if (supportFragmentManager.findFragmentByTag("PASSWORD_RESET_FRAGMENT_TAG") as PasswordResetFragment? == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(PasswordResetFragment(), "PASSWORD_RESET_FRAGMENT_TAG")
                    .commit()
        }
        mEdEmail.setOnEditorActionListener { v, actionId, event ->
            if (KeyboardUtils.isSubmitKey(actionId, event)) {
                submitEmail()
                // Returning true consumes the submit action; any other action returns false and
                // keeps its default handling.
                return@setOnEditorActionListener true
            }
            false
        }
        if (prefillEmail != null && !prefillEmail!!.isEmpty()) {
            mEdEmail.setText(prefillEmail)
        }
    }

    protected fun closeScreen() {
        finish()
    }

    @Click(R.id.reset_button)
    fun submitEmail() {
        // The keyboard is hidden only in landscape before submitting.
        if (AppUtils.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            KeyboardUtils.hideKeyboard(mEdEmail)
        }
        submitInput()
    }

    override fun onSubmit(email: String) {
        // If no fragment is found under the tag, the safe call makes the submission do nothing.
        val resetFragment = supportFragmentManager.findFragmentByTag("PASSWORD_RESET_FRAGMENT_TAG") as PasswordResetFragment?
        resetFragment?.startPasswordReset(email)
    }

    override fun onResetReady(email: String) {
        // Dismissing the dialog starts the set-password screen with the same email, so the user
        // does not type it again.
        DialogHelper.showCancelableDialog(this, getString(R.string.app_name), getString(R.string.password_confirmation_code_sent), getString(R.string.button_ok), false) { dialog, which ->
            dialog.dismiss()
            // Request code 1 marks the set-password screen
            SetPasswordActivity_.newBuilder(this).withEmail(email).startForResult(1)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only RESULT_OK closes this screen; a cancelled result leaves the user here, and other
        // request codes go to the base class.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }
}
