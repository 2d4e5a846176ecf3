/*
 * Wraps an AndroidX LoaderManager so each started loader id can carry a caller-supplied pending
 * object, usually a result callback, which the loader callbacks look up by the same id.
 * startLoader records the object, then initialises or restarts the loader. The two abstract
 * callback bases fetch that object in onCreateLoader, onLoadFinished and onLoaderReset and pass
 * it, cast to P, to subclass hooks. After release the manager and the pending map are both null,
 * so later starts do nothing and lookups return null.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.network.constants.LoaderConstants;

import timber.log.Timber;

public class BaseLoaderManager {

  public LoaderManager manager;
  /**
   * Pending objects keyed by loader id. A later start with the same id overwrites the earlier
   * entry, and entries are never removed one by one, only dropped together on release.
   */
  private SparseArray<Object> pending;

  public BaseLoaderManager(LoaderManager manager) {
    this.manager = manager;
    this.pending = new SparseArray<>();
  }

  public void setManager(LoaderManager loaderManager) {
    this.manager = loaderManager;
  }

  @Nullable
  public Object getPending(int id) {
    return pending == null ? null : pending.get(id);
  }

  /**
   * After this, getPending returns null and every startLoader call returns early.
   */
  public void release() {
    this.manager = null;
    this.pending = null;
  }

  /**
   * Starts the loader with the given id and stores the pending object for it.
   *
   * @param forceLoad if false and a loader with this id already exists, it is restarted;
   * otherwise initLoader is used.
   */
  protected void startLoader(int loaderId, LoaderManager.LoaderCallbacks loaderCallbacks,
    Object object, boolean forceLoad) {
    startLoader(loaderId, null, loaderCallbacks, object, forceLoad);
  }

  protected void startLoader(int loaderId, Bundle args,
    LoaderManager.LoaderCallbacks loaderCallbacks,
    Object object,
    boolean forceLoad) {

    // This check also covers pending, since release nulls both fields together.
    if (manager == null) {
      return;
    }

    Timber.d("startLoader forceLoad =" + forceLoad + " loader " + LoaderConstants.toString(
      loaderId));

    // The object is stored before the LoaderManager call because initLoader can invoke
    // onCreateLoader synchronously, which reads it back through getPending.
    pending.put(loaderId, object);

    Loader loader = manager.getLoader(loaderId);

    // initLoader reuses an existing loader with this id and its last result, while restartLoader
    // discards it and creates a new one. So with forceLoad true an existing loader is kept, and
    // with forceLoad false it is rebuilt.
    if (loader == null || forceLoad) {
      manager.initLoader(loaderId, args, loaderCallbacks);
    } else {
      manager.restartLoader(loaderId, args, loaderCallbacks);
    }
  }

  protected void destroyLoader(int id) {
    if (manager != null) {
      manager.destroyLoader(id);
    }
  }

  // base class that handles null and non-null results separately
  public abstract class SimpleLoaderCallbacks<T, P> implements LoaderManager.LoaderCallbacks<T> {

    /**
     * prepareData runs only when a pending object exists; createLoader runs either way.
     */
    @NonNull
    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {

      //whatever info was sent in with the task will be retrieved here
      Object object = getPending(id);

      if (object != null) {
        this.prepareData((P) object);
      }

      return this.createLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<T> loader, T data) {

      Object object = getPending(loader.getId());

      // A null result goes to onEmptyResult and a non-null one to deliverData; with no pending
      // object nothing is delivered.
      if (data == null) {
        if (object != null) {
          this.onEmptyResult((P) object);
        }
      } else if (object != null) {
        this.deliverData((P) object, data);
      }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<T> loader) {

      // clearData is called only when a pending object is still registered for this id.
      Object object = getPending(loader.getId());

      if (object != null) {
        this.clearData((P) object);
      }
    }

    protected abstract Loader<T> createLoader(int id, Bundle args);

    protected abstract void prepareData(@NonNull P pendingData);

    protected abstract void deliverData(@NonNull P pendingData, @NonNull T data);

    protected abstract void onEmptyResult(@NonNull P pendingData);

    protected abstract void clearData(@NonNull P pendingData);
  }

  // base class that passes either the result or an empty notice to the pending data
  public abstract class UpdateLoaderCallbacks<T, P> implements LoaderManager.LoaderCallbacks<T> {

    /**
     * Uses the same null and non-null split as SimpleLoaderCallbacks but has no prepare step, and
     * subclasses must supply onCreateLoader themselves.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<T> loader, T data) {

      final Object object = getPending(loader.getId());

      Timber.i("UPDATE: on load finished %s %s", data, object);

      if (object != null) {
        if (data == null) {
          this.onEmpty((P) object);
        } else {
          this.onResult((P) object, data);
        }
      }
    }

    /**
     * Reset needs no handling in this base.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<T> loader) {
      // no-op
    }

    protected abstract void onResult(@NonNull P pendingData, @NonNull T data);

    protected abstract void onEmpty(@NonNull P pendingData);
  }
}
