/*
 * Wraps the settings screen. onCreate swaps in its own view notifier while the base class is
 * created, then inflates activity_setting, and each setContentView overload fires that notifier
 * once the content exists. This class finds views for the notifier through findViewById but
 * registers no listener of its own, so notifications reach only listeners added while viewNotifier
 * was current. The nested builder makes an intent aimed at this class and starts it from a
 * fragment or a context.
 */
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

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class SettingsActivity_ extends SettingsActivity implements HasViews {

  /**
   * A notifier per instance; each setContentView overload passes this activity to it as the view
   * finder.
   */
  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the old notifier is restored; setContentView(int) then notifies viewNotifier
    // about the inflated layout.
    setContentView(R.layout.activity_setting);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  public static SettingsBuilder newBuilder(Context context) {
    return new SettingsBuilder(context);
  }

  public static class SettingsBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<SettingsBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public SettingsBuilder(Context context) {
      super(context, SettingsActivity_.class);
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The support-fragment call takes no options bundle, so lastOptions is ignored there; a
      // non-Activity context uses startActivity, which delivers no result for requestCode.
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
