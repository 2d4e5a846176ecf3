package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.synelix.vume.R;
import com.synelix.vume.views.TouchImageView;

import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

@SuppressLint("Registered")
public final class AttachmentImageActivity_
  extends ImageViewActivity implements a_2, b_2
{
  private final c_2 delegate = new c_2();

  /**
   * Despite its name, this only copies the "url" extra into imageId and leaves it unchanged when
   * the extra is missing.
   */
  private void cancelImageTask() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("url")) {
        imageId = extras_.getString("url");
      }
    }
  }

  @Override
  public<T extends View> T a(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    c_2 previousDelegate = c_2.a(delegate);
    c_2.a((b_2) this);
    // Runs before super.onCreate so the superclass sees imageId.
    cancelImageTask();
    super.onCreate(savedInstanceState);
    c_2.a(previousDelegate);
    setContentView(R.layout.activity_show_image);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // Keeps imageId in step when the intent is replaced.
    cancelImageTask();
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.a((a_2) this);
  }

  @Override
  public void a(a_2 finder) {
    // Called again on every later setContentView, so these fields always point at the current
    // layout's views.
    imageView = (TouchImageView) finder.a(R.id.image_full_view);
    progressBar = (ProgressBar) finder.a(R.id.progress_bar_show_image);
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
