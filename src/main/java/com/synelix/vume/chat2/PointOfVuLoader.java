/*
 * Loads a page of media through LambdaPointOfVuTask and keeps only the items whose media type is 0
 * and that are live. It starts a state observer for each kept item and reports them to the
 * MediaLoadCallback stored as the pending object. One callbacks object per instance is created
 * lazily and reused across loads, and it reaches this loader only through a weak reference.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.callbacks.MediaLoadCallback;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;
import com.synelix.vume.network.lambdas.tasks.LambdaPointOfVuTask;
import com.synelix.vume.network.lambdas.tasks.LambdaResponseWrapper;
import com.synelix.vume.workers.MediaStateObserverWorker;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PointOfVuLoader extends BaseLoaderManager {

  /**
   * Created on the first loadMedia call and reused, so repeated loads hand the same callbacks
   * instance to the manager.
   */
  private PointOfVuCallbacks callbacks;

  public PointOfVuLoader(LoaderManager manager) {
    super(manager);
  }

  public void loadMedia(MediaLoadCallback callback, boolean forceLoad) {
    if (this.callbacks == null) {
      // The weak reference keeps the callbacks, which the LoaderManager holds, from keeping this
      // loader reachable.
      callbacks = new PointOfVuCallbacks(new WeakReference<>(this));
    }

    startLoader(3, this.callbacks, callback, forceLoad);
  }

  private static class PointOfVuCallbacks implements LoaderManager.LoaderCallbacks {

    private WeakReference<PointOfVuLoader> owner;

    PointOfVuCallbacks(WeakReference<PointOfVuLoader> owner) {
      this.owner = owner;
    }

    private void destroyLoaderFor(int id) {
      if (this.owner.get() != null) {
        this.owner.get().destroyLoader(id);
      }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
      // The task arguments are fixed here and the id and Bundle are ignored, so every load issues
      // the same request.
      return new LambdaPointOfVuTask(null, null, 5);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
      // A null wrapper, or one with no response, ends the load by destroying the loader without
      // telling the callback.
      final LambdaResponseWrapper wrapper = (LambdaResponseWrapper) data;

      if (wrapper == null || wrapper.getResponse() == null) {
        destroyLoaderFor(loader.getId());
        return;
      }

      // The response is cast directly to LambdaMediaResponse.
      final LambdaMediaResponse fullResponse = (LambdaMediaResponse) wrapper.getResponse();

      // If the owner was collected or no callback is pending, the result is dropped, but the
      // loader is still handled below.
      if (this.owner.get() != null) {

        final MediaLoadCallback callback =
          (MediaLoadCallback) this.owner.get().getPending(loader.getId());

        if (callback != null) {
          if (fullResponse.isSuccess() && fullResponse.getItems() != null) {
            final List<Media> pendingUploads = new ArrayList<>();

            for (Media item : fullResponse.getItems()) {
              // keep only live media of type 0 and observe its state
              if (item.getMediaType() == 0 && item.isLive()) {
                MediaStateObserverWorker.enqueueMediaObserver(item, false);

                pendingUploads.add(item);
              }
            }

            // The list may be empty if no item passed the filter; hasMore and the local-storage
            // flag are passed through unchanged.
            callback.onMediaPageLoaded(loader.getId(), pendingUploads, fullResponse.hasMore(),
              wrapper.isFromLocalStorage());
          } else {
            // Also reached when the response succeeds with null items, so getError() may be
            // null here.
            String message = String.valueOf(fullResponse.getError());

            callback.onMediaError(loader.getId(), message);
          }
        }
      }

      // Only clear the loader once the result did not come from local storage.
      if (!wrapper.isFromLocalStorage()) {
        destroyLoaderFor(loader.getId());
      }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
      // Reset only logs; pending state is left untouched.
      Timber.d("Loader reset");
    }
  }
}
