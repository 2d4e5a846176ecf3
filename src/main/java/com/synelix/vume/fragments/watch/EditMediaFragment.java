/*
 * Edits one media item's title, description and privacy, and also offers favorite toggling,
 * deletion and, for local media, upload. While the fragment is resumed, the text watcher
 * revalidates input on each edit and enables save only when a field differs from the stored media.
 * Save passes only the changed values to MediaEditController with the fragment as callback, and
 * onMediaUpdated copies results back and closes. Closing with unsaved changes opens a discard
 * dialog targeted with request code 15, whose OK result reverts and closes. The three favorite
 * callbacks all funnel into onFavoriteChanged, which refreshes the button from the media field.
 */
package com.synelix.vume.fragments.watch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.listeners.AbstractMarker;
import com.synelix.vume.listeners.EmptyHandle;
import com.synelix.vume.listeners.MediaDeleteListener;
import com.synelix.vume.media.management.FavoriteController;
import com.synelix.vume.media.management.MediaEditController;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.tasks.callbacks.FavoriteMediaCallback;
import com.synelix.vume.storage.database.models.SQLPhoto;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.LocationProvider;
import com.synelix.vume.utils.dialog.DiscardChangesDialog;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.synelix.vume.views.PrivacyPickerView_;
import com.synelix.vume.workers.UploadMediaWorker;

import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The view fields are protected and never assigned here, so a subclass must bind them to the
 * layout. The media field must also be set before any method reads it.
 */
