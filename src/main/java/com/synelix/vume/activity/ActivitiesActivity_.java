package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

/**
 * Subclass wiring views and launching for the activity; the parent is expected to use only this
 * class.
 */
@SuppressLint("Registered")
public final class ActivitiesActivity_
  extends ToolbarActivity implements a_2, b_2
{
  private final c_2 delegate = new c_2();

  @Override
  public<T extends View> T a(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this delegate as the current one and keeps the one it replaces, so the superclass's
    // onCreate registers with this activity.
    c_2 previousDelegate = c_2.a(delegate);
    c_2.a((b_2) this);
    super.onCreate(savedInstanceState);
    // Puts back the replaced delegate so later activities don't register with this one.
    c_2.a(previousDelegate);
    // Runs after super.onCreate, so the view lookups and afterViews happen after the superclass
    // has been set up.
    setContentView(R.layout.activity_activities);
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    // Every setContentView overload hands the new views to the delegate, which calls back into
    // a(a_2) to look them up.
    delegate.a((a_2) this);
  }

  public static ActivitiesActivity_.ActivitiesIntentBuilder intentBuilder(Context context) {
    return new ActivitiesActivity_.ActivitiesIntentBuilder(context);
  }

  public static class ActivitiesIntentBuilder
  extends i.a.a.c.a_2<ActivitiesActivity_.ActivitiesIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public ActivitiesIntentBuilder(Context context) {
      super(context, ActivitiesActivity_.class);
    }

    @Override
    public d_2 b(int requestCode) {
      // Launch order: a support fragment comes first, then a platform fragment, then an Activity
      // context; any other context can only start the activity, with no result returned.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(b, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(b, requestCode, c);
        } else {
          if (a instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) a), b, requestCode, c);
          } else {
            // A plain Context receives no result, so requestCode is not used here.
            a.startActivity(b, c);
          }
        }
      }
      return new d_2(a);
    }
  }

  @Override
  public void a(a_2 finder) {
    // Runs after each setContentView; fields stay null when the layout lacks the ID.
    toolbar = (Toolbar) finder.a(R.id.toolbar);
    toolbarTitle = (TextView) finder.a(R.id.toolbar_title);
    // Called last so that afterViews sees every field already bound.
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
