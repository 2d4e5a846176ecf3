/*
 * Binds the share screen to its base class. It reads attachment URIs and a cropped-load flag from
 * the launch intent, keeps privacyMode across recreation, and wires layout views and click, editor
 * and text-change handlers once activity_share is set. onCreate makes viewNotifier current,
 * registers this activity on it, loads extras and restores state before the base onCreate, then
 * inflates the layout, whose setContentView call triggers onViewChanged. The view lookups and
 * listeners finish by calling setupViews(). The nested builder attaches the attachment list and
 * starts the activity from a fragment or a context.
 */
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

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

@SuppressLint("Registered")
public final class ShareActivity_ extends ShareBaseActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this activity's notifier current while the base class is created, then restore the previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
    // viewNotifier is current at this point, so the registration places this activity on it, and
    // later notifyViewChanged calls reach onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadShareExtras();
    // Restored before the base onCreate so the base already sees the saved privacyMode; on a fresh
    // start the field keeps its initial value.
    if (savedInstanceState != null) {
      privacyMode = (Integer) savedInstanceState.getSerializable("privacyMode");
    }
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating here, after the old notifier is restored, still reaches onViewChanged, because the
    // setContentView override notifies viewNotifier directly.
    setContentView(R.layout.activity_share);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the same key that onCreate reads back; the Integer value travels as a
    // Serializable.
    outState.putSerializable("privacyMode", privacyMode);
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
  public void setIntent(Intent intent) {
    super.setIntent(intent);
    // Re-reads extras from the replacing intent; a key absent from it leaves that field's earlier
    // value in place.
    loadShareExtras();
  }

  private void loadShareExtras() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("currentAttachmentsUris")) {
        currentAttachments = extras_.getParcelableArrayList("currentAttachmentsUris");
      }
      // ShareBuilder has no setter for this key; without it, loadCropped keeps its current value.
      if (extras_.containsKey("loadCropped")) {
        loadCropped = extras_.getBoolean("loadCropped");
      }
    }
  }

  @Override
  public void onViewChanged(HasViews finder) {
    toolbar = finder.internalFindViewById(R.id.toolbar);
    titleField = finder.internalFindViewById(R.id.etTitle);
    descriptionField = finder.internalFindViewById(R.id.etDescription);
    pager = finder.internalFindViewById(R.id.pager);
    tabLayout = finder.internalFindViewById(R.id.tabs);
    EditText searchBox = finder.internalFindViewById(R.id.searchView);
    shareImage = finder.internalFindViewById(R.id.imgShare);
    avatarView = finder.internalFindViewById(R.id.avatar);
    myGalleryCheck = finder.internalFindViewById(R.id.chkMyGallery);
    myVuCheck = finder.internalFindViewById(R.id.chkMyVu);
    toolbarTitle = finder.internalFindViewById(R.id.toolbar_title);
    View myVu = finder.internalFindViewById(R.id.myVu);
    View myGallery = finder.internalFindViewById(R.id.myGallery);
    TextView search_src_text_ = finder.internalFindViewById(R.id.search_src_text);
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
      // Every editor action, whatever its actionId, triggers performSearch and returns true, so
      // the action counts as handled.
      search_src_text_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
          ShareActivity_.this.performSearch();
          return true;
        }
      });
    }
    TextView searchView_ = finder.internalFindViewById(R.id.searchView);
    if (searchView_ != null) {
      searchView_.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Only onTextChanged forwards; text holds the whole current content, so onSearchChanged
        // runs on every edit.
        @Override
        public void onTextChanged(CharSequence text, int i, int i1, int i2) {
          ShareActivity_.this.onSearchChanged(text);
        }
      });
    }
    // Called last, after all fields are assigned and listeners attached; it runs again each time
    // setContentView fires the notifier.
    setupViews();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  public static ShareBuilder newBuilder(Context context) {
    return new ShareBuilder(context);
  }

  public static class ShareBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<ShareBuilder> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public ShareBuilder(Context context) {
      super(context, ShareActivity_.class);
    }

    /**
     * Stored under currentAttachmentsUris, the key loadShareExtras reads back as a parcelable
     * list.
     */
    public ShareBuilder withAttachments(ArrayList<Uri> attachments) {
      super.extra("currentAttachmentsUris", attachments);
      return this;
    }

    // Starts from whichever host is set: support fragment, framework fragment or context.
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The host order matches the other builders: support fragment (no options bundle), then
      // framework fragment, then context, where a non-Activity context cannot return a result.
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
