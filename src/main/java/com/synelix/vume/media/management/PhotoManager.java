/*
 * Uploads locally saved photos in three stages: the thumbnail to an S3 bucket, then the full JPEG,
 * then a DynamoDB record built from the local SQL metadata. After that, the local files and row
 * are deleted and the photo is shared. uploadPhoto checks which stage is still missing and starts
 * there. onStateChanged chains a finished thumbnail into the full upload and a finished full
 * upload into saveRecordToDdb. Each transfer is registered in the inherited tracker with the media
 * id and a stage, 0 for the thumbnail and 1 for the full photo, which is how the callbacks recover
 * both. Other methods save a photo locally from a content Uri or a Bitmap, and upload avatars to a
 * separate bucket with the caller's listener.
 */
package com.synelix.vume.media.management;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.chat4.ShareDescription;
import com.synelix.vume.listeners.MediaActionListener;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.models.DDBMedia;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.Location;
import com.synelix.vume.network.ddb.utils.MediaPrivacyUtils;
import com.synelix.vume.network.s3.manager.S3BucketManager;
import com.synelix.vume.storage.database.models.SQLPhoto;
import com.synelix.vume.adapters.holders.MediaCellViewHolder;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.KeyboardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as the TransferListener for its own photo transfers. Avatar and original-image uploads
 * pass the caller's listener instead.
 */
public class PhotoManager extends TransferTracker {

  private static final String TAG = "PhotoManager";

  /**
   * Listeners keyed by media id for upload progress. Only stage-1 transfers reach them, and each
   * must be a MediaCellViewHolder because onProgressChanged casts to it.
   */
  private ConcurrentHashMap<String, MediaActionListener> uploadListeners =
      new ConcurrentHashMap<>();

  /**
   * Initialization-on-demand holder: the JVM builds INSTANCE once, when getInstance first touches
   * this class.
   */
  private static final class InstanceHolder {
    private static final PhotoManager INSTANCE = new PhotoManager();
  }

  public static PhotoManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * For id "abc" the file is abc.JPG, in the same folder as the thumbnail.
   */
  private String getPhotoS3Path(String id) {
    return NetworkConfig.getUploadToS3PhotoPath(id) + "/" + id + ".JPG";
  }

  /**
   * Same folder as the full photo, with the file abc_thumb.JPG for id "abc". uploadPhoto checks
   * this key first.
   */
  private String getThumbS3Path(String id) {
    return NetworkConfig.getUploadToS3PhotoPath(id)
        + "/"
        + String.format("%s_thumb.JPG", id);
  }

  /**
   * Registers the transfer as stage 1, so onProgressChanged reports its progress and
   * onStateChanged saves the record once it completes.
   */
  private void uploadPhotoFile(String id) {
    File photoFile =
        new File(FileUtils.getPhotoPath(id));
    String uploadPath = getPhotoS3Path(id);
    int observer =
        S3BucketManager.uploadFileToS3(
            photoFile, uploadPath, NetworkConfig.getPhotoUploadBucket(), this);
    register(observer, id, 1);
  }

  /**
   * A null path does nothing. The resized copy is written under the cache directory and uploaded
   * under the avatar thumbnail name, with events going to the caller's listener.
   */
  public void uploadAvatarThumbnail(
      String username, String path, TransferListener transferListener) {
    if (path != null) {
      String fileName = NetworkConfig.getUploadToS3AvatarThumbFileName(username);
      File file =
          KeyboardUtils.resizeImage(
              new File(path), AppUtils.getCacheDir(), 1);
      timber.log.Timber.d(
          "Try to upload thumbnail %s/%s",
          NetworkConfig.getUploadToS3AvatarBucket(), fileName);
      S3BucketManager.uploadFileToS3(
          file, fileName, NetworkConfig.getUploadToS3AvatarBucket(), transferListener);
    }
  }

