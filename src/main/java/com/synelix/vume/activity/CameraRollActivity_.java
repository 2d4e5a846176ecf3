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

import i.a.a.c.d_2;
import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

@SuppressLint("Registered")
public final class CameraRollActivity_
  extends CameraRollActivity implements a_2, b_2
{
  private final c_2 delegate = new c_2();

  @Override
  public<T extends View> T a(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    c_2 previousDelegate = c_2.a(delegate);
    c_2.a((b_2) this);
    // Restores saved state before super.onCreate so the superclass starts with the earlier
    // selection mode and album; on a first launch the field defaults are left as they are.
    if (savedInstanceState!= null) {
      multiSelectMode = savedInstanceState.getBoolean("isMultipleSelectionEnabled");
      // The key matches the one written in onSaveInstanceState; renaming one without the other
      // loses the selection.
      selectedMedia = ((com.synelix.vume.imagepicker.media.model.Album) savedInstanceState.getParcelable("selectedMediaItem"));
    }
    super.onCreate(savedInstanceState);
    c_2.a(previousDelegate);
    setContentView(R.layout.activity_camera_roll);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Calls super first, then adds the two fields restored in onCreate.
    super.onSaveInstanceState(outState);
    outState.putBoolean("isMultipleSelectionEnabled", multiSelectMode);
    outState.putParcelable("selectedMediaItem", selectedMedia);
  }

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    delegate.a((a_2) this);
  }

  public static CameraRollActivity_.CameraRollIntentBuilder intentBuilder(Context context) {
    return new CameraRollActivity_.CameraRollIntentBuilder(context);
  }

  public static class CameraRollIntentBuilder
  extends i.a.a.c.a_2<CameraRollActivity_.CameraRollIntentBuilder>
  {
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public CameraRollIntentBuilder(Context context) {
      super(context, CameraRollActivity_.class);
    }

    @Override
    public d_2 b(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(b, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(b, requestCode, c);
        } else {
          if (a instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) a), b, requestCode, c);
          } else {
            a.startActivity(b, c);
          }
        }
      }
      return new d_2(a);
    }
  }

  @Override
  public void a(a_2 finder) {
    rootLayout = (ConstraintLayout) finder.a(R.id.root);
    toolbar = (Toolbar) finder.a(R.id.toolbar);
    gridRecycler = (RecyclerView) finder.a(R.id.mediaList);
    albumRecycler = (RecyclerView) finder.a(R.id.albumsList);
    thumbnailRecycler = (RecyclerView) finder.a(R.id.cropScaleList);
    cropView = (CropImageView) finder.a(R.id.cropView);
    previewImage = (ImageView) finder.a(R.id.image);
    // Field names and view IDs are swapped on purpose of the code as shown: multiSelectButton is
    // bound to btnCrop, and adjustButton to btnSelectionMode.
    this.multiSelectButton = (ImageView) finder.a(R.id.btnCrop);
    this.adjustButton = (ImageView) finder.a(R.id.btnSelectionMode);
    adjustControls = ((ViewGroup) finder.a(R.id.cropOptionsContainer));
    playerView = (PlayerView) finder.a(R.id.videoPlayer);
    titleText = (TextView) finder.a(R.id.toolbar_title);
    albumToggleButton = (ImageView) finder.a(R.id.albumPickerArrow);
    bottomBar = finder.a(R.id.dimmed_overlay);
    emptyView = finder.a(R.id.selectedAlbumContainer);
    cameraIcon = (ImageView) finder.a(R.id.selectedAlbumArrow);
    albumNameView = (TextView) finder.a(R.id.tvSelectedAlbum);
    albumPickerView = (AlbumPickerBlurView) finder.a(R.id.albumsBlurView);
    dimOverlay = finder.a(R.id.albumsPickerHeader);
    // These buttons are only needed to attach listeners, so they are kept as locals.
    View btnResetCrop = finder.a(R.id.btnResetCrop);
    View btnRotateRight = finder.a(R.id.btnRotateRight);
    View btnRotateLeft = finder.a(R.id.btnRotateLeft);
    View text = finder.a(R.id.btnText);
    View btnFilters = finder.a(R.id.btnFilters);
    // Each listener is attached only when the view exists, so layouts without a control still
    // bind.
    if (emptyView!= null) {
      emptyView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CameraRollActivity_.this.toggleAlbumPicker();
        }

      }
      );
    }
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
    // The text and filter buttons both lead to openAppSettings.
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
    // Called after all listeners are attached.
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
