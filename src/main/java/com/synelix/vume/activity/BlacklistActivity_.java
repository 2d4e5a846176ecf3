package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;

import i.a.a.c.d_2;
import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

/**
 * Installs its delegate around super.onCreate, then sets the blacklist layout, which triggers view
 * binding.
 */
@SuppressLint("Registered")
public final class BlacklistActivity_
  extends BlacklistActivity implements a_2, b_2
{
  private final c_2 delegate = new c_2();

  @Override
  public<T extends View> T a(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Saves the current delegate so the one active before this activity can be restored once the
    // superclass has been created.
    c_2 previousDelegate = c_2.a(delegate);
    c_2.a((b_2) this);
    super.onCreate(savedInstanceState);
    c_2.a(previousDelegate);
    // Setting the layout after restoring the delegate still binds, because the setContentView
    // overrides call the delegate directly.
    setContentView(R.layout.activity_blacklist);
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.a((a_2) this);
  }

  public static BlacklistActivity_.BlacklistIntentBuilder intentBuilder(Context context) {
    return new BlacklistActivity_.BlacklistIntentBuilder(context);
  }

  public static class BlacklistIntentBuilder
  extends i.a.a.c.a_2<BlacklistActivity_.BlacklistIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public BlacklistIntentBuilder(Context context) {
      super(context, BlacklistActivity_.class);
    }

    @Override
    public d_2 b(int requestCode) {
      // A support fragment receives the result itself; for it the options bundle c is not passed.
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
      // Returned whichever launch path was taken; it wraps the original context.
      return new d_2(a);
    }
  }

  @Override
  public void a(a_2 finder) {
    toolbar = (Toolbar) finder.a(R.id.toolbar);
    // afterViews runs after each layout change, not only once.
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
