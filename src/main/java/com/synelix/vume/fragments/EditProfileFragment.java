package com.synelix.vume.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synelix.vume.R;
import com.synelix.vume.cropper.result.CropResult;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.callbacks.UserLoadedCallback;
import com.synelix.vume.chat2.UserLoader;
import com.synelix.vume.chat3.QuickBloxUserHelper;
import com.synelix.vume.media.management.PhotoManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.actionbar.ToolbarUtils;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.synelix.vume.utils.dialog.DiscardChangesDialog;
import com.synelix.vume.utils.glide.VumeGlideRequests;
import com.synelix.vume.utils.glide.VumeGlideModule;
import com.synelix.vume.views.CountryInputLayout;
import com.synelix.vume.views.TextDrawable;
import com.synelix.vume.views.avatar.AvatarView;

import java.io.File;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

import pl.aprilapps.easyphotopicker.EasyImage;

public class EditProfileFragment extends BaseFragment implements UserLoadedCallback {

  private static final int REQUEST_EXIT_SCREEN_CONFIRMATION = 503;
  private static final int REQUEST_PERMISSION_REQUEST_CODE = 668;

  private static final int START_ACTION_AVATAR_PICKER  = 1;
  private static final int START_ACTION_COVER_PICKER   = 2;

  protected AvatarView          avatarView;
  protected ImageView           backgroundView;
  protected EditText            nameInput;
  protected CountryInputLayout  countryPicker;
  protected EditText            cityInput;
  protected EditText            bioInput;

  private User                        user;
  private ProgressDialog              progressDialog;
  private UserLoader                  profileUpdater;
  private Drawable                    cancelDrawable;

  private boolean hasChanges;
  private boolean inputValid;
  private boolean populating;

  String newAvatarPath;
  String newBackgroundPath;

  int pendingAction;
  private int pendingImageSource;

  @Nullable
  private String avatarKey() {
    // The key is the file name without directory or extension, so "/cache/abc123.jpg" gives
    // "abc123"; with no new avatar picked it is null.
    return newAvatarPath != null ? FilenameUtils.getBaseName(new File(newAvatarPath).getName()) : null;
  }

  @Nullable
  private String backgroundKey() {
    // Derived the same way as avatarKey, for example "/cache/cover9.png" gives "cover9", and null
    // when no new background is pending.
    return newBackgroundPath != null ? FilenameUtils.getBaseName(new File(newBackgroundPath).getName()) : null;
  }

  // When a thumbnail fails to load, falls back to the full-size image.
  private RequestListener thumbnailListener = new RequestListener() {
    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
                                          boolean isFirstResource) {
      // The model is cast to String, so this listener only works for requests loaded from a path
      // or URL string.
      final String path = (String) model;
      // Only a URL containing "_thumb" gets a retry, with that marker removed; a failed full-size
      // load is not retried, so this cannot loop.
      if (path.contains("_thumb")) {
        // The retry is posted to a new Handler rather than issued inside this callback, so the
        // next Glide request starts after the failed one has finished reporting.
        new Handler().post(new Runnable() {
          @Override public void run() {
            FragmentActivity activity = getActivity();
            // By the time the posted task runs, the fragment may be detached or its activity
            // destroyed, so both are checked before starting a new load.
            if (VumeGlideModule.isContextAlive(activity) && isAdded()) {
              // The fallback always targets backgroundView, whatever target failed.
              AppUtils.getGlideRequests(activity).load(path.replace("_thumb", "")).into(backgroundView);
            }
          }
        });
      }
      // Returning true marks the failure as handled, so Glide does not apply its own error
      // handling to the target.
      return true;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target,
        DataSource dataSource, boolean isFirstResource) {
      // Returning false lets Glide set the loaded resource on the target as usual.
      return false;
    }
  };

  @SuppressWarnings({ "unchecked", "deprecation" }) @Override public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }
}
