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
import i.a.a.e.c_2;

@SuppressLint("Registered")
public final class SettingsActivity_ extends SettingsActivity implements a_2 {

  private final c_2 viewNotifier = new c_2();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    c_2 oldViewNotifier = c_2.a(viewNotifier);
    // viewNotifier is current only while the base onCreate runs. The previous notifier is restored
    // right after.
    super.onCreate(savedInstanceState);
    c_2.a(oldViewNotifier);
    // Called after the restore, so the override below passes this activity to viewNotifier for the
    // new layout.
    setContentView(R.layout.activity_setting);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after super, because lookups through a(int) only find views once the content is set.
    viewNotifier.a(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewNotifier.a(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewNotifier.a(this);
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  public static SettingsBuilder newBuilder(Context context) {
    return new SettingsBuilder(context);
  }

  public static class SettingsBuilder extends i.a.a.c.a_2<SettingsBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public SettingsBuilder(Context context) {
      super(context, SettingsActivity_.class);
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public d_2 b(int requestCode) {
      // Host order is support fragment, then framework fragment, then context. A plain context
      // starts without a result, and requestCode goes unused.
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