public class EditMediaFragment extends BaseCommunicationFragment implements TextWatcher, AbstractMarker,
    EmptyHandle, FavoriteMediaCallback {

  protected View removeButton;
  protected TextView saveButton;
  protected TextView favoriteButton;
  protected TextView uploadButton;
  protected EditText titleInput;
  protected EditText descriptionInput;
  protected TextView titleHint;
  protected TextView descriptionHint;
  private PrivacyPickerView_ privacyPicker;
  protected Media media;
  private FavoriteController manager;
  /**
   * Package-private so ConfirmDeleteListener can call deleteMedia. It is created in onCreate and
   * released unconditionally in onDestroy.
   */
  MediaEditController mediaUpdater;
  /**
   * This stays null unless the attaching context implements MediaDeleteListener, so every use
   * checks it first.
   */
  @Nullable
  private MediaDeleteListener listener;

  /**
   * Confirm action of the upload dialog. Type 0 enqueues the upload worker directly. Type 1 first
   * sets privacy type 0 on the stored photo row and saves it, and skips the enqueue entirely when
   * no row exists for the id. Any other type does nothing.
   */
  DialogInterface.OnClickListener uploadConfirmListener = (dialog, which) -> {

    List<String> ids = new ArrayList<>();
    ids.add(media.getId());

    switch (media.getMediaType()) {
      case 0:
        UploadMediaWorker.enqueue();
        break;
      case 1:
        SQLPhoto photo = SQLPhoto.getPhotoMetaDataWithId(media.getId());
        if (photo != null) {
          photo.setTypePrivacy(0);
          photo.save();
          UploadMediaWorker.enqueue();
        }
        break;
    }
  };

  /**
   * The controller is created lazily on first use. onDestroy releases it only if it was ever
   * created.
   */
  @NonNull
  private FavoriteController getFavoriteManager() {
    if (manager == null) {
      manager = new FavoriteController(LoaderManager.getInstance(this));
    }
    return manager;
  }

  /**
   * The favorite flag has three states. For null (unknown), the button stays invisible with the
   * "add" look, and for remote media a status query starts whose result comes back through
   * onFavoriteStatusUpdated and onFavoriteChanged into this method. Local media with a null flag
   * keep the button hidden. For true, the button shows the remove drawable, text and color; for
   * false, it shows the outline drawable, the add text and the default color.
   */
  private void updateFavoriteButton() {
    Boolean isAdded = media.isAddedToFavorite();
    int drawableId;
    int textId;
    int color = AppUtils.getColor(R.color.watch_favorite_text_color);
    int visibility = View.INVISIBLE;
    if (isAdded != null) {
      if (isAdded) {
        color = AppUtils.getColor(R.color.watch_remove_text_color);
      }
      drawableId = isAdded ? R.drawable.ic_bookmark_remove : R.drawable.ic_bookmark_outline;
      textId = isAdded ? R.string.favorite_dialog_remove_from_save_list
              : R.string.favorite_dialog_add_to_save_list;
      visibility = View.VISIBLE;
    } else {
      if (!media.isLocal()) {
        getFavoriteManager().queryFavoriteStatus(media, this);
      }
      drawableId = R.drawable.ic_bookmark_outline;
      textId = R.string.favorite_dialog_add_to_save_list;
    }
    favoriteButton.setVisibility(visibility);

    favoriteButton.setText(textId);
    favoriteButton.setTextColor(color);
    favoriteButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
  }

  private boolean hasDescriptionChanged() {
    return AppUtils.isTextChanged(media.getMediaDescription(), descriptionInput);
  }

  /**
   * Local media never count as a privacy change, and neither does anything before populateFields
   * has looked up the picker.
   */
  private boolean hasPrivacyChanged() {
    return !media.isLocal()
        && privacyPicker != null
        && media.getPrivacyType() != privacyPicker.getPrivacyLevel();
  }

  private boolean hasTitleChanged() {
    return AppUtils.isTextChanged(media.getTitle(), titleInput);
  }

  /**
   * Does nothing until the save view is bound. Save is enabled when at least one of the three
   * fields differs from the stored media.
   */
  private void updateSaveButton() {
    if (saveButton != null) {
      saveButton.setEnabled(hasTitleChanged() || hasPrivacyChanged() || hasDescriptionChanged());
    }
  }

  /**
   * The title is checked before the description, so when both are empty only the title error
   * shows. Whitespace-only text counts as empty. The method changes hint views as a side effect
   * and resets both hints only when both inputs pass.
   */
  private boolean validateInputs() {

    if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
      titleHint.setTextColor(AppUtils.getColor(R.color.red));
      titleHint.setText(R.string.media_title_length_error);
      return false;
    }

    if (TextUtils.isEmpty(descriptionInput.getText().toString().trim())) {
      descriptionHint.setVisibility(View.VISIBLE);
      descriptionHint.setTextColor(AppUtils.getColor(R.color.red));
      descriptionHint.setText(R.string.media_description_length_error);
      return false;
    }

    titleHint.setTextColor(AppUtils.getColor(R.color.dark_gray));
    titleHint.setText(R.string.stream_screen_add_title);
    descriptionHint.setVisibility(View.GONE);
    return true;
  }

  /**
   * Local media skip the network check. For remote media the method shows an offline toast before
   * returning false.
   */
  private boolean isConnectedOrLocal() {
    if (media.isLocal()) {
      return true;
    }

    boolean isConnected = CognitoJWTParser.isNetworkConnected();
    if (!isConnected) {
      Toast.makeText(getContext(), AppUtils.getString(R.string.error_no_network), Toast.LENGTH_SHORT)
              .show();
    }
    return isConnected;
  }

  @Override
  void applyScaleState(boolean b) {
    //unsupported
  }

  public static InjectedEditMediaFragment newInstance(Media media) {
    InjectedEditMediaFragment fragment = new InjectedEditMediaFragment();
    Bundle b = new Bundle();
    b.putParcelable("media", media);
    fragment.setArguments(b);
    return fragment;
  }

  private void onFavoriteChanged(Media downloadedMedia) {
    // Copies the downloaded media's flag onto the media field. The button is refreshed from the
    // media field, not from downloadedMedia.
    media.setAddedToFavorite(downloadedMedia.isAddedToFavorite());
    // The view may already be destroyed when the async result arrives. Re-enabling undoes the
    // disable done in onFavoriteClicked while the request was in flight.
    if (favoriteButton != null) {
      favoriteButton.setEnabled(true);
      updateFavoriteButton();
    }
    // The broadcast is sent even when the view is gone, so other screens still learn about the
    // change.
    CognitoJWTParser.sendFavoriteListUpdatedBroadcast(downloadedMedia.isAddedToFavorite(), new Media[]{downloadedMedia});
  }

  // region TextWatcher

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    //nothing to do
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    //nothing to do
  }

  @Override
  public void afterTextChanged(Editable s) {

    // Invalid input disables save outright. Valid input falls through to the changed-field
    // comparison, so re-entering the original text also disables save.
    if (!validateInputs()) {
      saveButton.setEnabled(false);
      return;
    }

    updateSaveButton();
  }

  // endregion

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 15 matches the discard dialog targeted in closeCommunication and onResume.
    // Passing the fragment's own media rewrites the inputs with the stored values, which reverts
    // the edits, and then closes.
    if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
      onMediaUpdated(media);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onAddedToFavorite(Media downloadedMedia) {
    onFavoriteChanged(downloadedMedia);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof MediaDeleteListener) {
      listener = ((MediaDeleteListener) context);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The controller is created here rather than when the view is created, so it exists before any
    // view callback and for deletion. It also survives view recreation.
    mediaUpdater = new MediaEditController(LoaderManager.getInstance(this));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (manager != null) {
      manager.release();
    }
    mediaUpdater.release();
  }

  @Override
  public void onFavoriteStatusUpdated(Media downloadedMedia) {
    onFavoriteChanged(downloadedMedia);
  }

  @Override
  public void onPause() {
    // The watchers are removed here and re-added in onResume so each resume registers exactly one.
    // This keeps setText calls made by populateFields, which runs before onResume, from triggering
    // validation.
    titleInput.removeTextChangedListener(this);
    descriptionInput.removeTextChangedListener(this);
    super.onPause();
  }

  @Override
  public void onRemovedFromFavorite(Media downloadedMedia) {
    onFavoriteChanged(downloadedMedia);
  }

  @Override
  public void onResume() {
    super.onResume();
    titleInput.addTextChangedListener(this);
    descriptionInput.addTextChangedListener(this);
    //try to make connection with discard changes dialog
    FragmentManager manager = getFragmentManager();
    if (manager != null) {
      Fragment fragment =
          manager.findFragmentByTag(DiscardChangesDialog.class.getName());
      if (fragment != null) {
        fragment.setTargetFragment(this, 15);
      }
    }
  }

  @Override
  protected void closeCommunication() {
    // With pending edits, the discard dialog is shown instead of closing. Without edits, the base
    // close runs directly.
    if (hasTitleChanged() || hasDescriptionChanged() || hasPrivacyChanged()) {
      DialogHelper.showTargetedDialog(this, 15);
    } else {
      super.closeCommunication();
    }
  }

  /**
   * The button stays disabled until a favorite callback re-enables it through onFavoriteChanged.
   * Adding converts the current device location into the network Location model before the
   * request.
   */
  protected void onFavoriteClicked() {
    if (media.isAddedToFavorite()) {
      getFavoriteManager().removeFromFavorite(media, this);
      favoriteButton.setEnabled(false);
    } else {
      Location location = LocationProvider.getInstance().getLocation();
      com.synelix.vume.network.ddb.models.Location lambdaLocation = new com.synelix.vume.network.ddb.models.Location(location.getLatitude(),
              location.getLongitude());
      getFavoriteManager().addToFavorite(media, lambdaLocation, this);
      favoriteButton.setEnabled(false);
    }
  }

  /**
   * Runs once the views are bound. In the hint selection, type 0 selects the video strings and any
   * other type the photo strings, and the title hint includes the current username. The privacy
   * picker is looked up from the root view rather than bound with the other fields. The upload
   * button is shown only for local media and is greyed out and disabled while the upload worker is
   * running. The method ends by recomputing save, which starts disabled because nothing differs
   * yet.
   */
  protected void populateFields() {
    titleInput.setText(media.getTitle());
    titleInput.setHint(getString(
            media.getMediaType() == 0 ? R.string.settings_title_hint_video
                    : R.string.settings_title_hint_photo,
            UserStorage.getCurrentUsername()));
    descriptionInput.setText(media.getMediaDescription());
    descriptionInput.setHint(getString(
            media.getMediaType() == 0 ? R.string.settings_description_hint_video
                    : R.string.settings_description_hint_photo));
    privacyPicker = (PrivacyPickerView_) getView().findViewById(R.id.stream_privacy_picker);

    privacyPicker.setItems(AppUtils.getStringArray(R.array.change_privacy_settings));

    // The items must be set first, because applyPrivacy may replace them for local media.
    applyPrivacy(media.getPrivacyType());

    privacyPicker.setItemSelectedListener(position -> updateSaveButton());

    updateFavoriteButton();

    if (media.isLocal() ) {
      uploadButton.setVisibility(View.VISIBLE);
      int colorId;
      if ( UploadMediaWorker.isRunning()) {
        colorId = R.color.dark_gray;
        uploadButton.setEnabled(false);
      } else {
        colorId = R.color.drawable_color_filter;
        uploadButton.setEnabled(true);
      }

      AppUtils.setTextColorWithTint(uploadButton, AppUtils.getColor(colorId));
    }

    updateSaveButton();
  }

  /**
   * Broadcasts a media-list update with false and this media, then finishes the hosting activity.
   * The fragment's screen ends here.
   */
  public void onMediaDeleted() {
    CognitoJWTParser.sendMediaListUpdatedBroadcast(false, new ArrayList<>(Arrays.asList(media)));
    getActivity().finish();
  }

  /**
   * Copies the title, description and privacy from updatedMedia into the media field, then mirrors
   * them into the views when those still exist, with the cursor placed at the end. After this,
   * save computes as disabled because inputs equal the stored values. The listener's
   * onMediaDeleted is called with the updated media.
   */
  public void onMediaUpdated(Media updatedMedia) {
    Timber.d("onMediaUpdated");
    media.setTitle(updatedMedia.getTitle());
    if (titleInput != null) {
      titleInput.setText(media.getTitle());
      titleInput.setSelection(titleInput.getText().length());
    }
    media.setMediaDescription(updatedMedia.getMediaDescription());
    if (descriptionInput != null) {
      descriptionInput.setText(media.getMediaDescription());
      descriptionInput.setSelection(descriptionInput.getText().length());
    }
    media.setPrivacy(updatedMedia.getPrivacyType());
    applyPrivacy(updatedMedia.getPrivacyType());
    CognitoJWTParser.sendMediaChangedBroadcast(updatedMedia);
    if (listener != null) {
      listener.onMediaDeleted(updatedMedia);
    }
    updateSaveButton();
    // Calls the base close directly to bypass the unsaved-changes check in this class's override.
    super.closeCommunication();
  }

  public void disableRemove() {
    removeButton.setEnabled(false);
  }

  public void enableRemove() {
    if (removeButton != null) {
      removeButton.setEnabled(true);
    }
  }

  /**
   * Stops before showing anything when remote media is offline. The title uses the type name and
   * the message its lower-case form. A positive press goes through ConfirmDeleteListener to
   * deleteMedia with this fragment.
   */
  protected void confirmDelete() {

    if (!isConnectedOrLocal()) {
      return;
    }

    String mediaType =
        getString(media.getMediaType() == 0 ? R.string.media_type_video
            : R.string.media_type_photo);
    DialogHelper.showTwoButtonDialog(getActivity(), String.format(
        getString(R.string.dialog_delete_media_title), mediaType),
        String.format(getString(R.string.dialog_delete_media_message),
            mediaType.toLowerCase()), getString(R.string.button_remove_caption),
        getString(R.string.button_cancel),
        new ConfirmDeleteListener(this), DialogHelper.getDismissClickListener());
  }

  /**
   * Save is disabled first to block double taps. It is re-enabled only on the connectivity
   * failure, where two toasts appear, the generic offline one and the update-failed one. After a
   * validation failure it stays disabled until the next text change.
   */
  protected void saveMedia() {

    saveButton.setEnabled(false);

    if (!isConnectedOrLocal()) {
      Toast.makeText(getContext(), R.string.error_update_failed_no_connectivity, Toast.LENGTH_SHORT)
          .show();
      saveButton.setEnabled(true);
      return;
    }

    if (!validateInputs()) {
      return;
    }

    // Unchanged fields are sent as null, so only edits reach the controller. For example, editing
    // just the title to "Trip" yields updateMedia(media, "Trip", null, null, this).
    String titleInputText = hasTitleChanged() ? textOrHint(titleInput) : null;
    String descriptionText =
        hasDescriptionChanged() ? textOrHint(descriptionInput) : null;
    Integer privacyLevel =
        hasPrivacyChanged() ? privacyPicker.getPrivacyLevel() : null;

    mediaUpdater.updateMedia(media, titleInputText, descriptionText, privacyLevel, this);
  }

  protected void confirmUpload() {

    if (!CognitoJWTParser.isNetworkConnected()) {
      Toast.makeText(getContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
      return;
    }

    // The size stays 0 if any length lookup throws. A photo sums two files and a video sums three.
    // File.length returns 0 for missing files. A size of 0 leaves the size clause of the message
    // empty, while 3,000,000 bytes shows as a short formatted size such as "3.0 MB".
    long size = 0;
    String mediaTitle = String.format(Locale.US, AppUtils.getString(R.string.dialog_upload_title),
        AppUtils.getString(media.getMediaType() == 1 ? R.string.media_type_photo_lowercase :
                R.string.media_type_video_lowercase));

    File file;
    String id = media.getId();
    switch (media.getMediaType()) {
      case 1:
        try {
          file = new File(FileUtils.getPhotoPath(id));
          File xoriginFile = new File(FileUtils.getPhotoThumbPath(id));
          size = file.length() + xoriginFile.length();
        } catch (Exception e) {
          Timber.e("Error in file lenght calculation:%s", e.getMessage());
        }
        break;
      case 0:
        try {
          File videoFile = FileUtils.getVideoFile(id);
          File thumbFile = FileUtils.getVideoThumbnailFile(id);
          File xoriginFile = new File(FileUtils.getVideoThumbPath(id));
          size = videoFile.length() + thumbFile.length() + xoriginFile.length();
        } catch (Exception e) {
          Timber.e("Error in file lenght calculation:%s", e.getMessage());
        }
        break;
    }

    DialogHelper.showTwoButtonDialog(getActivity(), mediaTitle, String.format(Locale.US,
            AppUtils.getString(R.string.dialog_upload_message),
            AppUtils.getString(
                    media.getMediaType() == 1 ? R.string.media_type_photo_lowercase
                            : R.string.media_type_video_lowercase),
            size > 0 ? String.format(Locale.US, AppUtils.getString(R.string.dialog_upload_size_message),
                    Formatter.formatShortFileSize(VuMeApplication.Companion.getAppContext(), size)) : ""),
            getString(R.string.dialog_upload_positive_button),
            getString(R.string.button_cancel), uploadConfirmListener,
            null);
  }

  /**
   * Falls back to the field's hint when the text is empty.
   */
  private String textOrHint(final EditText view) {
    String text = view.getText().toString();
    return TextUtils.isEmpty(text) ? view.getHint().toString() : text;
  }

  /**
   * Does nothing before populateFields finds the picker. For local media, the requested option is
   * overridden: the items are swapped for the other array, the arrows are hidden, the picker is
   * disabled and option 3 is forced.
   */
  private void applyPrivacy(int privacyType) {
    if (privacyPicker != null) {
      privacyPicker.setSelectedOption(privacyType);

      if (media.isLocal()) {
        privacyPicker.setItems(
            AppUtils.getStringArray(R.array.privacy_settings));
        privacyPicker.setArrowsVisible(false);
        privacyPicker.setEnabled(false);
        privacyPicker.setSelectedOption(3);
      }
    }
  }
}
