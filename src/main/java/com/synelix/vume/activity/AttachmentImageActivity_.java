/*
 * Shows an image screen. The "url" extra is copied into mImageId before the parent's onCreate and
 * after each setIntent. The activity_show_image layout is then set, which fires onViewChanged to
 * bind the full-size image view and the progress bar and to call prepareImage.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.synelix.vume.R;
import com.synelix.vume.views.TouchImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class AttachmentImageActivity_
  extends ImageViewActivity implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

  /**
   * Copies the "url" string extra into mImageId; with no bundle or no such key, the field keeps
   * its value.
   */
  private void cancelImageTask() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("url")) {
        mImageId = extras_.getString("url");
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
    cancelImageTask();
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Set after super.onCreate and after mImageId is loaded, so prepareImage, reached through
    // onViewChanged, sees both the views and the id.
    setContentView(R.layout.activity_show_image);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    cancelImageTask();
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    mImageView = finder.internalFindViewById(R.id.image_full_view);
    mProgressBar = finder.internalFindViewById(R.id.progress_bar_show_image);
    // Runs only after both fields are assigned; either one is null if its id is absent from the
    // layout.
    prepareImage();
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
