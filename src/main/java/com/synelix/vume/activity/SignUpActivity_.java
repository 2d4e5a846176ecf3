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

import i.a.a.c.d_2;
import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

@SuppressLint("Registered")
public final class SignUpActivity_ extends SignUpActivity
    implements a_2, b_2 {

  private final c_2 viewNotifier = new c_2();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    c_2 oldViewNotifier = c_2.a(viewNotifier);
    c_2.a((b_2) this);
    if (savedInstanceState != null) {
      // Restored before super.onCreate, so the base class sees whether a confirmation code is
      // still awaited. A missing key reads as false.
      awaitingConfirmCode = savedInstanceState.getBoolean("mConfirmationCodeRequired");
    }
    super.onCreate(savedInstanceState);
    c_2.a(oldViewNotifier);
    // Set after the notifier is restored. The override passes this activity to viewNotifier, which
    // binds the form fields.
    setContentView(R.layout.activity_sign_up);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written after super under the key that onCreate reads, so the confirm-code step survives
    // recreation.
    outState.putBoolean("mConfirmationCodeRequired", awaitingConfirmCode);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewNotifier.a((a_2) this);
  }

  @Override
  public void a(a_2 finder) {
    emailField = finder.a(R.id.email);
    passwordField = finder.a(R.id.password);
    confirmPasswordField = finder.a(R.id.confirm_password);
    confirmationCodeField = finder.a(R.id.confirmation_code);
    confirmationCodeLayout = finder.a(R.id.confirmation_code_input_layout);
    submitButton = finder.a(R.id.sign_up_activity_create_account);
    termsText = finder.a(R.id.references_sign_up);
    View sign_up_activity_go_to_sign_in_ = finder.a(R.id.sign_up_activity_go_to_sign_in);
    View sign_up_activity_close_ = finder.a(R.id.sign_up_activity_close);
    // submitButton is bound first and then reused here, so the form submits only when that id
    // exists.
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
          SignUpActivity_.this.hideProgress();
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
    setupViews();
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewNotifier.a((a_2) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewNotifier.a((a_2) this);
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  public static SignUpBuilder newBuilder(Context context) {
    return new SignUpBuilder(context);
  }

  public static class SignUpBuilder extends i.a.a.c.a_2<SignUpBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public SignUpBuilder(Context context) {
      super(context, SignUpActivity_.class);
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public d_2 b(int requestCode) {
      // A support fragment takes precedence over a framework fragment. Without either, a
      // non-Activity context starts with no result, ignoring requestCode.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(b, requestCode);
      } else {
        if (fragment != null) {
          fragment.startActivityForResult(b, requestCode, c);
        } else {
          if (a instanceof Activity) {
            Activity activity = (Activity) a;
            ActivityCompat.startActivityForResult(activity, b, requestCode, c);
          } else {
            a.startActivity(b, c);
          }
        }
      }
      return new d_2(a);
    }
  }
}
