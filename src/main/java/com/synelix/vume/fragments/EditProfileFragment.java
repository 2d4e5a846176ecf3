/*
 * Lets the signed-in user edit their profile: name, city, bio, country, avatar and cover image.
 * The form is filled from the session's user, then refreshed by a UserLoader whose results arrive
 * in onUserLoaded; a refresh is ignored once the user has edited anything. Picked images come back
 * through onActivityResult, are shown at once and kept as local paths until save. Saving runs the
 * image uploads one after another through one shared TransferListener, then writes the record
 * through the same UserLoader, and pendingAction tells onUserLoaded whether a result answers that
 * write or is a refresh.
 */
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

/**
 * Implements UserLoadedCallback so both the initial load and the save write report back to
 * onUserLoaded or onErrorLoadingUser.
 */
public class EditProfileFragment extends BaseFragment implements UserLoadedCallback {

  private static final int REQUEST_EXIT_SCREEN_CONFIRMATION = 503;
  private static final int REQUEST_PERMISSION_REQUEST_CODE = 668;

  /**
   * Passed to pickImage as the picker type and, through pendingAction, as the picker to open on
   * start; setupViews acts only on these two values.
   */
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

  /**
   * Set by any text edit or cropped image and cleared only after a successful save; it decides
   * whether handleExit asks for confirmation and stops populate from overwriting the form.
   */
  private boolean hasChanges;
  private boolean inputValid;
  /**
   * True only while populate writes into the inputs, so the shared TextWatcher does not count that
   * as a user edit.
   */
  private boolean populating;

  /**
   * Local file paths of newly cropped images, null until one is picked; a non-null path means the
   * image is uploaded on save and its key written to the record.
   */
  String newAvatarPath;
  String newBackgroundPath;

  /**
   * Holds 1 or 2 before setupViews to open a picker, -1 while a save write is in flight, and 0
   * otherwise.
   */
  int pendingAction;
  private int pendingImageSource;

  @Nullable
  private String avatarKey() {
    // The key is the file name without its extension, e.g. a crop saved as /cache/IMG_42.jpg gives
    // IMG_42; it is recomputed on each call, so it always matches the current path.
    return newAvatarPath != null ? FilenameUtils.getBaseName(new File(newAvatarPath).getName()) : null;
  }

  @Nullable
  private String backgroundKey() {
    return newBackgroundPath != null ? FilenameUtils.getBaseName(new File(newBackgroundPath).getName()) : null;
  }

