/*
 * Loads one media record by id and type on the AsyncTask thread pool and caches it, so later load
 * calls without force answer at once. The callback is set and cleared as views bind and unbind.
 * Whichever callback is set when a load ends gets the result; with none set, the result is only
 * cached. At most one load runs at a time, and the task holds the loader only weakly.
 */
package com.synelix.vume.chat.dialog;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.manager.DDBManager;
import com.synelix.vume.network.ddb.tasks.callbacks.MediaSingleLoadedCallback;

import java.lang.ref.WeakReference;

/**
 * Presenter of one media item a chat message links to: loads the media record by id in the
 * background and hands it to the view currently bound to it.
 */
public class MediaLoader {

    private final String mediaId;
    private final int mediaTypeCode;
    /**
     * The cached result. Failed loads never overwrite it, so a forced reload that fails keeps the
     * earlier media.
     */
    @Nullable
    private Media media;
    @Nullable
    private MediaSingleLoadedCallback callback;
    /**
     * Non-null while a load runs. load starts no second task meanwhile, so a forced call during a
     * load just waits for the running one.
     */
    @Nullable
    private LoadTask task;

    /** mediaTypeCode: 0 video, 1 photo. */
    public MediaLoader(String mediaId, int mediaTypeCode) {
        this.mediaId = mediaId;
        this.mediaTypeCode = mediaTypeCode;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getMediaTypeCode() {
        return mediaTypeCode;
    }

    @Nullable
    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setCallback(MediaSingleLoadedCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    /**
     * Delivers the media already loaded unless forced; otherwise starts one background load, whose
     * result goes to whichever callback is set when it ends.
     */
    public void load(boolean force) {
        // With media cached and no callback set, nothing is delivered and no load starts.
        if (media != null && !force) {
            if (callback != null) {
                callback.onMediaLoaded(media);
            }
            return;
        }
        if (task == null) {
            task = new LoadTask(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void onLoaded(@Nullable Media loaded) {
        // Cleared first so the callback can start a new load from inside onMediaLoaded or
        // onErrorLoadingMedia.
        task = null;
        if (loaded != null) {
            media = loaded;
        }
        if (callback != null) {
            if (loaded != null) {
                callback.onMediaLoaded(loaded);
            } else {
                callback.onErrorLoadingMedia();
            }
        }
    }

    private static class LoadTask extends AsyncTask<Void, Void, Media> {
        /**
         * Weak so a running load does not keep the loader alive; if the loader is collected, the
         * result is dropped.
         */
        private final WeakReference<MediaLoader> loaderRef;
        private final String mediaId;
        private final int mediaTypeCode;

        LoadTask(MediaLoader loader) {
            loaderRef = new WeakReference<>(loader);
            // Copied at construction, so the background thread reads no fields of the loader.
            mediaId = loader.mediaId;
            mediaTypeCode = loader.mediaTypeCode;
        }

        @Override
        protected Media doInBackground(Void... voids) {
            try {
                return DDBManager.getMediaRecordFromDDB(mediaId, mediaTypeCode);
            } catch (Exception e) {
                // Any failure is logged and turned into null, which onLoaded reports through
                // onErrorLoadingMedia.
                timber.log.Timber.e(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Media loaded) {
            MediaLoader loader = loaderRef.get();
            if (loader != null) {
                loader.onLoaded(loaded);
            }
        }
    }
}
