/*
 * Reads an "id" extra into mDialogId before the parent's onCreate and again whenever the intent is
 * replaced. Each time a layout is set through any setContentView overload, it binds the toolbar
 * and calls setupToolbar. onCreate sets no layout itself.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.synelix.vume.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class AddUserToDialogActivity_
  extends AddUserToDialogActivity implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

  /**
   * A missing bundle or key leaves mDialogId at its current value rather than clearing it.
   */
  private void loadIdFromIntent() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("id")) {
        mDialogId = extras_.getString("id");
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
    // Runs before super.onCreate, so the parent's startup already sees mDialogId.
    loadIdFromIntent();
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // Keeps mDialogId in step with the new intent; without this, the old id would stay.
    loadIdFromIntent();
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // Null if the set layout has no toolbar id.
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
