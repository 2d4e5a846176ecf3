package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;

import i.a.a.c.d_2;
import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

@SuppressLint("Registered")
public final class EditProfileActivity_
  extends EditProfileActivity implements a_2, b_2
{
  private final c_2 delegate = new c_2();

  /**
   * The "startAction" extra is stored in profileId; with no such extra the field keeps its
   * previous value.
   */
  private void loadStartActionFromIntent() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("startAction")) {
        // getInt returns 0 when the stored value is not an int.
        profileId = extras_.getInt("startAction");
      }
    }
  }

  @Override
  public<T extends View> T a(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    c_2 previousDelegate = c_2.a(delegate);
    c_2.a((b_2) this);
    // Done before super.onCreate so the superclass reads the value.
    loadStartActionFromIntent();
    super.onCreate(savedInstanceState);
    c_2.a(previousDelegate);
    setContentView(R.layout.activity_with_toolbar);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // Picks the value up again whenever the intent is replaced.
    loadStartActionFromIntent();
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.a((a_2) this);
  }

  public static EditProfileActivity_.EditProfileIntentBuilder intentBuilder(Context context) {
    return new EditProfileActivity_.EditProfileIntentBuilder(context);
  }

  public static class EditProfileIntentBuilder
  extends i.a.a.c.a_2<EditProfileActivity_.EditProfileIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public EditProfileIntentBuilder(Context context) {
      super(context, EditProfileActivity_.class);
    }

    @Override
    public d_2 b(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(b, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(b, requestCode, c);
        } else {
          if (a instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) a), b, requestCode, c);
          } else {
            a.startActivity(b, c);
          }
        }
      }
      return new d_2(a);
    }

    /**
     * Writes the same "startAction" key that loadStartActionFromIntent reads; returns this so
     * calls can be chained.
     */
    public EditProfileActivity_.EditProfileIntentBuilder withStartAction(int startAction) {
      super.a("startAction", startAction);
      return this;
    }

  }

  @Override
  public void a(a_2 finder) {
    // Binds both the toolbar and its title TextView before afterViews.
    toolbar = (Toolbar) finder.a(R.id.toolbar);
    toolbarTitle = (TextView) finder.a(R.id.toolbar_title);
    afterViews();
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    delegate.a((a_2) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    delegate.a((a_2) this);
  }

}