  /**
   * Runs on AsyncTask's shared serial executor, and a missing SQL row ends the task with nothing
   * written. The record gets type "1" and the privacy from the row, and a non-empty description or
   * username is also stored lowercased. On success, the local row and both files are deleted and
   * the photo is shared as type 1. On failure, everything local stays, so a later uploadPhoto
   * reaches the DynamoDB branch again.
   */
  void saveRecordToDdb(String id) {
    AsyncTask.execute(
        () -> {
          if (SQLPhoto.getPhotoMetaDataWithId(id) == null) {
            return;
          }
          SQLPhoto photo = SQLPhoto.getPhotoMetaDataWithId(id);

          DDBMedia ddbModel = null;
          if (photo != null) {
            ddbModel = new DDBPhoto();
            DDBMedia tempVideoModel = ddbModel;
            tempVideoModel.setDateCreated(photo.getDateCreated());
            String description = photo.getDescription();
            if (!KeyboardUtils.isEmpty(description)) {
              tempVideoModel.setMediaDescription(description);
              tempVideoModel.setDescriptionLowercase(description.toLowerCase());
            }
            tempVideoModel.setId(photo.getId());
            tempVideoModel.setLocation(
                new Location(photo.getLatitude(), photo.getLongitude()));
            tempVideoModel.setIdentityId(photo.getOwnerIdentityId());
            tempVideoModel.setTitle(photo.getTitle());
            tempVideoModel.setType("1");
            String username = photo.getUsername();
            if (!KeyboardUtils.isEmpty(username)) {
              tempVideoModel.setUsername(username);
              tempVideoModel.setUsernameLowercase(username.toLowerCase());
            }
            MediaPrivacyUtils.setMediaPrivacy(tempVideoModel, photo.getTypePrivacy());
          }
          timber.log.Timber.i(
              "In photo upload: Saving photo: id: %s, title: %s, username: %s",
              ddbModel.getId(), ddbModel.getTitle(), ddbModel.getUsername());
          boolean ok = DDBManager.createMediaRecordInDDB(ddbModel);
          if (ok) {
            deleteLocalRecord(id);
            MediaShareManager.getInstance().shareMedia(id, 1);
            ErrorReporter.logEvent(TAG, String.format("Photo record created: %s", id));
          }
        });
  }

  /**
   * Same flow as uploadAvatarThumbnail, to the same file name, but with resize argument 2 and
   * logged through ErrorReporter instead of Timber.
   */
  public void uploadAvatarThumbnailLarge(
      String username, String path, TransferListener transferListener) {
    if (path != null) {
      String fileName = NetworkConfig.getUploadToS3AvatarThumbFileName(username);
      File file =
          KeyboardUtils.resizeImage(
              new File(path), AppUtils.getCacheDir(), 2);
      ErrorReporter.logEvent(
          TAG,
          String.format(
              "Try to upload thumbnail %s/%s",
              NetworkConfig.getUploadToS3AvatarBucket(), fileName));
      S3BucketManager.uploadFileToS3(
          file, fileName, NetworkConfig.getUploadToS3AvatarBucket(), transferListener);
    }
  }

  public void removeListener(String id) {
    uploadListeners.remove(id);
  }

  /**
   * An existing tracker entry for the id means a transfer is in progress, so a second call returns
   * without starting another. The S3 and DynamoDB checks run in order on the calling thread, and
   * only the first missing stage starts. For example, a thumbnail that is present with the full
   * photo absent goes straight to uploadPhotoFile. The START and ENDED events bracket only this
   * dispatch, not the transfers.
   */
  public void uploadPhoto(String id) {
    if (hasKey(id)) {
      return; // already exist
    }

    ErrorReporter.logEvent(TAG, String.format("Uploading PHOTO ...... START %s", id));

    if (!S3BucketManager.isFileExistOnS3(
        NetworkConfig.getPhotoUploadBucket(), getThumbS3Path(id))) {
      File thumbnailFile =
          new File(FileUtils.getPhotoThumbPath(id));
      String thumbPath = getThumbS3Path(id);
      int observer =
          S3BucketManager.uploadFileToS3(
              thumbnailFile,
              thumbPath,
              NetworkConfig.getPhotoUploadBucket(),
              this);
      // Stage 0: when this transfer completes, onStateChanged calls uploadPhotoFile, so the full
      // photo follows without another uploadPhoto call.
      register(observer, id, 0);
    } else if (!S3BucketManager.isFileExistOnS3(
        NetworkConfig.getPhotoUploadBucket(), getPhotoS3Path(id))) {
      uploadPhotoFile(id);
    } else if (!DDBManager.isMediaRecordInDynamoDB(id, 1)) {
      // Both files are already on S3, so this builds and saves the same DynamoDB record as
      // saveRecordToDdb.
      AsyncTask.execute(
          () -> {
            if (SQLPhoto.getPhotoMetaDataWithId(id) == null) {
              return;
            }
            SQLPhoto photo = SQLPhoto.getPhotoMetaDataWithId(id);

            DDBMedia ddbModel = null;
            if (photo != null) {
              ddbModel = new DDBPhoto();
              DDBMedia tempVideoModel = ddbModel;
              tempVideoModel.setDateCreated(photo.getDateCreated());
              String description = photo.getDescription();
              if (!KeyboardUtils.isEmpty(description)) {
                tempVideoModel.setMediaDescription(description);
                tempVideoModel.setDescriptionLowercase(description.toLowerCase());
              }
              tempVideoModel.setId(photo.getId());
              tempVideoModel.setLocation(
                  new Location(photo.getLatitude(), photo.getLongitude()));
              tempVideoModel.setIdentityId(photo.getOwnerIdentityId());
              tempVideoModel.setTitle(photo.getTitle());
              tempVideoModel.setType("1");
              String username = photo.getUsername();
              if (!KeyboardUtils.isEmpty(username)) {
                tempVideoModel.setUsername(username);
                tempVideoModel.setUsernameLowercase(username.toLowerCase());
              }
              MediaPrivacyUtils.setMediaPrivacy(tempVideoModel, photo.getTypePrivacy());
            }
            timber.log.Timber.i(
                "In photo upload: Saving photo: id: %s, title: %s, username: %s",
                ddbModel.getId(), ddbModel.getTitle(), ddbModel.getUsername());
            boolean ok = DDBManager.createMediaRecordInDDB(ddbModel);
            if (ok) {
              deleteLocalRecord(id);
              MediaShareManager.getInstance().shareMedia(id, 1);
              ErrorReporter.logEvent(TAG, String.format("Photo record created: %s", id));
            }
          });
    } else {
      // Everything remote already exists, and only the local copies are left to clear.
      deleteLocalRecord(id);
    }

    ErrorReporter.logEvent(TAG, String.format("Uploading PHOTO ...... ENDED %s", id));
  }

