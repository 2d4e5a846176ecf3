/*
 * Merges each media page into the shared cached list held by a CachedValue and then signals a
 * Handler. The Handler receives an empty message whose what is the resultCode. Duplicates are
 * skipped with contains, and a new item replaces the first cached item with the same identity id.
 */
package com.synelix.vume.media.loader;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.synelix.vume.callbacks.MediaLoadCallback;
import com.synelix.vume.data.CachedValue;
import com.synelix.vume.models.media.Media;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Merges media pages received through {@link MediaLoadCallback} into the cached list and
 * notifies the handler once the result is merged.
 * The handler is held through a {@link WeakReference}.
 */
public class MediaLoaderCallback implements MediaLoadCallback {
  
  private CachedValue<ArrayList<Media>> resultCallback;
  private WeakReference<Handler> handlerRef;
  
  MediaLoaderCallback(@NonNull CachedValue<ArrayList<Media>> resultCallback, @NonNull Handler handler){
    this.resultCallback = resultCallback;
    handlerRef = new WeakReference<>(handler);
  }

  /**
   * Left empty: only page results are merged.
   */
  @Override
  public void onMediaLoaded(int resultCode, List<Media> medias, boolean isRefreshed) {
  }

  /**
   * Example: cached [A(id 1), B(id 2)] and page [B, C(id 1)], where C is not equal to A: B is
   * skipped by contains, and C replaces A, giving [B, C]. A replacement is appended at the end,
   * not put back at the old position.
   */
  @Override
  public void onMediaPageLoaded(int resultCode, List<Media> medias, boolean isRefreshed, boolean shouldNotify) {
    ArrayList<Media> newMedias = new ArrayList<>();
    Handler handler = handlerRef.get();
    // If the handler was collected, the page is dropped without being merged.
    if(handler == null){
      return;
    }
    // The first page is copied whole, without removing duplicates within it.
    if(resultCallback.getValue().isEmpty()){
      resultCallback.getValue().addAll(medias);
      handler.sendEmptyMessage(resultCode);
      return;
    }else {
      for(Media media : medias) {
        if(!resultCallback.getValue().contains(media)){
          newMedias.add(media);
        }
      }
    }
    // Even a page with nothing new still signals the handler, so waiting code always hears back.
    if(newMedias.isEmpty()){
      handler.sendEmptyMessage(resultCode);
      return;
    }
    
    for (Media newMedia : newMedias) {
      for (Media oldMedia : resultCallback.getValue()) {
        if (oldMedia.getIdentityId().equals(newMedia.getIdentityId())) {
          resultCallback.getValue().remove(oldMedia);
          break;
        }
      }
      resultCallback.getValue().add(newMedia);
    }
    
    handler.sendEmptyMessage(resultCode);
  }

  /**
   * Errors send no message, so the handler is never signalled for a failed load.
   */
  @Override public void onMediaError(int resultCode, String errorMessage) {}

}
