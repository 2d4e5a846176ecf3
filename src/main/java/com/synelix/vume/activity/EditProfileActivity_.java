/*
 * Carries an int "startAction" extra from the builder into profileId: withStartAction puts it in
 * the intent, and loadStartActionFromIntent reads it back before the parent's onCreate and after
 * each setIntent. Once created, the activity sets activity_with_toolbar. That fires onViewChanged,
 * which binds the toolbar and its title and calls setupToolbar.
 */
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

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class EditProfileActivity_
  extends EditProfileActivity implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

  /**
   * For example, withStartAction(3) stores 3 under "startAction", and this method sets profileId
   * to 3. Without the key, profileId keeps its value; a non-int value stored there reads as 0.
   */
  private void loadStartActionFromIntent() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("startAction")) {
        profileId = extras_.getInt("startAction");
      }
    }
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(delegate);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Must precede super.onCreate so the parent's startup already sees profileId.
    loadStartActionFromIntent();
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Through the override below this fires onViewChanged, so the toolbar views are looked up on
    // the inflated layout before setupToolbar runs.
    setContentView(R.layout.activity_with_toolbar);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // Without this, a replaced intent would leave profileId from the old one.
    loadStartActionFromIntent();
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.notifyViewChanged(this);
  }

  public static EditProfileActivity_.EditProfileIntentBuilder intentBuilder(Context context) {
    return new EditProfileActivity_.EditProfileIntentBuilder(context);
  }

  public static class EditProfileIntentBuilder
  extends org.androidannotations.api.builder.ActivityIntentBuilder<EditProfileActivity_.EditProfileIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public EditProfileIntentBuilder(Context context) {
      super(context, EditProfileActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Dispatch order is support fragment, platform fragment, Activity context, then plain
      // Context, where requestCode is ignored and no result returns.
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

    public EditProfileActivity_.EditProfileIntentBuilder withStartAction(int startAction) {
      // The key must match the one loadStartActionFromIntent reads, or profileId is left
      // unchanged.
      super.extra("startAction", startAction);
      return this;
    }

  }

  @Override
  public void onViewChanged(HasViews finder) {
    // Either field is null if its id is missing from the set layout.
    mToolbar = finder.internalFindViewById(R.id.toolbar);
    mToolbarTitle = finder.internalFindViewById(R.id.toolbar_title);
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
