/*
 * Builds Video and Photo models for new media and starts the loaders that update, delete, bulk
 * delete or change the privacy of media. Each operation runs under its own loader id, from 13 to
 * 16, with the caller's listener passed as the pending target. An inner callbacks class turns the
 * task result into calls on that listener. Three of these classes fill in the prepareData,
 * deliverData, onEmptyResult and clearData hooks of SimpleLoaderCallbacks. The update class uses
 * onResult and onEmpty from UpdateLoaderCallbacks instead.
 */
package com.synelix.vume.media.management;

import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.chat2.BaseLoaderManager;
import com.synelix.vume.fragments.watch.EditMediaFragment;
import com.synelix.vume.listeners.AbstractMarker;
import com.synelix.vume.listeners.EmptyHandle;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.ddb.tasks.callbacks.BulkDeleteMediaListener;
import com.synelix.vume.network.ddb.tasks.callbacks.BulkPrivacyMediaListener;
import com.synelix.vume.network.ddb.tasks.media.AbstractMediaConverter;
import com.synelix.vume.network.ddb.tasks.media.BulkDeleteMediaTask;
import com.synelix.vume.network.ddb.tasks.media.BulkPrivacyMediaTask;
import com.synelix.vume.network.ddb.tasks.media.DeleteMediaTask;
import com.synelix.vume.network.ddb.tasks.media.UpdateMediaTask;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.prefs.SessionManager;

import logging.core.Logger;

public class MediaEditController extends BaseLoaderManager {
    public MediaEditController(LoaderManager loaderManager) {
        super(loaderManager);
    }

    /**
     * location must be non-null, because its latitude and longitude are copied into the model's
     * own Location type. The video is marked for live display and stamped with the current session
     * identity and username.
     */
    public static Video createVideo(String streamId, String title, String desc, int privateOption, Location location) {
        Video videoItem = new Video();
        videoItem.setId(streamId);

        // Dividing by 1000.0 keeps a fractional part, so 1234567 becomes 1234.567. createPhoto
        // scales the timestamp the same way.
        videoItem.setDateCreated(KeyboardUtils.getCurrentTimestamp() / 1000.0);
        videoItem.setMediaDescription(desc);
        videoItem.setDomain(NetworkConfig.getRtmpHost());
        videoItem.setLocation(new com.synelix.vume.network.ddb.models.Location(location.getLatitude(), location.getLongitude()));
        videoItem.setIdentityId(SessionManager.getInstance().getIdentityId());
        videoItem.setPrivacy(privateOption);
        videoItem.setTitle(title);
        videoItem.setMediaDisplayTypeLive();
        videoItem.setUsername(UserStorage.getCurrentUsername());

        return videoItem;
    }

    /**
     * Unlike createVideo, the location already has the model type and is stored as given, with no
     * null check. caption becomes the title, and streamId is stored through setVideoId.
     */
    public static Photo createPhoto(String photoId, String caption, String description, String streamId, int privateOption, com.synelix.vume.network.ddb.models.Location location) {
        Photo photoItem = new Photo();
        photoItem.setId(photoId);
        photoItem.setDateCreated(KeyboardUtils.getCurrentTimestamp() / 1000.0);
        photoItem.setMediaDescription(description);
        photoItem.setLocation(location);
        photoItem.setIdentityId(SessionManager.getInstance().getIdentityId());
        photoItem.setTitle(caption);
        photoItem.setPrivacy(privateOption);
        photoItem.setUsername(UserStorage.getCurrentUsername());
        photoItem.setVideoId(streamId);
        return photoItem;
    }

    /**
     * privacy is a boxed Integer, so null can be passed. How null title, description or privacy
     * are handled is up to UpdateMediaTask.createArgs.
     */
    public void updateMedia(@NonNull Media media, String title, String description, Integer privacy, EmptyHandle emptyHandle) {
        Logger.debug("Attempting to update media. id:%s, title:%s, description:%s, private:%s", media.getId(), title, description, privacy);

        startLoader(13,
                UpdateMediaTask.createArgs(media, title, description, privacy),
                new UpdateMediaLoaderCallbacks(), emptyHandle, true);
    }

    /**
     * marker must be the EditMediaFragment that issued the delete, because
     * DeleteMediaLoaderCallbacks casts it to that type.
     */
    public void deleteMedia(@NonNull Media media, @NonNull AbstractMarker marker) {
        startLoader(14,
                DeleteMediaTask.createArgs(media),
                new DeleteMediaLoaderCallbacks(), marker, true);
    }

    /**
     * Both converters go into one argument bundle, and the result returns as a Pair through
     * BulkPrivacyLoaderCallbacks. Loader id 16 is used here and 15 for bulk delete.
     */
    public void bulkChangePrivacy(@NonNull AbstractMediaConverter media, @NonNull AbstractMediaConverter additional, @NonNull BulkPrivacyMediaListener listener) {
        startLoader(16,
                BulkPrivacyMediaTask.createArgs(media, additional),
                new BulkPrivacyLoaderCallbacks(), listener, true);
    }

