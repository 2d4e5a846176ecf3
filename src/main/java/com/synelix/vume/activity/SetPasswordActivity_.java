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

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that reads intent extras into base-class fields, binds views by id and wires
 * click listeners. Start it through newBuilder so the extra keys match.
 */
@SuppressLint("Registered")
public final class SetPasswordActivity_ extends SetPasswordBaseActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
    // Registers this activity as the OnViewChangedListener with OnViewChangedNotifier before the base onCreate runs. The returned
    // value is not kept.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Extras are read before super.onCreate, so email is already set while the base class creates
    // itself.
    loadEmail();
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after the previous notifier is restored. The setContentView override
    // then passes this activity to viewNotifier, which binds the views.
    setContentView(R.layout.activity_set_password);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload hands this activity to viewNotifier after the content exists,
    // so id lookups in onViewChanged() see the new layout.
    viewNotifier.notifyViewChanged(this);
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
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // Re-reading on setIntent keeps email in step with a replacement intent. Without it, email
    // would keep the value from the first intent.
    loadEmail();
  }

  private void loadEmail() {
    // email keeps its current value when there are no extras or no "email" key. A present key with
    // a null value sets it to null.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("email")) {
        email = extras_.getString("email");
      }
    }
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // Each field becomes null when its id is missing from the layout. Listeners below are attached
    // only to views that were found.
    rootView = finder.internalFindViewById(R.id.root_view);
    passwordField = finder.internalFindViewById(R.id.password);
    confirmPasswordField = finder.internalFindViewById(R.id.confirm_password);
    confirmationCodeField = finder.internalFindViewById(R.id.confirmation_code);
    submitButton = finder.internalFindViewById(R.id.btn_change_password);
    View set_password_activity_close_ = finder.internalFindViewById(R.id.set_password_activity_close);
    if (set_password_activity_close_ != null) {
      set_password_activity_close_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SetPasswordActivity_.this.closeScreen();
        }
      });
    }
    if (submitButton != null) {
      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SetPasswordActivity_.this.submitPassword();
        }
      });
    }
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  public static SetPasswordBuilder newBuilder(Context context) {
    return new SetPasswordBuilder(context);
  }

  public static class SetPasswordBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<SetPasswordBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public SetPasswordBuilder(Context context) {
      super(context, SetPasswordActivity_.class);
    }

    public SetPasswordBuilder withEmail(String email) {
      // This key must match the one loadEmail reads, or the email never reaches the activity.
      super.extra("email", email);
      return this;
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A support fragment takes precedence over a framework fragment, and both over the context.
      // Only the support-fragment path drops the options bundle lastOptions.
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
            // A context that is not an Activity cannot receive results, so requestCode is ignored
            // here.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