  // When a thumbnail fails to load, falls back to the full-size image.
  private RequestListener thumbnailListener = new RequestListener() {
    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
                                          boolean isFirstResource) {
      final String path = (String) model;
      // Only URLs containing _thumb are retried, e.g. .../abc_thumb.jpg is reloaded as
      // .../abc.jpg, and the retry always goes into backgroundView.
      if (path.contains("_thumb")) {
        // The new load is posted instead of being started inside Glide's failure callback, and it
        // runs only if the activity is still alive and the fragment still attached.
        new Handler().post(new Runnable() {
          @Override public void run() {
            FragmentActivity activity = getActivity();
            if (VumeGlideModule.isContextAlive(activity) && isAdded()) {
              AppUtils.getGlideRequests(activity).load(path.replace("_thumb", "")).into(backgroundView);
            }
          }
        });
      }
      // Returning true tells Glide the failure was handled, so the target's own failure handling
      // is skipped.
      return true;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target,
        DataSource dataSource, boolean isFirstResource) {
      // Returning false lets Glide set the loaded image on the target as usual.
      return false;
    }
  };

  @SuppressWarnings({ "unchecked", "deprecation" }) @Override public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // The exit confirmation dialog reports back here; only RESULT_OK closes the screen, and any
    // other answer leaves it open.
    if (requestCode == REQUEST_EXIT_SCREEN_CONFIRMATION) {
      if (resultCode == Activity.RESULT_OK && getActivity() != null) {
        getActivity().finish();
      }
      return;
    }
    if (requestCode == 23 || requestCode == 24) {
      // 23 is the cropped avatar, 24 the cropped cover; the crop result carries the file's uri.
      CropResult result = CropResult.getActivityResult(intent);
      if (resultCode != Activity.RESULT_OK || result == null || !result.isSuccessful()) {
        return;
      }
      String path = result.getUri().getPath();
      if (requestCode == 23) {
        newAvatarPath = path;
        // The crop is shown right away from the local file; nothing is uploaded until saveProfile.
        AppUtils.getGlideRequests(requireActivity()).load(new File(path)).into(avatarView);
      } else {
        newBackgroundPath = path;
        AppUtils.getGlideRequests(requireActivity()).load(new File(path)).into(backgroundView);
      }
      hasChanges = true;
      return;
    }
    // Any other request code is handed to EasyImage as a picker result, with CropPickerCallback
    // receiving the chosen image.
    if (getActivity() != null) {
      EasyImage.handleActivityResult(requestCode, resultCode, intent, getActivity(), new CropPickerCallback(this));
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // The loader is tied to this fragment's LoaderManager and is released in onDestroy.
    profileUpdater = new UserLoader(LoaderManager.getInstance(this));
  }

  @Override public void onDestroy() {
    super.onDestroy();
    profileUpdater.release();
    AppUtils.dismissProgressDialog(progressDialog);
  }

  /**
   * Runs once the views are bound: fills the form from the signed-in user, refreshes it from the
   * server, and opens the picker the screen was started for (1 avatar, 2 cover).
   */
  protected void setupViews() {
    user = SessionManager.getInstance().getUser();
    populate(user);
    // populate first runs with the cached session user so the form is not blank; the server result
    // later reaches onUserLoaded, which populates again unless the user has already edited.
    profileUpdater.loadUser(SessionManager.getInstance().getIdentityId(), this, true, false);
    avatarView.setOnClickListener(v -> pickImage(START_ACTION_AVATAR_PICKER));
    backgroundView.setOnClickListener(v -> pickImage(START_ACTION_COVER_PICKER));
    android.text.TextWatcher watcher = new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override public void afterTextChanged(android.text.Editable s) {
        if (!populating) {
          hasChanges = true;
        }
      }
    };
    nameInput.addTextChangedListener(watcher);
    cityInput.addTextChangedListener(watcher);
    bioInput.addTextChangedListener(watcher);
    // Reset to 0 so the start-up picker opens only once.
    if (pendingAction == START_ACTION_AVATAR_PICKER || pendingAction == START_ACTION_COVER_PICKER) {
      pickImage(pendingAction);
      pendingAction = 0;
    }
  }

  private void populate(@Nullable User source) {
    // Skips a null user and never overwrites edits already made; newly picked images likewise keep
    // their preview over the user's stored ones.
    if (source == null || hasChanges) {
      return;
    }
    populating = true;
    nameInput.setText(source.getUsername());
    cityInput.setText(source.getCity());
    bioInput.setText(source.getBio());
    if (!TextUtils.isEmpty(source.getCountry())) {
      countryPicker.setCountryCode(source.getCountry());
    }
    if (newAvatarPath == null) {
      avatarView.setUser(source);
    }
    // The cover is loaded from the thumbnail URL built from the identity id and background name;
    // thumbnailListener falls back to the full image if that fails.
    if (newBackgroundPath == null && !TextUtils.isEmpty(source.getBackgroundName())) {
      AppUtils.getGlideRequests(requireActivity())
          .load(String.format(com.synelix.vume.network.NetworkConfig.AVATAR_THUMB_URL_FORMAT, source.getIdentityId(), source.getBackgroundName()))
          .listener(thumbnailListener).into(backgroundView);
    }
    populating = false;
  }

  private void pickImage(int type) {
    pendingImageSource = type;
    EasyImage.openChooserWithGallery(this, getString(R.string.edit_profile_title), type);
  }

  @Override public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    menu.add(Menu.NONE, R.id.action_done, Menu.NONE, R.string.label_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.action_done) {
      saveProfile();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Back: asks before dropping unsaved changes.
   */
  public void handleExit() {
    if (hasChanges) {
      DialogHelper.showTargetedDialog(this, REQUEST_EXIT_SCREEN_CONFIRMATION);
    } else if (getActivity() != null) {
      getActivity().finish();
    }
  }

  /**
   * Checks the name, uploads a new avatar and cover (original and thumbnail each) to the profiles
   * bucket, then writes the profile record.
   */
  void saveProfile() {
    // Only the name is required; an empty name puts an error on the field and stops the save
    // before any upload.
    inputValid = KeyboardUtils.hasText(nameInput);
    nameInput.setError(inputValid ? null : getString(R.string.error_empty_name));
    // Also stops when no user is held, since updateRecord edits that object.
    if (!inputValid || user == null) {
      return;
    }
    progressDialog = AppUtils.showProgressDialog(getContext(), getString(R.string.please_wait_message), false);
    final java.util.List<Runnable> uploads = new java.util.ArrayList<>();
    // Every COMPLETED starts the next queued upload, and once the queue is empty it calls
    // updateRecord; a failure, cancel or error ends the chain through onErrorLoadingUser, which
    // hides the progress dialog.
    final TransferListener listener = new TransferListener() {
      @Override public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {
          if (uploads.isEmpty()) {
            updateRecord();
          } else {
            uploads.remove(0).run();
          }
        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
          onErrorLoadingUser(new Exception("upload " + state));
        }
      }

      @Override public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) { }

      @Override public void onError(int id, Exception ex) {
        onErrorLoadingUser(ex);
      }
    };
    final PhotoManager photos = PhotoManager.getInstance();
    // Queue order is avatar original, avatar thumbnail, cover original, cover large thumbnail;
    // e.g. with only a new cover, the first upload starts here, its COMPLETED starts the second,
    // and the second's COMPLETED finds the queue empty and writes the record.
    if (newAvatarPath != null) {
      uploads.add(() -> photos.uploadOriginalAvatar(avatarKey(), newAvatarPath, listener));
      uploads.add(() -> photos.uploadAvatarThumbnail(avatarKey(), newAvatarPath, listener));
    }
    if (newBackgroundPath != null) {
      uploads.add(() -> photos.uploadOriginalAvatar(backgroundKey(), newBackgroundPath, listener));
      uploads.add(() -> photos.uploadAvatarThumbnailLarge(backgroundKey(), newBackgroundPath, listener));
    }
    // With no new images the record is written straight away.
    if (uploads.isEmpty()) {
      updateRecord();
    } else {
      uploads.remove(0).run();
    }
  }

  private void updateRecord() {
    // Edits the held user object in place rather than a copy.
    User updated = user;
    updated.setUsername(nameInput.getText().toString().trim());
    updated.setCity(cityInput.getText().toString().trim());
    updated.setBio(bioInput.getText().toString().trim());
    // A null country code leaves the stored country unchanged.
    if (countryPicker.getCountryCode() != null) {
      updated.setCountry(countryPicker.getCountryCode());
    }
    if (newAvatarPath != null) {
      updated.setAvatarName(avatarKey());
    }
    if (newBackgroundPath != null) {
      updated.setBackgroundName(backgroundKey());
    }
    // Marks the write as in flight before calling updateUser, so onUserLoaded treats the next
    // result as the save's answer, not a refresh.
    pendingAction = -1;
    profileUpdater.updateUser(updated, this);
  }

  @Override public void onUserLoaded(@Nullable User loaded, boolean cached) {
    if (pendingAction == -1) {
      // The update has been written.
      pendingAction = 0;
      AppUtils.dismissProgressDialog(progressDialog);
      if (loaded != null) {
        // The chat user is updated and hasChanges cleared before the screen closes, so closing
        // does not ask to discard.
        QuickBloxUserHelper.updateQBUser(loaded);
        hasChanges = false;
        if (getActivity() != null) {
          getActivity().finish();
        }
      } else {
        // A null answer to the write counts as a failure.
        onErrorLoadingUser(new Exception("profile not saved"));
      }
      return;
    }
    // A refresh replaces the held user only when it returns one, and populate waits until the
    // views are bound.
    if (loaded != null) {
      user = loaded;
      if (nameInput != null) {
        populate(loaded);
      }
    }
  }

  @Override public void onErrorLoadingUser(Exception exc) {
    ErrorReporter.logException(exc);
    // Resetting pendingAction keeps a later refresh from being taken as a save answer; this method
    // also handles upload failures from saveProfile, and the Toast is skipped once the fragment is
    // detached.
    pendingAction = 0;
    AppUtils.dismissProgressDialog(progressDialog);
    if (getContext() != null) {
      Toast.makeText(getContext(), R.string.update_failed_error, Toast.LENGTH_SHORT).show();
    }
  }
}
