/*
 * Extends ForgotPasswordActivity to take an email from the intent and wire up the reset screen's
 * views. onCreate reads EXTRA_EMAIL into prefillEmail before the base onCreate, then sets
 * activity_password_reset. Setting the layout makes onViewChanged run. That method binds the email
 * field, attaches two click handlers and finally calls initEmailField, which therefore sees both
 * prefillEmail and mEdEmail. A nested builder stores the email under the same key.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class PasswordResetActivity_
    extends ForgotPasswordActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * prefillEmail is set only when EXTRA_EMAIL is present; otherwise it keeps its earlier value.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("EXTRA_EMAIL")) {
                prefillEmail = extras_.getString("EXTRA_EMAIL");
            }
        }
    }

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before the base onCreate so prefillEmail is ready when initEmailField runs.
        readExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through injector, which binds the views.
        setContentView(R.layout.activity_password_reset);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intentNew) {
        super.setIntent(intentNew);
        // A new intent with EXTRA_EMAIL replaces prefillEmail, but initEmailField is not called
        // again here.
        readExtras();
    }

    public static PasswordResetActivity_ .PasswordResetActivityBuilder intentBuilder(Context context) {
        return new PasswordResetActivity_ .PasswordResetActivityBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        mEdEmail = ((EditText) finder.internalFindViewById(R.id.email));
        // This button's clicks go to submitEmail, and the close button's clicks go to closeScreen.
        View button_ = finder.internalFindViewById(R.id.password_reset_button);
        View button_1 = finder.internalFindViewById(R.id.reset_password_activity_close);
        // A button missing from the layout simply gets no listener and causes no crash.
        if (button_!= null) {
            button_.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PasswordResetActivity_ .this.submitEmail();
                }

            });
        }
        if (button_1!= null) {
            button_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PasswordResetActivity_ .this.closeScreen();
                }

            });
        }
        // Called last, after mEdEmail and both listeners are in place.
        initEmailField();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static class PasswordResetActivityBuilder
        extends ActivityIntentBuilder<PasswordResetActivityBuilder>
    {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public PasswordResetActivityBuilder(Context context) {
            super(context, PasswordResetActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter((context));
        }

        /**
         * Stored under EXTRA_EMAIL, which readExtras copies into prefillEmail.
         */
        public PasswordResetActivityBuilder setEmail(String email) {
            return super.extra("EXTRA_EMAIL", email);
        }

    }

}
