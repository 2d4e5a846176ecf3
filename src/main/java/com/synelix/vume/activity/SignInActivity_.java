/*
 * Binds the sign-in screen to its base class. It takes pending credentials from the launch intent,
 * finds the email and password fields, and routes four buttons to the sign-in, password-reset,
 * sign-up and close handlers. onCreate makes viewNotifier current, registers this activity, loads
 * the credentials extra before the base onCreate, then inflates activity_sign_in, whose
 * setContentView call triggers onViewChanged. That method ends with initViews(), after every field
 * and listener is set. The nested builder starts the activity from a fragment or a context.
 */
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

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class SignInActivity_ extends SignInActivity implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
    // This activity is registered with OnViewChangedNotifier before the base onCreate, so it is in place while the
    // base class creates itself.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Runs before the base onCreate, so pendingCredentials is already set from the intent while
    // the base creates itself.
    loadCredentials();
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Goes through the override below, which notifies viewNotifier and so reaches onViewChanged.
    setContentView(R.layout.activity_sign_in);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewNotifier.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // Keeps pendingCredentials in step with a replacing intent; if the new extras lack the key,
    // the previous value stays.
    loadCredentials();
  }

  private void loadCredentials() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("mCredentials")) {
        // The extra must hold a TitledText; for any other Serializable the cast throws
        // ClassCastException.
        pendingCredentials = (TitledText) extras_.getSerializable("mCredentials");
      }
    }
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // mEdEmail and mEdPassword are assigned without a null check, so they are null if the layout
    // lacks these ids.
    mEdEmail = finder.internalFindViewById(R.id.email);
    mEdPassword = finder.internalFindViewById(R.id.password);
    View sign_in_activity_sign_in_ = finder.internalFindViewById(R.id.sign_in_activity_sign_in);
    View forgot_password_ = finder.internalFindViewById(R.id.forgot_password);
    View sign_in_activity_go_to_sign_up_ = finder.internalFindViewById(R.id.sign_in_activity_go_to_sign_up);
    View sign_in_activity_close_ = finder.internalFindViewById(R.id.sign_in_activity_close);
    // Each click target is null-checked, so a layout without that id simply has no handler for it.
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
          SignInActivity_.this.closeSignIn();
        }
      });
    }
    // Called after all views are bound; each setContentView call repeats the whole binding and
    // this call.
    initViews();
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

  public static SignInBuilder newBuilder(Context context) {
    return new SignInBuilder(context);
  }

  public static class SignInBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<SignInBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public SignInBuilder(Context context) {
      super(context, SignInActivity_.class);
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Support fragment first, with no options bundle, then framework fragment, then an Activity
      // context via ActivityCompat; a plain context starts without a result.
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
