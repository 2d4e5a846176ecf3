package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.synelix.vume.R;

import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

@SuppressLint("Registered")
public final class AddUserToDialogActivity_
  extends AddUserToDialogActivity implements a_2, b_2
{
  private final c_2 delegate = new c_2();

  /**
   * Leaves dialogId unchanged when there are no extras or no "id" key.
   */
  private void loadIdFromIntent() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("id")) {
        dialogId = extras_.getString("id");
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
    // Read before super.onCreate so the superclass already has dialogId.
    loadIdFromIntent();
    super.onCreate(savedInstanceState);
    c_2.a(previousDelegate);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // Reloads the extras when the intent is replaced, so dialogId follows the newest intent.
    loadIdFromIntent();
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.a((a_2) this);
  }

  @Override
  public void a(a_2 finder) {
    // Only the toolbar is bound; this class sets no layout, so binding waits until a subclass or
    // superclass calls setContentView.
    toolbar = (Toolbar) finder.a(R.id.toolbar);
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
