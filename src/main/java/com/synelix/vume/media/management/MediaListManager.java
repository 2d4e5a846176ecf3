/*
 * Drives paged media loads through an AndroidX LoaderManager. Each public load method records the
 * query for a loader id in SavedState, optionally clears that id's session and page count, and
 * starts the loader with a callbacks object. MediaLoaderCallbacks builds each loader from the
 * stored query, session id and page count. When a load finishes, it updates the session id and
 * page count. It then hands the items to the pending MediaLoadCallback, either as a fresh list or
 * as an extra page, and queues observers for live type-0 media. SavedState is shared by reference
 * between the manager and its callbacks, and saveState and restoreState carry it through a Bundle.
 */
package com.synelix.vume.media.management;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.callbacks.MediaLoadCallback;
import com.synelix.vume.callbacks.MediaSectionCallback;
import com.synelix.vume.chat2.BaseLoaderManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;
import com.synelix.vume.network.lambdas.tasks.LambdaResponseWrapper;
import com.synelix.vume.network.lambdas.tasks.MediaLoaderFactory;
import com.synelix.vume.workers.MediaStateObserverWorker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaListManager extends BaseLoaderManager {

  /**
   * Holds the query, session id and page count for each loader. The same object is handed to every
   * MediaLoaderCallbacks, so their updates land here and are what saveState writes. restoreState
   * swaps in a new object, and callbacks built before that keep the old one.
   */
  SavedState savedState = new SavedState();

  public MediaListManager(@NonNull LoaderManager loaderManager) {
    super(loaderManager);
  }

  /**
   * Stores under the key that restoreState looks up. Only the three arrays of SavedState are
   * parceled, not any loader that is running.
   */
  public void saveState(Bundle outState) {
    outState.putParcelable("state:MediaListManager", savedState);
  }

  /**
   * Uses loader id 2. The id is both the LoaderManager id and the key into SavedState, so the
   * query stored here replaces any earlier query for id 2.
   */
  public void loadMedia(
      String query,
      @NonNull MediaLoadCallback mediaLoadCallback,
      boolean hardReset,
      boolean newSession,
      boolean isPullRefresh) {
    LoaderManager.LoaderCallbacks<LambdaResponseWrapper<LambdaMediaResponse>> callback =
        createCallbacks(2, query, newSession, isPullRefresh);
    startLoader(2, callback, mediaLoadCallback, hardReset);
  }

  /**
   * Each entry of mediaTypes serves as its own loader id, and all of them share one query and one
   * pending callback. For types {3, 4}, two loaders start, each with its own session and page
   * count. An empty array starts nothing.
   */
  public void loadMediaForTypes(
      int[] mediaTypes,
      String query,
      @NonNull MediaLoadCallback mediaLoadCallback,
      boolean hardReset,
      boolean newSession,
      boolean isPullRefresh) {
    for (int type : mediaTypes) {
      LoaderManager.LoaderCallbacks<LambdaResponseWrapper<LambdaMediaResponse>> callback =
          createCallbacks(type, query, newSession, isPullRefresh);
      startLoader(type, callback, mediaLoadCallback, hardReset);
    }
  }

  /**
   * Only items of media type 0 that report live are passed to the worker, and the rest of the list
   * is skipped. Runs after every successful delivery.
   */
  void observeLiveMedia(List<Media> media) {
    for (Media item : media) {
      if (item.getMediaType() == 0 && item.isLive()) {
        MediaStateObserverWorker.enqueueMediaObserver(item, false);
      }
    }
  }

  /**
   * Loader id 0 gets its session reset here because it bypasses createCallbacks. For the same
   * reason its query is not written into SavedState.queries; TimelineLoaderCallbacks receives the
   * query directly.
   */
  public void loadMediaWithCallback(
      String query,
      @NonNull MediaSectionCallback mediaLoadCallback,
      boolean hardReset,
      boolean newSession,
      boolean isPullRefresh) {
    if (newSession) {
      savedState.sessionIds.remove(0);
      savedState.pageCounts.remove(0);
    }
    startLoader(
        0,
        new TimelineLoaderCallbacks(this, query, isPullRefresh),
        mediaLoadCallback,
        hardReset);
  }

  /**
   * The given user's own posts (loader id 1, Vu-Me_user_posts with the identity id as the query);
   * scrollToHeader starts a new session, so the list is delivered again from the first page.
   */
  public void loadUserMedia(
      @NonNull MediaLoadCallback mediaLoadCallback,
      String identityId,
      boolean hardReset,
      boolean scrollToHeader) {
    startLoader(1, createCallbacks(1, identityId, scrollToHeader, false), mediaLoadCallback, hardReset);
  }

  /**
   * Shares loader id 1 with loadUserMedia, so this stores a null query for id 1 and overwrites any
   * identity id left there.
   */
  public void loadMediaWithoutQuery(
      @NonNull MediaLoadCallback mediaLoadCallback,
      boolean hardReset,
      boolean newSession,
      boolean isPullRefresh) {
    LoaderManager.LoaderCallbacks<LambdaResponseWrapper<LambdaMediaResponse>> callback =
        createCallbacks(1, null, newSession, isPullRefresh);
    startLoader(1, callback, mediaLoadCallback, hardReset);
  }

  /**
   * Must run before startLoader, because onCreateLoader reads the query, session id and page count
   * from SavedState by loader id. Clearing the session leaves onCreateLoader with a null session
   * id and, through getPageCount, page 1. isPullRefresh is passed in as the callbacks'
   * fromLocalStorage flag, which then reaches the loader factory.
   */
  private LoaderManager.LoaderCallbacks<LambdaResponseWrapper<LambdaMediaResponse>>
      createCallbacks(
          int type,
          String query,
          boolean newSession,
          boolean isPullRefresh) {
    savedState.queries.put(type, query);
    if (newSession) {
      savedState.sessionIds.remove(type);
      savedState.pageCounts.remove(type);
    }
    return new MediaLoaderCallbacks(new WeakReference<>(this), savedState, isPullRefresh);
  }

  /**
   * A bundle without the key yields empty arrays, so every loader restarts at page 1 without a
   * session.
   */
  public void restoreState(Bundle savedInstanceState) {
    savedState =
        savedInstanceState.containsKey("state:MediaListManager")
            ? savedInstanceState.getParcelable("state:MediaListManager")
            : new SavedState();
  }

  /**
   * All three arrays are keyed by loader id: 0, 1, 2, or a media type from loadMediaForTypes.
   */
  public static class SavedState implements Parcelable {
    SparseArray<String> sessionIds;

    SparseArray<String> queries;
    SparseArray<Integer> pageCounts;

    SavedState() {
      this.sessionIds = new SparseArray<>();
      this.queries = new SparseArray<>();
      this.pageCounts = new SparseArray<>();
    }

    /**
     * An absent count reads as 1, so a loader that was never used or was just reset asks for page
     * 1. For example, no entry gives 1, and a stored 3 gives 3.
     */
    @NonNull
    Integer getPageCount(int loaderId) {
      Integer val = pageCounts.get(loaderId);
      if (val == null) {
        val = 1;
      }
      return val;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * The write order (sessionIds, queries, pageCounts) must match the read order in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeSparseArray(sessionIds);
      dest.writeSparseArray(queries);
      dest.writeSparseArray(pageCounts);
    }

    public static final Creator<SavedState> CREATOR =
        new Creator<SavedState>() {
          @Override
          public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
          }

          @Override
          public SavedState[] newArray(int size) {
            return new SavedState[size];
          }
        };

    /**
     * Reads the arrays back in the same order writeToParcel wrote them.
     */
    SavedState(Parcel in) {
      ClassLoader loader = SavedState.class.getClassLoader();
      sessionIds = in.readSparseArray(loader);
      queries = in.readSparseArray(loader);
      pageCounts = in.readSparseArray(loader);
    }
  }

  /**
   * One instance is made per load request. isNewSession and lastSessionId persist across every
   * onLoadFinished this instance receives, such as a local-storage result followed by another
   * result on the same loader.
   */
  private static class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    SavedState savedState;
    private boolean isNewSession;
    private String lastSessionId;
    private boolean fromLocalStorage;

    /**
     * Weak, so a retained loader callback does not keep the manager alive. Each use reads the
     * reference again and skips the work if it was cleared.
     */
    private WeakReference<MediaListManager> managerRef;

    MediaLoaderCallbacks(
        WeakReference<MediaListManager> managerRef,
        SavedState savedState,
        boolean fromLocalStorage) {
      this.managerRef = managerRef;
      this.savedState = savedState;
      this.fromLocalStorage = fromLocalStorage;
    }

    private void finishLoader(int type) {
      if (managerRef.get() != null) {
        managerRef.get().destroyLoader(type);
      }
    }

    @NonNull
    @Override
    public Loader<LambdaResponseWrapper<LambdaMediaResponse>> onCreateLoader(
        int id, Bundle args) {
      // A loader id with nothing stored yields a null query, a null session id and page 1.
      return MediaLoaderFactory.createLoaderById(
          id,
          savedState.queries.get(id),
          savedState.sessionIds.get(id),
          savedState.getPageCount(id),
          fromLocalStorage);
    }

    @Override
    public void onLoadFinished(
        @NonNull Loader loader,
        Object data) {
      LambdaResponseWrapper s3ResponseWrapper = (LambdaResponseWrapper) data;
      // A missing wrapper or response ends the loader at once with no callback of any kind, even
      // for local-storage results.
      if (s3ResponseWrapper == null || s3ResponseWrapper.getResponse() == null) {
        finishLoader(loader.getId());
        return;
      }

      LambdaMediaResponse response =
          (LambdaMediaResponse) s3ResponseWrapper.getResponse();
      if (response == null) {
        finishLoader(loader.getId());
        return;
      }
      // If the manager is gone or holds no pending callback for this id, nothing is delivered. The
      // loader is still destroyed below unless the data came from local storage.
      if (managerRef.get() != null) {
        MediaLoadCallback callback =
            (MediaLoadCallback) managerRef.get().getPending(loader.getId());
        if (callback != null) {
          if (response.isSuccess() && response.getItems() != null) {
            final String sessionId = response.getSessionId();
            // Session bookkeeping runs only when the session id changes for this instance. On the
            // first change, while lastSessionId is still empty, isNewSession is decided and the
            // page count rises by one; later changes only record the new id. Example: after a
            // reset, id 2 has no session and a count of 1. A response with session "s" finds no
            // stored key, so isNewSession is false, the count becomes 2, and "s" is stored.
            if (!TextUtils.equals(lastSessionId, sessionId)) {
              if (TextUtils.isEmpty(lastSessionId)) {

                if (TextUtils.isEmpty(sessionId)) {
                  // With no session id from the server, a page count above 1 marks a new session:
                  // a count of 3 gives true, a count of 1 gives false.
                  isNewSession = savedState.getPageCount(loader.getId()) > 1;
                } else {
                  // With a session id present, an entry already stored for this loader marks a new
                  // session.
                  isNewSession = savedState.sessionIds.indexOfKey(loader.getId()) != -1;
                }
                savedState.pageCounts.put(
                    loader.getId(),
                    savedState.getPageCount(loader.getId()) + 1);
              }

              savedState.sessionIds.put(loader.getId(), sessionId);
              lastSessionId = sessionId;
            }

            // Copies the items so that the list handed on is a separate ArrayList.
            final List<Media> items = new ArrayList<>(response.getItems());

            // When the session id repeats, isNewSession keeps the value from this instance's first
            // decision.
            if (isNewSession) {
              callback.onMediaLoaded(loader.getId(), items, response.hasMore());
            } else {
              callback.onMediaPageLoaded(
                  loader.getId(), items, response.hasMore(), s3ResponseWrapper.isFromLocalStorage());
            }
            if (managerRef.get() != null) {
              managerRef.get().observeLiveMedia(items);
            }
          } else {
            // A null error is reported as the string "null".
            callback.onMediaError(loader.getId(), String.valueOf(response.getError()));
          }
        }
      }

      // Results read from local storage leave the loader running; every other result ends it here.
      if (!s3ResponseWrapper.isFromLocalStorage()) {
        finishLoader(loader.getId());
      }
    }

    @Override
    public void onLoaderReset(
        @NonNull Loader loader) {
      // Only logs; the callbacks hold no loader data to release.
      timber.log.Timber.d("Loader reset");
    }
  }
}
