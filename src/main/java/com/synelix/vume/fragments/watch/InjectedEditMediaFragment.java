/*
 * Binds EditMediaFragment's views and click handlers through an AndroidAnnotations view notifier.
 * onCreate reads the "media" argument before the base onCreate runs. onCreateView inflates the
 * edit layout when the base returns no view. onViewCreated fires the notifier, which calls
 * onViewChanged to find views, attach handlers to the base actions and populate fields.
 * onDestroyView clears every bound view so the base's null checks see the view as gone.
 */
package com.synelix.vume.fragments.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.models.media.Media;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InjectedEditMediaFragment extends EditMediaFragment implements HasViews, OnViewChangedListener {
  private View rootView;

  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, so lookups then yield null and the
    // listener wiring is skipped.
    return rootView == null ? null : (T) rootView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This notifier is swapped in only while the base onCreate runs, so registrations made during
    // creation go to this fragment's injector. The previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle arguments = getArguments();
    if (arguments != null && arguments.containsKey("mBundle")) {
      // The nested bundle is read but its value is discarded.
      arguments.getBundle("mBundle");
    }
    if (arguments != null && arguments.containsKey("media")) {
      // newInstance stores the media under this key. Without it, media stays null and the base
      // methods that read it would fail.
      media = (Media) arguments.getParcelable("media");
    }
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base view is used when present. Otherwise the edit layout is inflated without attaching
    // it to the container.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_edit_media, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    // closeButton and scaleCheckBox are inherited fields, cleared along with the edit-screen
    // views.
    closeButton = null;
    scaleCheckBox = null;
    titleInput = null;
    descriptionInput = null;
    titleHint = null;
    descriptionHint = null;
    saveButton = null;
    removeButton = null;
    favoriteButton = null;
    uploadButton = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Runs after the base setup so that onViewChanged sees a fully created view.
    injector.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    closeButton = hasViews.internalFindViewById(R.id.iv_close_communication);
    scaleCheckBox = hasViews.internalFindViewById(R.id.cb_scale);
    titleInput = hasViews.internalFindViewById(R.id.et_title);
    descriptionInput = hasViews.internalFindViewById(R.id.et_media_description);
    titleHint = hasViews.internalFindViewById(R.id.hint_streaming_title);
    descriptionHint = hasViews.internalFindViewById(R.id.hint_streaming_description);
    saveButton = hasViews.internalFindViewById(R.id.tv_save);
    removeButton = hasViews.internalFindViewById(R.id.tv_remove);
    favoriteButton = hasViews.internalFindViewById(R.id.tv_favorite);
    uploadButton = hasViews.internalFindViewById(R.id.tv_upload);

    // Each handler is attached only when its view exists in the layout.
    if (closeButton != null) {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InjectedEditMediaFragment.this.closeCommunication();
        }
      });
    }

    if (saveButton != null) {
      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InjectedEditMediaFragment.this.saveMedia();
        }
      });
    }

    if (removeButton != null) {
      removeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InjectedEditMediaFragment.this.confirmDelete();
        }
      });
    }

    if (uploadButton != null) {
      uploadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InjectedEditMediaFragment.this.confirmUpload();
        }
      });
    }

    if (favoriteButton != null) {
      favoriteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InjectedEditMediaFragment.this.onFavoriteClicked();
        }
      });
    }

    if (scaleCheckBox != null) {
      scaleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          InjectedEditMediaFragment.this.onScaleToggled(isChecked);
        }
      });
    }

    // populateFields goes last because it reads the inputs found just above and does not
    // null-check titleInput. It also runs before onResume adds the text watchers.
    populateFields();
  }
}
