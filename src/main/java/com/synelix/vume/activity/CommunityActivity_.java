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

@SuppressLint("Registered")
public final class CommunityActivity_
  extends CommunityActivity implements a_2, b_2
{
  /**
   * Only the delegate installed around super.onCreate; no layout is set, so binding waits until
   * setContentView is called elsewhere.
   */
  private final c_2 delegate = new c_2();

  @Override
  public<T extends View> T a(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    c_2 previousDelegate = c_2.a(delegate);
    c_2.a((b_2) this);
    // If the superclass sets a layout here, the override below binds it right away.
    super.onCreate(savedInstanceState);
    c_2.a(previousDelegate);
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    // Binds the toolbar from whatever layout is set, through a(a_2).
    delegate.a((a_2) this);
  }

  public static CommunityActivity_.CommunityIntentBuilder intentBuilder(Context context) {
    return new CommunityActivity_.CommunityIntentBuilder(context);
  }

  public static class CommunityIntentBuilder
  extends i.a.a.c.a_2<CommunityActivity_.CommunityIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public CommunityIntentBuilder(Context context) {
      super(context, CommunityActivity_.class);
    }

    /**
     * Picks the launcher in the fixed order: support fragment, platform fragment, Activity, and
     * plain Context last.
     */
    @Override
    public d_2 b(int requestCode) {
      // With only a plain Context, the activity starts without any result coming back.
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
  }

  @Override
  public void a(a_2 finder) {
    // Null when the layout has no toolbar ID.
    toolbar = (Toolbar) finder.a(R.id.toolbar);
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
