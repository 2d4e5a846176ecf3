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

import i.a.a.c.d_2;
import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

/**
 * Generated subclass that reads intent extras into base-class fields, binds views by id and wires
 * click listeners. Start it through newBuilder so the extra keys match.
 */
@SuppressLint("Registered")
public final class SetPasswordActivity_ extends SetPasswordBaseActivity
    implements a_2, b_2 {

  private final c_2 viewNotifier = new c_2();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    c_2 oldViewNotifier = c_2.a(viewNotifier);
    // Registers this activity as the b_2 with c_2 before the base onCreate runs. The returned
    // value is not kept.
    c_2.a((b_2) this);
    // Extras are read before super.onCreate, so email is already set while the base class creates
    // itself.
    loadEmail();
    super.onCreate(savedInstanceState);
    c_2.a(oldViewNotifier);
    // The layout is set only after the previous notifier is restored. The setContentView override
    // then passes this activity to viewNotifier, which binds the views.
    setContentView(R.layout.activity_set_password);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload hands this activity to viewNotifier after the content exists,
    // so id lookups in a(a_2) see the new layout.
    viewNotifier.a((a_2) this);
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
  public void a(a_2 finder) {
    // Each field becomes null when its id is missing from the layout. Listeners below are attached
    // only to views that were found.
    rootView = finder.a(R.id.root_view);
    passwordField = finder.a(R.id.password);
    confirmPasswordField = finder.a(R.id.confirm_password);
    confirmationCodeField = finder.a(R.id.confirmation_code);
    submitButton = finder.a(R.id.btn_change_password);
    View set_password_activity_close_ = finder.a(R.id.set_password_activity_close);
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
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  public static SetPasswordBuilder newBuilder(Context context) {
    return new SetPasswordBuilder(context);
  }

  public static class SetPasswordBuilder extends i.a.a.c.a_2<SetPasswordBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public SetPasswordBuilder(Context context) {
      super(context, SetPasswordActivity_.class);
    }

    public SetPasswordBuilder withEmail(String email) {
      // This key must match the one loadEmail reads, or the email never reaches the activity.
      super.a("email", email);
      return this;
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public d_2 b(int requestCode) {
      // A support fragment takes precedence over a framework fragment, and both over the context.
      // Only the support-fragment path drops the options bundle c.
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
            // A context that is not an Activity cannot receive results, so requestCode is ignored
            // here.
            a.startActivity(b, c);
          }
        }
      }
      return new d_2(a);
    }
  }
}
