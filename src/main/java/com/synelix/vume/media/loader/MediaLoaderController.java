/*
 * Routes media loading to a MediaListManager for type 1 or a FavoriteController for type 2.
 * initLoader must run before loadMedia, because loadMedia does nothing for a loader that was never
 * created. Each load wraps the caller's cached list and handler in a new MediaLoaderCallback.
 * release drops both loaders, so later loads do nothing until initLoader runs again.
 */
package com.synelix.vume.media.loader;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import com.synelix.vume.data.CachedValue;
import com.synelix.vume.media.management.FavoriteController;
import com.synelix.vume.media.management.MediaListManager;
import com.synelix.vume.models.media.Media;

import java.util.ArrayList;

/**
 * Manages media loading for two loader types.
 * Type 1 loads through a {@link MediaListManager}, type 2 loads through a
 * {@link FavoriteController} for the given identity id.
 */
public class MediaLoaderController {
  
  private FavoriteController primaryLoader;
  private MediaListManager secondaryLoader;
  private String identityId;
  private int loaderType;
  
  public MediaLoaderController(){}
  /**
   * An existing loader is reused and only given the new LoaderManager. Any type other than 1 or 2
   * is stored but creates nothing, so later loads do nothing.
   */
  public void initLoader(
      int loaderType, @NonNull LoaderManager manager, @NonNull String identityId){
    this.loaderType = loaderType;
    this.identityId = identityId;
    switch(loaderType){
      case 1 :
        if(secondaryLoader == null){
          secondaryLoader = new MediaListManager(manager);
        }else{
          secondaryLoader.setManager(manager);
        }
        break;
      case 2 :
       if(primaryLoader == null){
          primaryLoader = new FavoriteController(manager);
        }else{
          primaryLoader.setManager(manager);
        }
        break;
    }
  }
  
  /**
   * Initiate media loading for the current loader type
   * @param resultCallback Holds the loaded media list
   * @param callback The handler to notify when the loading is complete
   * @param isRefreshed Whether the load is a refresh or not
   * @param forceLoad Passed on to the type 1 loader
   */
  public void loadMedia(
      @NonNull CachedValue<ArrayList<Media>> resultCallback, @NonNull Handler callback, 
      boolean isRefreshed, boolean forceLoad) {
    switch(loaderType){
      case 1 :
        if(secondaryLoader != null) {
          // The third argument is always false here; forceLoad reaches only the type 1 loader.
          secondaryLoader.loadMediaWithoutQuery(
              new MediaLoaderCallback(resultCallback, callback), isRefreshed, false, forceLoad);
        }
        break;
      case 2 :
        if(primaryLoader != null){
          // Uses the identity id from the latest initLoader call.
          primaryLoader.loadFavoriteMedia(
              new MediaLoaderCallback(resultCallback, callback), isRefreshed, identityId);
        }
        break;
    }
  }
  
  /**
   * Releases and nulls both loaders, whichever type is current.
   */
  public void release(){
    if(primaryLoader != null){
      primaryLoader.release();
      primaryLoader = null;
    }
    if(secondaryLoader != null){
      secondaryLoader.release();
      secondaryLoader = null;
    }
  }

}
