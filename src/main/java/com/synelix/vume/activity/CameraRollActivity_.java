/*
 * Drives the camera-roll screen. It restores multiSelectMode and selectedMedia from saved state
 * before the parent's onCreate and writes them back in onSaveInstanceState. After super.onCreate
 * it sets activity_camera_roll, which fires onViewChanged. That callback binds the media, album
 * and crop-scale lists, crop view, preview, player, toolbar and album-picker views, attaches click
 * handlers, and ends with afterViews. The nested builder makes the launch intent and picks a
 * launcher for startForResult.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.synelix.vume.R;
import com.synelix.vume.cropper.CropImageView;
import com.synelix.vume.views.AlbumPickerBlurView;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class CameraRollActivity_
  extends CameraRollActivity implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

  @Override
  public<T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(delegate);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // On a first launch the bundle is null and both fields keep their declared values; the keys
    // must match those written in onSaveInstanceState.
    if (savedInstanceState!= null) {
      multiSelectMode = savedInstanceState.getBoolean("isMultipleSelectionEnabled");
      // The cast assumes the stored parcelable is an Album; a null one leaves selectedMedia null.
      selectedMedia = ((com.synelix.vume.imagepicker.media.model.Album) savedInstanceState.getParcelable("selectedMediaItem"));
    }
    // Restoring first lets the parent's onCreate read the saved selection state.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_camera_roll);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // super is called first so the framework's own state is saved, then the two fields are added
    // under the same keys onCreate reads.
    super.onSaveInstanceState(outState);
    outState.putBoolean("isMultipleSelectionEnabled", multiSelectMode);
    outState.putParcelable("selectedMediaItem", selectedMedia);
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.notifyViewChanged(this);
  }

  public static CameraRollActivity_.CameraRollIntentBuilder intentBuilder(Context context) {
    return new CameraRollActivity_.CameraRollIntentBuilder(context);
  }

  public static class CameraRollIntentBuilder
  extends org.androidannotations.api.builder.ActivityIntentBuilder<CameraRollActivity_.CameraRollIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public CameraRollIntentBuilder(Context context) {
      super(context, CameraRollActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Dispatch order is support fragment, then platform fragment, then an Activity context;
      // otherwise the intent is started plainly and requestCode has no effect.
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
    // The field-to-id pairs are set here: multiSelectButton takes btnCrop, adjustButton takes
    // btnSelectionMode, emptyView takes selectedAlbumContainer, bottomBar takes dimmed_overlay and
    // dimOverlay takes albumsPickerHeader. Any id missing from the layout leaves its field null.
    rootLayout = finder.internalFindViewById(R.id.root);
    toolbar = finder.internalFindViewById(R.id.toolbar);
    gridRecycler = finder.internalFindViewById(R.id.mediaList);
    albumRecycler = finder.internalFindViewById(R.id.albumsList);
    thumbnailRecycler = finder.internalFindViewById(R.id.cropScaleList);
    cropView = finder.internalFindViewById(R.id.cropView);
    previewImage = finder.internalFindViewById(R.id.image);
    this.multiSelectButton = finder.internalFindViewById(R.id.btnCrop);
    this.adjustButton = finder.internalFindViewById(R.id.btnSelectionMode);
    // adjustControls is found as cropOptionsContainer; the explicit cast fixes the generic result
    // type to ViewGroup.
    adjustControls = ((ViewGroup) finder.internalFindViewById(R.id.cropOptionsContainer));
    playerView = finder.internalFindViewById(R.id.videoPlayer);
    titleText = finder.internalFindViewById(R.id.toolbar_title);
    albumToggleButton = finder.internalFindViewById(R.id.albumPickerArrow);
    bottomBar = finder.internalFindViewById(R.id.dimmed_overlay);
    emptyView = finder.internalFindViewById(R.id.selectedAlbumContainer);
    cameraIcon = finder.internalFindViewById(R.id.selectedAlbumArrow);
    albumNameView = finder.internalFindViewById(R.id.tvSelectedAlbum);
    albumPickerView = finder.internalFindViewById(R.id.albumsBlurView);
    dimOverlay = finder.internalFindViewById(R.id.albumsPickerHeader);
    // These five buttons are held only in locals and are used here just to attach listeners.
    View btnResetCrop = finder.internalFindViewById(R.id.btnResetCrop);
    View btnRotateRight = finder.internalFindViewById(R.id.btnRotateRight);
    View btnRotateLeft = finder.internalFindViewById(R.id.btnRotateLeft);
    View text = finder.internalFindViewById(R.id.btnText);
    View btnFilters = finder.internalFindViewById(R.id.btnFilters);
    // Each listener is attached only if its view was found, so a layout without that id loses just
    // that handler instead of throwing.
    if (emptyView!= null) {
      emptyView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          // The anonymous listeners reach the activity through CameraRollActivity_.this and
          // forward each tap to an inherited method.
          CameraRollActivity_.this.toggleAlbumPicker();
        }

      }
      );
    }
    // btnSelectionMode toggles multi-select; btnCrop, just below, calls updateCropVisibility.
    if (adjustButton!= null) {
      adjustButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CameraRollActivity_.this.toggleMultiSelect();
        }

      }
      );
    }
    if (multiSelectButton!= null) {
      multiSelectButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CameraRollActivity_.this.updateCropVisibility();
        }

      }
      );
    }
    if (btnResetCrop!= null) {
      btnResetCrop.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CameraRollActivity_.this.clearSelection();
        }

      }
      );
    }
    if (btnRotateRight!= null) {
      btnRotateRight.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          // The rotate buttons call rotateRight and rotateLeft, one call per tap.
          CameraRollActivity_.this.rotateRight();
        }

      }
      );
    }
    if (btnRotateLeft!= null) {
      btnRotateLeft.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CameraRollActivity_.this.rotateLeft();
        }

      }
      );
    }
    // The text and filters buttons both call openAppSettings.
    if (text!= null) {
      text.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CameraRollActivity_.this.openAppSettings();
        }

      }
      );
    }
    if (btnFilters!= null) {
      btnFilters.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CameraRollActivity_.this.openAppSettings();
        }

      }
      );
    }
    // Called last, after all fields are bound and every found button has its listener, so
    // afterViews can rely on both.
    afterViews();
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