  @Override
  public void onError(int id, Exception ex) {
    // Only reports the exception; the tracker entry is dropped when the transfer reaches FAILED in
    // onStateChanged.
    ErrorReporter.recordException(TAG, ex, null, null);
  }

  @Override
  public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    // Progress is computed only for stage-1 transfers. For example, 512 of 2048 bytes gives 0.25 ×
    // 100 = 25.
    if (getSizeById(id) == 1) {
      // only fot photo upload
      int progress = (int) ((bytesCurrent / (float) bytesTotal) * 100.0f);
      String itemId = getKeyById(id);
      MediaActionListener listener = uploadListeners.get(itemId);
      if (listener != null) {
        ((MediaCellViewHolder) listener).onUploadProgress(itemId, progress);
      }
      ErrorReporter.logEvent(
          TAG,
          String.format(Locale.US, "Transfer id: %d, Uploading progress: %d:", id, progress));
    }
  }

  @Override
  public void onStateChanged(int id, TransferState state) {
    // mediaId and the stage are read before removeId so the lookup still finds them. Stage 1 ends
    // the chain by saving the DynamoDB record, and stage 0 starts the full-photo upload under a
    // new transfer id. The return skips the state log for completed transfers.
    if (state == TransferState.COMPLETED) {
      String mediaId = getKeyById(id);
      switch (getSizeById(id)) {
        case 1:
          removeByTransferId(id);
          saveRecordToDdb(mediaId);
          break;
        case 0:
          uploadPhotoFile(mediaId);
          break;
      }

      removeId(id);
      return;
    } else if (state == TransferState.CANCELED || state == TransferState.FAILED) {
      // Dropping the record lets the next uploadPhoto for this id start again.
      removeByTransferId(id);
      removeId(id);
    }
    ErrorReporter.logEvent(TAG, String.format("Uploading state: %s ", state));
  }

  /**
   * Copies the content stream, 1024 bytes at a time, to the local photo path named by the share
   * key; a null stream leaves an empty file that is still passed on. Coordinates come from the
   * file's EXIF latitude and longitude when present, else from LocationProvider's current
   * location. An IOException before saveThumbnailAndRecord is reported, and nothing further is
   * saved.
   */
  public void savePhotoFromUri(
      Uri contentUri, ShareDescription shareDescription, int privacy, String username) {
    InputStream in = null;
    OutputStream out = null;
    String localPath =
        FileUtils.getPhotoPath(shareDescription.getKey());

    try {
      in = VuMeApplication.Companion.getInstance().getContentResolver().openInputStream(contentUri);

      File fout = new File(localPath);
      out = new FileOutputStream(fout);

      byte[] buf = new byte[1024];
      int len;
      if (in != null) {
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }

        in.close();
      }

      out.close();

      double[] latLong =
          new ExifInterface(localPath).getLatLong();
      // gps_lample is 1 when the EXIF data holds coordinates and 0 otherwise; it picks the source
      // for both latitude and longitude.
      int gps_lample;
      if (latLong != null) {
        gps_lample = 1;
      } else {
        gps_lample = 0;
      }
      android.location.Location location =
          com.synelix.vume.utils.LocationProvider.getInstance().getLocation();
      Location latLng =
          new Location(
              gps_lample != 0 ? latLong[0] : location.getLatitude(),
              gps_lample != 0 ? latLong[1] : location.getLongitude());

      saveThumbnailAndRecord(localPath, shareDescription, privacy, username, latLng);
    } catch (IOException e) {
      ErrorReporter.recordException(TAG, e, null, null);
    }
  }

  /**
   * Uploads the file unchanged under the avatar file name for the user id. A null path does
   * nothing.
   */
  public void uploadOriginalAvatar(
      String userId, String path, TransferListener transferListener) {
    if (path != null) {
      String fileName = NetworkConfig.getUploadToS3AvatarFileName(userId);
      timber.log.Timber.d(
          "Try to upload original image %s/%s",
          NetworkConfig.getUploadToS3AvatarBucket(), fileName);
      File file = new File(path);
      S3BucketManager.uploadFileToS3(
          file, fileName, NetworkConfig.getUploadToS3AvatarBucket(), transferListener);
    }
  }

  /**
   * The SQL row is deleted only if it exists. Both file deletions run regardless, so this also
   * clears files that have no row.
   */
  public void deleteLocalRecord(String id) {
    ErrorReporter.logEvent(TAG, "Delete record from local storage");
    SQLPhoto photoMetaData = SQLPhoto.getPhotoMetaDataWithId(id);
    if (photoMetaData != null) {
      photoMetaData.delete();
    }

    FileUtils.deleteFile(FileUtils.getPhotoPath(id));
    FileUtils.deleteFile(FileUtils.getPhotoThumbPath(id));
  }

  /**
   * Writes the bitmap as a quality-100 JPEG at the photo path for a new share key, then saves the
   * thumbnail and the SQL row. Returns that key, which uploadPhoto then takes as the id, or null
   * when the file can't be written. A failure while closing the stream is only logged, and saving
   * continues.
   */
  public String compressAndSave(
          Bitmap bitmap,
          String hint,
          String text,
          int privacy,
          String username, @NonNull Location location) {

    ShareDescription shareDescription = ShareDescription.create(hint, text, true);

    FileOutputStream out = null;
    String filename =
        FileUtils.getPhotoPath(shareDescription.getKey());
    timber.log.Timber.d("Photo filePath: %s", filename);
    try {
      out = new FileOutputStream(filename);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    } catch (IOException e) {
      ErrorReporter.recordException(TAG, e, null, null);
      return null;
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        timber.log.Timber.e(e);
      }
    }
    saveThumbnailAndRecord(filename, shareDescription, privacy, username, location);
    return shareDescription.getKey();
  }

  private void saveThumbnailAndRecord(
      String filename,
      ShareDescription shareDescription,
      int privacy,
      String username,
      @NonNull Location location) {
    try {
      // Orientation is read from the full file first because a decoded Bitmap carries no EXIF
      // tags, so the saved thumbnail would otherwise lose it. A missing tag reads as
      // ORIENTATION_NORMAL.
      ExifInterface exifInterface = new ExifInterface(filename);
      int exifOrientation =
          exifInterface.getAttributeInt(
              ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      Bitmap thumbBitmap =
          KeyboardUtils.decodeScaledBitmap(
              filename, 512);

      String thumbName = FileUtils.getPhotoThumbPath(shareDescription.getKey());
      FileUtils.saveBitmapAsJpeg(thumbBitmap, thumbName);

      exifInterface = new ExifInterface(thumbName);
      exifInterface.setAttribute(
          ExifInterface.TAG_ORIENTATION,
          String.valueOf(exifOrientation));
      exifInterface.saveAttributes();

      // The SQL row is saved only after both files exist, and it is this row that saveRecordToDdb
      // later turns into the DynamoDB record.
      Photo builder =
          MediaEditController.createPhoto(
              shareDescription.getKey(),
              shareDescription.getText(),
              shareDescription.getHint(),
              null,
              privacy,
              location);
      builder.setUsername(username);

      MediaMapper.photoToSQL(builder).save();
    } catch (IOException e) {
      ErrorReporter.recordException(TAG, e, null, null);
      deleteLocalRecord(username);
    }
  }

  /**
   * Same bucket and file-name helper as uploadOriginalAvatar, keyed by item id instead of user id.
   */
  public void uploadOriginalImage(
      String itemId, String path, TransferListener transferListener) {
    if (path != null) {
      String fileName = NetworkConfig.getUploadToS3AvatarFileName(itemId);
      timber.log.Timber.d(
          "Try to upload original image %s/%s",
          NetworkConfig.getUploadToS3AvatarBucket(), fileName);
      File file = new File(path);
      S3BucketManager.uploadFileToS3(
          file, fileName, NetworkConfig.getUploadToS3AvatarBucket(), transferListener);
    }
  }

  /**
   * A second listener for the same id replaces the first.
   */
  public void addListener(String id, MediaActionListener listener) {
    uploadListeners.put(id, listener);
  }
}
