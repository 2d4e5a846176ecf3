/*
 * Binds the community screen's toolbar. onCreate installs a private notifier around super.onCreate
 * but sets no layout itself, so binding happens whenever some setContentView overload is called.
 * Each overload fires the notifier, whose onViewChanged finds the toolbar and calls setupToolbar.
 * The nested builder makes the launch intent and chooses how startForResult launches it.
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
public final class CommunityActivity_
  extends CommunityActivity implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // The cast is unchecked: a view of another type fails with ClassCastException at the caller's
    // assignment, and a missing id returns null.
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installing the delegate first means the following registration lands on it; the old notifier
    // is back in place once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(delegate);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // If the parent's onCreate calls setContentView, onViewChanged and setupToolbar run inside
    // this call, before onCreate returns.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    // Binds the toolbar from whatever layout is set, through onViewChanged().
    delegate.notifyViewChanged(this);
  }

  public static CommunityActivity_.CommunityIntentBuilder intentBuilder(Context context) {
    return new CommunityActivity_.CommunityIntentBuilder(context);
  }

  public static class CommunityIntentBuilder
  extends org.androidannotations.api.builder.ActivityIntentBuilder<CommunityActivity_.CommunityIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public CommunityIntentBuilder(Context context) {
      super(context, CommunityActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Dispatch order is support fragment, then platform fragment with lastOptions, then an
      // Activity context via ActivityCompat; a plain Context starts the screen without any result.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }

  @Override
  public void onViewChanged(HasViews finder) {
    toolbar = finder.internalFindViewById(R.id.toolbar);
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
