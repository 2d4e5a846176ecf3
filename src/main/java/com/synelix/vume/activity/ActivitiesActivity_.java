/*
 * Runs the activities screen. onCreate installs a private view-change notifier around
 * super.onCreate and then sets the layout. Every setContentView overload fires that notifier,
 * whose callback onViewChanged looks up the toolbar and its title and runs initToolbar. The nested
 * builder creates the intent that opens this screen and chooses how to launch it for a result.
 */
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

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class ActivitiesActivity_
  extends ToolbarActivity implements HasViews, OnViewChangedListener
{
  /**
   * Takes this activity as its listener during onCreate and is fired by each setContentView
   * overload.
   */
  private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // The cast to T is unchecked: a view of the wrong type fails with ClassCastException at the
    // caller's assignment, and an id absent from the layout yields null.
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The delegate is made current before registering, so this activity is added to it; the
    // previous notifier is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(delegate);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after super.onCreate; through the override below it triggers onViewChanged, so the
    // toolbar lookups run on the inflated layout.
    setContentView(R.layout.activity_activities);
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    // Every setContentView overload hands the new views to the delegate, which calls back into
    // onViewChanged() to look them up.
    delegate.notifyViewChanged(this);
  }

  public static ActivitiesActivity_.ActivitiesIntentBuilder intentBuilder(Context context) {
    return new ActivitiesActivity_.ActivitiesIntentBuilder(context);
  }

  public static class ActivitiesIntentBuilder
  extends org.androidannotations.api.builder.ActivityIntentBuilder<ActivitiesActivity_.ActivitiesIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public ActivitiesIntentBuilder(Context context) {
      super(context, ActivitiesActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Dispatch order is support fragment, then platform fragment, then an Activity context
      // through ActivityCompat.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A non-Activity context cannot receive results, so requestCode is dropped and the
            // screen is simply started.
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
    mToolbarTitle = finder.internalFindViewById(R.id.toolbar_title);
    initToolbar();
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
