/*
 * Shows the activity_blacklist layout, which it sets after super.onCreate. Each setContentView
 * overload fires a private notifier whose callback binds the toolbar and runs setupToolbar. The
 * nested builder makes the launch intent for this class and, in startForResult, picks a launcher
 * in a fixed order.
 */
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

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class BlacklistActivity_
  extends BlacklistActivity implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

  @Override
  public<T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in the delegate first is what makes the next call register this activity with it;
    // the old notifier is put back once the parent has been created.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(delegate);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Goes through the overridden setContentView, so the toolbar is looked up only once this
    // layout exists.
    setContentView(R.layout.activity_blacklist);
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.notifyViewChanged(this);
  }

  /**
   * intentBuilder(context).startForResult(code) launches this activity; the builder targets
   * BlacklistActivity_, so these overrides run and not only the parent's code.
   */
  public static BlacklistActivity_.BlacklistIntentBuilder intentBuilder(Context context) {
    return new BlacklistActivity_.BlacklistIntentBuilder(context);
  }

  public static class BlacklistIntentBuilder
  extends org.androidannotations.api.builder.ActivityIntentBuilder<BlacklistActivity_.BlacklistIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public BlacklistIntentBuilder(Context context) {
      super(context, BlacklistActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A support fragment receives the result itself; for it the options bundle lastOptions is not passed.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        // A platform fragment is tried next and, unlike the support path, is given lastOptions.
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          // An Activity context goes through ActivityCompat so the result returns to that
          // activity.
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // With a non-Activity context, requestCode is ignored and no result is delivered.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }

  @Override
  public void onViewChanged(HasViews finder) {
    mToolbar = finder.internalFindViewById(R.id.toolbar);
    setupToolbar();
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    delegate.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    delegate.notifyViewChanged(this);
  }

}
