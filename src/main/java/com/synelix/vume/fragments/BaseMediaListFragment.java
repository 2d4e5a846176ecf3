/*
 * Shows media as typed sections in one list and, in landscape, a second list, fed by a
 * MediaListManager. getSectionTypes() is read once in onCreate, and its array fixes which slot
 * each loaded result goes into. loadMedia starts a load with a callback held by weak reference.
 * Results come back through onMediaPageLoaded or onMediaLoaded, go into the shared cached section
 * list through updateSections, and then updateContent either builds new adapters or pushes the
 * list to the existing ones. The loader's state is saved and restored with the instance state and
 * is released in onDestroy.
 */
package com.synelix.vume.fragments;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.adapters.MediaSectionAdapter;
import com.synelix.vume.callbacks.MediaLoadCallback;
import com.synelix.vume.data.CachedValue;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.media.management.MediaListManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.MediaSection;
import com.synelix.vume.receivers.MediaListReceiver;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.views.StatefulLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public abstract class BaseMediaListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    protected StatefulLayout statefulLayout;
    protected RecyclerView recyclerView;

    protected RecyclerView secondRecyclerView;
    /**
     * Position the second list scrolls to; showContent adds one when the adapter has headers, and
     * the result is kept for later calls.
     */
    protected int scrollPosition = 2;

    private MediaListReceiver requestTracker;
    private MediaListManager mediaLoader;
    /**
     * Orientation is read once in onCreate, so showContent only binds the second list if the
     * fragment was created in landscape.
     */
    private int orientation;

    /**
     * Backing store for getSections(), which replaces a null cached value with a new empty list.
     */
    private CachedValue<ArrayList<MediaSection>> sections = new CachedValue<>(new ArrayList<>());

    protected abstract int[] getSectionTypes();

    /**
     * Matches id against sectionTypes and writes the medias into the slot at the same index.
     * Missing lower slots are padded with empty sections first. For example, with types {3, 7}, id
     * 7 and no sections yet, one empty section is added at index 0 and the medias go in at index
     * 1. If the id appears more than once, every matching slot is written.
     */
    private void updateSections(int id, List<Media> medias, boolean update) {
        List<MediaSection> sections = getSections();
        for (int i = 0; i < sectionTypes.length; i++) {
            if (sectionTypes[i] == id) {
                if (sections.size() > i) {
                    // An update changes the medias of the existing section object; otherwise a new
                    // section replaces it.
                    if (update)
                        sections.get(i).setMedias(medias);
                    else
                        sections.set(i, new MediaSection(medias));
                } else {
                    while (sections.size() < i)
                        sections.add(new MediaSection(new ArrayList<>()));
                    sections.add(i, new MediaSection(medias));
                }
            }
        }
    }

    protected abstract MediaSectionAdapter createAdapter(List<MediaSection> info);

    private int[] sectionTypes;

    @Nullable
    protected SwipeRefreshLayout refreshLayout;

    protected void loadMedia(boolean reload, boolean animate) {
        // The manager is created lazily with this fragment's LoaderManager; on later calls the
        // same manager is rebound to the current LoaderManager.
        if (mediaLoader == null && sectionTypes != null) {
            mediaLoader = new MediaListManager(LoaderManager.getInstance(this));
        } else {
            mediaLoader.setManager(LoaderManager.getInstance(this));
        }

        // Without a layout there is nowhere to show state, so nothing is loaded.
        if (statefulLayout == null)
            return;

        onLoadStart();

        // The loading view is shown only when the list has nothing yet; a refresh of a filled list
        // keeps its content visible. The same flag is passed to the loader.
        boolean loading = recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0;
        if (loading)
            statefulLayout.showLoading();

        mediaLoader.loadMediaForTypes(sectionTypes, null, new MediaListCallback(this), reload, animate, loading);
    }

    protected void onLoadStart() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any load, since loadMedia and updateSections use this array.
        sectionTypes = getSectionTypes();
        if (savedInstanceState != null) {
            if (mediaLoader == null) {
                mediaLoader = new MediaListManager(LoaderManager.getInstance(this));
            }
            // Restores the saved loader state so the loads can carry on after recreation.
            mediaLoader.restoreState(savedInstanceState);
        }


        Configuration configuration = AppUtils.getConfiguration();
        orientation = configuration.orientation;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaLoader != null) {
            mediaLoader.release();
            mediaLoader = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
        }
        // Unregisters the tracker that was registered in onResume.
        CognitoJWTParser.unregisterLocalReceiver(requestTracker);

    }

    @Override
    public void onRefresh() {
        // A pull to refresh forces a reload with animation.
        loadMedia(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        // A new tracker is created on each resume, and this same instance is passed to
        // CognitoJWTParser.unregisterLocalReceiver in onPause.
        requestTracker = new MediaListReceiver();
        CognitoJWTParser.registerMediaListReceiver(requestTracker);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaLoader != null) {
            // Saves the loader's state for restoreState in onCreate.
            mediaLoader.saveState(outState);
        }
    }

    /**
     * Unlike loadMedia, this creates the manager whenever it is missing, whatever sectionTypes
     * holds.
     */
    MediaListManager getMediaLoader() {
        if (mediaLoader == null) {
            mediaLoader = new MediaListManager(LoaderManager.getInstance(this));
        }

        return mediaLoader;
    }

    @NonNull
    protected List<MediaSection> getSections() {
        List<MediaSection> cached = sections.getValue();
        if (cached == null) {
            cached = new ArrayList<>();
            sections.setValue((ArrayList<MediaSection>) cached);
        }

        return cached;
    }

    public void updateContent() {
        // An empty or missing adapter means first content, so the adapters are built; otherwise
        // the new sections are pushed into the current adapters.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            showContent();
        } else {
            updateAdapters();
        }
    }

    protected void stopRefreshing() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    protected void renderSections() {
        List<MediaSection> sectionList = getSections();
        // When nothing is cached, or the first section is empty, a load is started, with the
        // result of isConnected() as the reload flag.
        if (sectionList.isEmpty() || sectionList.get(0).isEmpty())
            reloadMedia(isConnected());
        else {
            showContent();
        }
    }

    protected void showContent() {
        // Without the list there is nothing to bind, so the error state with the pull-to-refresh
        // message is shown instead.
        if (recyclerView != null) {
            List<MediaSection> sections = getSections();
            bindRecycler(recyclerView, sections);
            // Both lists get adapters built from the same section list.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && secondRecyclerView != null) {
                bindRecycler(secondRecyclerView, sections);
                if (recyclerView.getAdapter() instanceof MediaSectionAdapter
                        && ((MediaSectionAdapter) recyclerView.getAdapter()).hasHeaders()) {
                    scrollPosition++;
                }

                secondRecyclerView.scrollToPosition(scrollPosition);
            }
            statefulLayout.showContent();
        } else if (statefulLayout != null) {
            statefulLayout.showError(AppUtils.getString(R.string.list_pull_to_refresh_error));
        }
    }

    protected void updateAdapters() {
        List<MediaSection> sectionList = getSections();

        if (recyclerView != null && recyclerView.getAdapter() instanceof MediaSectionAdapter)
            ((MediaSectionAdapter) recyclerView.getAdapter()).setSections(sectionList);

        if (secondRecyclerView != null && secondRecyclerView.getAdapter() instanceof MediaSectionAdapter)
            ((MediaSectionAdapter) secondRecyclerView.getAdapter()).setSections(sectionList);

        // The second list is moved to scrollPosition only while neither list has scrolled away
        // from the top, so a user's scroll is not undone.
        if (secondRecyclerView != null && !recyclerView.canScrollVertically(-1) && !secondRecyclerView.canScrollVertically(-1)) {
            secondRecyclerView.scrollToPosition(scrollPosition);
        }

        statefulLayout.showContent();
    }

    protected void reloadMedia(boolean reload) {
        loadMedia(reload, true);
    }

    private void bindRecycler(RecyclerView view, List<MediaSection> sections) {
        LinearLayoutManager layoutManager = null;
        // A layout manager needs a context, so it is set only while attached; the adapter is set
        // either way.
        if (getActivity() != null) {
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setRecycleChildrenOnDetach(true);
            view.setLayoutManager(layoutManager);
        }
        MediaSectionAdapter adapter = createAdapter(sections);
        view.setAdapter(adapter);
    }

    public void onMediaPageLoaded(int pageType, List<Media> mediaList, boolean send, boolean loading) {
        // A page result replaces its section wholesale.
        updateSections(pageType, mediaList, false);
        updateContent();
        // The refresh spinner is stopped once loading is over.
        if (!loading) {
            if (refreshLayout != null)
                stopRefreshing();
        }
    }

    public void onMediaLoaded(int pageType, List<Media> mediaList, boolean send) {
        // A load result updates the existing section's medias in place.
        updateSections(pageType, mediaList, true);
        updateContent();
    }

    public void onMediaError(int errorResource, String s) {
        // After detaching there is no UI to update.
        if (getActivity() == null)
            return;

        // With nothing shown, the error replaces the list; with content present, only the loading
        // indicator is hidden.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0)
            statefulLayout.showError(getString(R.string.generic_error));
        else
            statefulLayout.setLoadingVisible(false);
        stopRefreshing();
    }

    /**
     * Holds the fragment weakly so the loader's callback does not keep the fragment alive. Once
     * the fragment is collected, every callback is dropped.
     */
    private static class MediaListCallback implements MediaLoadCallback {

        WeakReference<BaseMediaListFragment> fragmentRef;

        MediaListCallback(BaseMediaListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onMediaPageLoaded(int pageType, List<Media> mediaList, boolean expanded, boolean initialization) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().onMediaPageLoaded(pageType, mediaList, expanded, initialization);
            }
        }

        @Override
        public void onMediaLoaded(int mediaLoaded, List<Media> mediaList, boolean initialization) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().onMediaLoaded(mediaLoaded, mediaList, initialization);
            }
        }

        @Override
        public void onMediaError(int resId, String errorMessage) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().onMediaError(resId, errorMessage);
            }
        }

    }

}
