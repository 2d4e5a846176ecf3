package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;

import i.a.a.c.d_2;
import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

import java.util.ArrayList;

@SuppressLint("Registered")
public final class ShareActivity_ extends ShareBaseActivity
    implements a_2, b_2 {

  private final c_2 viewNotifier = new c_2();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    c_2 oldViewNotifier = c_2.a(viewNotifier);
    c_2.a((b_2) this);
    loadShareExtras();
    if (savedInstanceState != null) {
      // The restore happens before super.onCreate, so the base class sees the saved privacyMode.
      // The key must match the one written in onSaveInstanceState.
      privacyMode = (Integer) savedInstanceState.getSerializable("privacyMode");
    }
    super.onCreate(savedInstanceState);
    c_2.a(oldViewNotifier);
    setContentView(R.layout.activity_share);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved after super, under the same "privacyMode" key that onCreate reads back.
    outState.putSerializable("privacyMode", privacyMode);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewNotifier.a((a_2) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewNotifier.a((a_2) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewNotifier.a((a_2) this);
  }

  @Override
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // A replacement intent reloads both extras. Keys absent from the new intent leave the old
    // field values unchanged.
    loadShareExtras();
  }

  private void loadShareExtras() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("currentAttachmentsUris")) {
        // Only the "currentAttachmentsUris" key fills currentAttachments. It is the key
        // withAttachments writes.
        currentAttachments = extras_.getParcelableArrayList("currentAttachmentsUris");
      }
      if (extras_.containsKey("loadCropped")) {
        // loadCropped changes only when the key is present, so an intent without it keeps the
        // current value.
        loadCropped = extras_.getBoolean("loadCropped");
      }
    }
  }

  @Override
  public void a(a_2 finder) {
    toolbar = finder.a(R.id.toolbar);
    titleField = finder.a(R.id.etTitle);
    descriptionField = finder.a(R.id.etDescription);
    pager = finder.a(R.id.pager);
    tabLayout = finder.a(R.id.tabs);
    // searchBox is looked up but never used. The TextWatcher below finds the same id again.
    EditText searchBox = finder.a(R.id.searchView);
    shareImage = finder.a(R.id.imgShare);
    avatarView = finder.a(R.id.avatar);
    myGalleryCheck = finder.a(R.id.chkMyGallery);
    myVuCheck = finder.a(R.id.chkMyVu);
    toolbarTitle = finder.a(R.id.toolbar_title);
    View myVu = finder.a(R.id.myVu);
    View myGallery = finder.a(R.id.myGallery);
    TextView search_src_text_ = finder.a(R.id.search_src_text);
    if (myVu != null) {
      myVu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ShareActivity_.this.selectMyVu();
        }
      });
    }
    if (myGallery != null) {
      myGallery.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ShareActivity_.this.selectMyGallery();
        }
      });
    }
    if (search_src_text_ != null) {
      search_src_text_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
          // Returning true marks every editor action as handled, whatever actionId it carries.
          ShareActivity_.this.performSearch();
          return true;
        }
      });
    }
    TextView searchView_ = finder.a(R.id.searchView);
    if (searchView_ != null) {
      searchView_.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence text, int i, int i1, int i2) {
          // Runs on each edit with the full current text, before afterTextChanged.
          ShareActivity_.this.onSearchChanged(text);
        }
      });
    }
    // setupViews runs last, after all fields are assigned and listeners attached. Any of those
    // fields may be null if the layout lacks its id.
    setupViews();
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  public static ShareBuilder newBuilder(Context context) {
    return new ShareBuilder(context);
  }

  public static class ShareBuilder extends i.a.a.c.a_2<ShareBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public ShareBuilder(Context context) {
      super(context, ShareActivity_.class);
    }

    public ShareBuilder withAttachments(ArrayList<Uri> attachments) {
      // Must use the same key that loadShareExtras reads.
      super.a("currentAttachmentsUris", attachments);
      return this;
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public d_2 b(int requestCode) {
      // A support fragment takes precedence. Without any fragment, a non-Activity context starts
      // the activity with no result returned.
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
