/*
 * Abstract base for screens built around one required text field and an optional second one.
 * Subclasses supply both fields through the two abstract getters and override whichever submit
 * hook matches their form. submitInput is the single entry point: it stops at validation, then
 * chooses the hook by whether a secondary field exists. onStart and onStop also report the
 * activity's visibility to ApplicationStateMonitor after the platform lifecycle has run.
 */
package com.synelix.vume.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * Base for form screens: validates the primary input, hides the keyboard, then submits only when
 * CognitoJWTParser.isNetworkConnected() returns true, otherwise shows the no-network dialog.
 */
@Instrumented
public abstract class FormActivity extends AppCompatActivity implements TraceFieldInterface {


    @Override
    public void _nr_setTrace(Trace trace) {}

    /**
     * Returns silently when validation fails, so no keyboard change or dialog happens for invalid
     * input.
     */
    public void submitInput() {
        if (!isInputValid()) return;
        // The keyboard is hidden before the network check, so it is already gone when the
        // no-network dialog appears.
        KeyboardUtils.hideKeyboard((View) getPrimaryInput());
        if (CognitoJWTParser.isNetworkConnected()) {
            String i = getPrimaryInput().getText().toString();
            // The choice depends only on whether getSecondaryInput returns null, and the getter is
            // called again for the text, so it must return the same field each time.
            if (getSecondaryInput() == null) onSubmit(i);
            else onSubmitWithSecondary(i, getSecondaryInput().getText().toString());
        } else {
            DialogHelper.showSimpleDialog(this, getString(R.string.error_network_title),
                    getString(R.string.error_no_network), getString(R.string.button_ok));
        }
    }

    /**
     * By default, input is valid when the primary field has text; a subclass may override this to
     * add its own rules.
     */
    protected boolean isInputValid() {
        return KeyboardUtils.hasText(getPrimaryInput());
    }

    /**
     * Returning null marks a single-field form and routes submission to onSubmit.
     */
    protected abstract EditText getSecondaryInput();

    @NonNull
    protected abstract EditText getPrimaryInput();

    /**
     * Both hooks do nothing by default, so a subclass that overrides neither drops every
     * submission.
     */
    protected void onSubmit(String input) {
        // To be overridden
    }

    protected void onSubmitWithSecondary(String primaryInput, String secondaryInput) {
        // To be overridden
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported only after the platform onStart has finished.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
