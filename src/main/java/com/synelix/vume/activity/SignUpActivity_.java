/*
 * Binds the sign-up screen to its base class. It finds the account form fields, the
 * confirmation-code input and its layout, the terms text and the submit button, and routes submit,
 * go-to-sign-in and close clicks to the base. The flag for an awaited confirmation code survives
 * recreation through the saved-state bundle. onCreate makes viewNotifier current, registers this
 * activity, restores that flag before the base onCreate, then inflates activity_sign_up, so
 * setContentView triggers onViewChanged, which ends in setupViews(). The nested builder starts the
 * activity from a fragment or a context.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class SignUpActivity_ extends SignUpActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
    // The registration lands on viewNotifier, made current just above, so its notifications call
    // onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Restored before the base onCreate so the base sees it; Bundle.getBoolean gives false when
    // the key is absent.
    if (savedInstanceState != null) {
      awaitingConfirmCode = savedInstanceState.getBoolean("mConfirmationCodeRequired");
    }
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflated after the previous notifier is restored; the setContentView(int) override still
    // notifies viewNotifier.
    setContentView(R.layout.activity_sign_up);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same key that onCreate reads; the key's name differs from the field's, so both
    // places must change together.
    outState.putBoolean("mConfirmationCodeRequired", awaitingConfirmCode);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewNotifier.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    emailField = finder.internalFindViewById(R.id.email);
    passwordField = finder.internalFindViewById(R.id.password);
    confirmPasswordField = finder.internalFindViewById(R.id.confirm_password);
    confirmationCodeField = finder.internalFindViewById(R.id.confirmation_code);
    confirmationCodeLayout = finder.internalFindViewById(R.id.confirmation_code_input_layout);
    // submitButton is both a field for the base class and the click target below.
    submitButton = finder.internalFindViewById(R.id.sign_up_activity_create_account);
    termsText = finder.internalFindViewById(R.id.references_sign_up);
    View sign_up_activity_go_to_sign_in_ = finder.internalFindViewById(R.id.sign_up_activity_go_to_sign_in);
    View sign_up_activity_close_ = finder.internalFindViewById(R.id.sign_up_activity_close);
    // Every click target is null-checked; a missing id just leaves that action without a handler.
    if (submitButton != null) {
      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignUpActivity_.this.submitForm();
        }
      });
    }
    if (sign_up_activity_go_to_sign_in_ != null) {
      sign_up_activity_go_to_sign_in_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignUpActivity_.this.openSignIn();
        }
      });
    }
    if (sign_up_activity_close_ != null) {
      sign_up_activity_close_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignUpActivity_.this.closeScreen();
        }
      });
    }
    // Runs last, after every field is assigned, and again on each setContentView call.
    setupViews();
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewNotifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewNotifier.notifyViewChanged(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  public static SignUpBuilder newBuilder(Context context) {
    return new SignUpBuilder(context);
  }

  public static class SignUpBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<SignUpBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public SignUpBuilder(Context context) {
      super(context, SignUpActivity_.class);
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Support fragment first, without lastOptions, then framework fragment, then an Activity
      // context via ActivityCompat; a non-Activity context uses startActivity and gets no result.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment != null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
