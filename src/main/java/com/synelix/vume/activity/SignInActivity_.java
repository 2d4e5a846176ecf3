package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;
import com.synelix.vume.chat4.TitledText;

import i.a.a.c.d_2;
import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

@SuppressLint("Registered")
public final class SignInActivity_ extends SignInActivity implements a_2, b_2 {

  private final c_2 viewNotifier = new c_2();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    c_2 oldViewNotifier = c_2.a(viewNotifier);
    // This activity is registered with c_2 before the base onCreate, so it is in place while the
    // base class creates itself.
    c_2.a((b_2) this);
    // Credentials are loaded before super.onCreate, so pendingCredentials is set when the base
    // class starts.
    loadCredentials();
    super.onCreate(savedInstanceState);
    c_2.a(oldViewNotifier);
    // The layout is set after the previous notifier is restored. setContentView then passes this
    // activity to viewNotifier for binding.
    setContentView(R.layout.activity_sign_in);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewNotifier.a((a_2) this);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // A new intent reloads pendingCredentials. Without the "mCredentials" key, the earlier value
    // stays.
    loadCredentials();
  }

  private void loadCredentials() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("mCredentials")) {
        // The cast requires the stored value to be a TitledText. Any other serializable type
        // throws ClassCastException here.
        pendingCredentials = (TitledText) extras_.getSerializable("mCredentials");
      }
    }
  }

  @Override
  public void a(a_2 finder) {
    emailField = finder.a(R.id.email);
    passwordField = finder.a(R.id.password);
    View sign_in_activity_sign_in_ = finder.a(R.id.sign_in_activity_sign_in);
    View forgot_password_ = finder.a(R.id.forgot_password);
    View sign_in_activity_go_to_sign_up_ = finder.a(R.id.sign_in_activity_go_to_sign_up);
    View sign_in_activity_close_ = finder.a(R.id.sign_in_activity_close);
    if (sign_in_activity_sign_in_ != null) {
      sign_in_activity_sign_in_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignInActivity_.this.attemptSignIn();
        }
      });
    }
    if (forgot_password_ != null) {
      forgot_password_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignInActivity_.this.openPasswordReset();
        }
      });
    }
    if (sign_in_activity_go_to_sign_up_ != null) {
      sign_in_activity_go_to_sign_up_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignInActivity_.this.openSignUp();
        }
      });
    }
    if (sign_in_activity_close_ != null) {
      sign_in_activity_close_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignInActivity_.this.closeScreen();
        }
      });
    }
    // Runs last, so emailField and passwordField are already assigned when it starts.
    initViews();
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

  public static SignInBuilder newBuilder(Context context) {
    return new SignInBuilder(context);
  }

  public static class SignInBuilder extends i.a.a.c.a_2<SignInBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public SignInBuilder(Context context) {
      super(context, SignInActivity_.class);
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public d_2 b(int requestCode) {
      // Host order is support fragment, framework fragment, then context. Only the Activity and
      // fragment paths can return a result for requestCode.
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