    public void bulkDeleteMedia(@NonNull AbstractMediaConverter media, @NonNull AbstractMediaConverter additional, @NonNull BulkDeleteMediaListener listener) {
        startLoader(15,
                BulkDeleteMediaTask.createArgs(media, additional),
                new BulkDeleteLoaderCallbacks(), listener, true);
    }

    /**
     * Maps the bulk delete task onto BulkDeleteMediaListener: start on prepare, finish with the
     * Pair on success, and cancel when data is cleared.
     */
    private class BulkDeleteLoaderCallbacks extends SimpleLoaderCallbacks<Pair<AbstractMediaConverter, AbstractMediaConverter>, BulkDeleteMediaListener> {

        @Override
        protected void clearData(@NonNull BulkDeleteMediaListener target) {
            target.onDeleteMediaCanceled();
        }

        /**
         * An empty result is reported as a finish with null rather than a cancel, so the listener
         * receives a null Pair. The privacy callbacks below treat the same case as a cancel.
         */
        @Override
        protected void onEmptyResult(@NonNull BulkDeleteMediaListener target) {
            target.onDeleteMediaFinish(null);
        }

        @Override
        protected void prepareData(@NonNull BulkDeleteMediaListener target) {
            target.onDeleteMediaStart();
        }

        @Override
        protected Loader<Pair<AbstractMediaConverter, AbstractMediaConverter>> createLoader(int id, Bundle args) {
            return new BulkDeleteMediaTask(args);
        }

        @Override
        protected void deliverData(@NonNull BulkDeleteMediaListener target, @NonNull Pair<AbstractMediaConverter, AbstractMediaConverter> result) {
            target.onDeleteMediaFinish(result);
        }
    }

    private class BulkPrivacyLoaderCallbacks extends SimpleLoaderCallbacks<Pair<AbstractMediaConverter, AbstractMediaConverter>, BulkPrivacyMediaListener> {

        @Override
        protected void clearData(@NonNull BulkPrivacyMediaListener target) {
            target.onChangeMediaPrivacyCanceled();
        }

        /**
         * An empty result ends the same way as a cleared load, with a cancel call.
         */
        @Override
        protected void onEmptyResult(@NonNull BulkPrivacyMediaListener target) {
            target.onChangeMediaPrivacyCanceled();
        }

        @Override
        protected void prepareData(@NonNull BulkPrivacyMediaListener target) {
            target.onChangeMediaPrivacyStart();
        }

        @Override
        protected Loader<Pair<AbstractMediaConverter, AbstractMediaConverter>> createLoader(int id, Bundle args) {
            return new BulkPrivacyMediaTask(args);
        }

        @Override
        protected void deliverData(@NonNull BulkPrivacyMediaListener target, @NonNull Pair<AbstractMediaConverter, AbstractMediaConverter> result) {
            target.onChangeMediaPrivacyFinish(result);
        }
    }

    /**
     * Toggles the fragment's remove control. It is disabled while the delete runs and enabled
     * again on an empty result or when data is cleared. On success, onMediaDeleted is called
     * instead.
     */
    private class DeleteMediaLoaderCallbacks extends SimpleLoaderCallbacks<Media, AbstractMarker> {

        @Override
        protected void deliverData(@NonNull AbstractMarker target, @NonNull Media result) {
            ((EditMediaFragment) target).onMediaDeleted();
        }

        @Override
        protected void onEmptyResult(@NonNull AbstractMarker target) {
            ((EditMediaFragment) target).enableRemove();
        }

        @Override
        protected void prepareData(@NonNull AbstractMarker target) {
            ((EditMediaFragment) target).disableRemove();
        }

        @Override
        protected Loader<Media> createLoader(int id, Bundle args) {
            return new DeleteMediaTask(args);
        }

        @Override
        protected void clearData(@NonNull AbstractMarker target) {
            ((EditMediaFragment) target).enableRemove();
        }
    }

    /**
     * With Object as the target type, onResult and onEmpty receive an untyped target and cast it
     * to EditMediaFragment.
     */
    private class UpdateMediaLoaderCallbacks extends UpdateLoaderCallbacks<Media, Object> {

        @Override
        protected void onResult(@NonNull Object target, @NonNull Media result) {
            Logger.debug("UPDATE: on success %s, %s, %s", result, result.getTitle(), result.getGroups());
            ((EditMediaFragment) target).onMediaUpdated(result);
        }

        @NonNull
        @Override
        public Loader<Media> onCreateLoader(int id, Bundle args) {
            return new UpdateMediaTask(args);
        }

        /**
         * On failure the user only sees a toast with the update-failed text. The generic error
         * string is written to the log and is never shown.
         */
        @Override
        protected void onEmpty(@NonNull Object target) {
            Logger.debug("UPDATE: on failure");
            String errMsg = VuMeApplication.Companion.getAppContext().getString(R.string.generic_error);
            EditMediaFragment fragment = (EditMediaFragment) target;
            // A fragment with no activity gets neither the toast nor the error log line.
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getContext(), R.string.update_failed_error, Toast.LENGTH_SHORT).show();
                Logger.error(errMsg);
            }
        }
    }

}
