/*
 * Loads and shows one user's media through a MediaListManager that exists from onCreate until
 * onDestroy. loadMedia, reload and onLoadMore dispatch on mediaType to either
 * loadMediaWithCallback with a LoadCallback or loadMedia with a WeakMediaListener, and the loading
 * flag blocks a second request until a result or error clears it. Each result path merges data
 * into the shared getSections list, refreshes the content, asks the tab host to retitle the tab,
 * re-arms or disarms the endless-scroll helpers attached in showContent, and toggles the
 * placeholder. Both callbacks hold the fragment weakly, so a result arriving after it is gone is
 * dropped.
 */
package com.synelix.vume.profile.myvu;

import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.synelix.vume.adapters.MediaSectionAdapter;
import com.synelix.vume.callbacks.MediaLoadCallback;
import com.synelix.vume.callbacks.MediaSectionCallback;
import com.synelix.vume.callbacks.markers.MediaTabsHost;
import com.synelix.vume.fragments.BaseMediaListFragment;
import com.synelix.vume.media.management.MediaListManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.MediaSection;
import com.synelix.vume.views.EndlessScrollListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Media list of one profile tab. Type 0 loads whole sections, type 1 loads media pages
 * into the sections.
 */

public class MediaSectionFragment extends BaseMediaListFragment implements EndlessScrollListener.OnLoadMoreListener {

    /**
     * Maps loader ids to section indexes: the id at index i fills section i, so loader id 2 feeds
     * section 0.
     */
    private static final int[] SECTION_TYPES = new int[]{2};
    protected String userId;
    int mediaType;
    View placeholderView;
    private MediaListManager loader;
    /**
     * Set when a request starts and cleared by each result or error callback; while true, reload
     * and onLoadMore do nothing.
     */
    private boolean loading;
    private EndlessScrollListener primaryHelper;
    private EndlessScrollListener secondaryHelper;
    /**
     * Held weakly and set or cleared by the tabs host on resume and pause, so a paused host gets
     * no title updates.
     */
    private WeakReference<MediaTabsHost> listener;

    @Override
    protected int[] getSectionTypes() {
        // Only the media-page type asks for section type 2; other types get an empty array.
        if (mediaType != 1) {
            return new int[]{};
        } else {
            return new int[]{2};
        }
    }

    private void enableRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            // onLoadStart runs straight after, so the layout ends with refreshing and the gesture
            // off, its listener removed and the field cleared.
            onLoadStart();
        }
    }

    @Override
    protected void onLoadStart() {
        //disables pull-to-refresh and detaches its listener
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            if (refreshLayout != null) {
                refreshLayout.setEnabled(false);
            }
            refreshLayout.setOnRefreshListener(null);
        }
        // Clearing the field makes later refresh calls and updatePlaceholder skip the layout until
        // onViewChanged binds it again.
        refreshLayout = null;
    }

    @Override
    protected void stopRefreshing() {
        // Only a ProfileFragment parent has its refreshing stopped; any other parent is left
        // alone.
        if (getParentFragment() instanceof ProfileFragment) {
            ((ProfileFragment) getParentFragment()).stopRefreshing();
        }
    }

    void reload() {
        if (!loading) {
            loadMedia(true, true);
        }
    }

    @Override
    protected void showContent() {
        super.showContent();
        // The helpers stored here are what setListenerEnabled arms, so it needs showContent to
        // have run first.
        primaryHelper = EndlessScrollListener.attach(recyclerView, 2);
        if (secondRecyclerView != null) {
            secondaryHelper = EndlessScrollListener.attach(secondRecyclerView, 2);
        }
    }

    @Override
    protected void updateAdapters() {
        List<MediaSection> sections = getSections();
        if ((this.recyclerView != null) && (this.recyclerView.getAdapter() instanceof MediaSectionAdapter)) {
            ((MediaSectionAdapter) this.recyclerView.getAdapter()).setSections(sections);
        }
        if ((secondRecyclerView != null) && (secondRecyclerView.getAdapter() instanceof MediaSectionAdapter)) {
            ((MediaSectionAdapter) secondRecyclerView.getAdapter()).setSections(sections);
        }
        // Both lists share one sections list; the second is moved to scrollPosition only when both
        // sit at offset 0, so a list already scrolled is not jumped. This step reads recyclerView,
        // so it must be bound whenever the second list is.
        if ((secondRecyclerView != null) && (recyclerView.computeVerticalScrollOffset() == 0) && (secondRecyclerView.computeVerticalScrollOffset() == 0)) {
            secondRecyclerView.scrollToPosition(scrollPosition);
        }
        statefulLayout.showContent();
    }

    @Override
    protected MediaSectionAdapter createAdapter(List<MediaSection> sections) {
        return new MediaSectionAdapter(sections, false, null, userId, true);
    }

    private void setListenerEnabled(boolean enabled) {
        // A refresh result keeps this fragment as the load-more listener and any other result
        // detaches it; resetTrigger runs either way so the next scroll can fire again.
        primaryHelper.setOnLoadMoreListener(enabled ? this : null);
        primaryHelper.resetTrigger();
        if (secondaryHelper != null) {
            secondaryHelper.setOnLoadMoreListener(enabled ? this : null);
            secondaryHelper.resetTrigger();
        }
    }

    @Override
    protected void loadMedia(boolean refresh, boolean onStart) {
        boolean showStateful = false;
        // The loading state shows only when the list has no adapter or no items, and that choice
        // is passed to the loader as showStateful.
        if ((statefulLayout != null) && (recyclerView != null) && (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0)) {
            statefulLayout.showLoading();
            showStateful = true;
        }

        // With no manager, before onCreate or after onDestroy, nothing loads and loading stays
        // false.
        if (loader == null) {
            return;
        }
        switch (mediaType) {
            case 0:
                this.loading = true;
                loader.loadMediaWithCallback(userId, new LoadCallback(this), refresh, onStart, showStateful);
                break;
            case 1:
                this.loading = true;
                loader.loadMedia(userId, new WeakMediaListener(this), refresh, onStart, showStateful);
                break;
            default:
                break;
        }
    }

    void setListener(WeakReference<MediaTabsHost> listener) {
        this.listener = listener;
    }

    /**
     * Once media is loaded, the tab host is notified so it can update the tab title.
     */
    @Override
    public void onMediaPageLoaded(int loaderId, List<Media> data, boolean refresh, boolean silentRefresh) {
        this.loading = false;
        super.onMediaPageLoaded(loaderId, data, refresh, silentRefresh);
        // The host is cast to ProfileTabsFragment, so any MediaTabsHost given through setListener
        // must be one.
        if ((this.listener != null) && (this.listener.get() != null)) {
            ((ProfileTabsFragment) this.listener.get()).updateTabTitle(mediaType);
        }
        setListenerEnabled(refresh);
        updatePlaceholder();
    }

    @Override
    public void onMediaLoaded(int loaderId, List<Media> data, boolean refresh) {
        this.loading = false;
        List<MediaSection> sections = getSections();
        // For example, data from loader id 2 with no sections yet becomes a new section at index
        // 0; once section 0 exists, later pages from id 2 are appended to it. Other ids match
        // nothing and their data is not stored.
        for (int i = 0; i < SECTION_TYPES.length; i++) {
            if (SECTION_TYPES[i] == loaderId) {
                if (sections.size() > i) {
                    sections.get(i).addToMedias(data);
                } else {
                    sections.add(i, new MediaSection(data));
                }
            }
        }
        updateContent();
        if ((this.listener != null) && (this.listener.get() != null)) {
            ((ProfileTabsFragment) this.listener.get()).updateTabTitle(mediaType);
        }
        setListenerEnabled(refresh);
        updatePlaceholder();
    }

    @Override
    public void onPause() {
        super.onPause();
        onLoadStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built on this fragment's LoaderManager; released and cleared in onDestroy.
        loader = new MediaListManager(LoaderManager.getInstance(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh gesture starts no load here; it only switches refresh off through
        // onLoadStart.
        onLoadStart();
    }

    @Override
    public void onLoadMore() {
        if (loading) {
            return;
        }
        loading = true;
        switch (mediaType) {
            case 0:
                // Load-more passes refresh true, so a successful result re-arms the scroll
                // listener, and false for onStart and showStateful, so no loading state is shown.
                loader.loadMediaWithCallback(userId, new LoadCallback(this), true, false, false);
                break;
            case 1:
                loader.loadMedia(userId, new WeakMediaListener(this), true, false, false);
                break;
            default:
                break;
        }
    }

    private void updatePlaceholder() {
        boolean hasSections = false;
        List<MediaSection> sections = getSections();
        for (MediaSection section : sections) {
            // The placeholder is shown only when every section is empty or there are none;
            // placeholderView must be bound.
            if (!section.isEmpty()) {
                hasSections = true;
            }
        }
        placeholderView.setVisibility(hasSections ? View.GONE : View.VISIBLE);
        if (refreshLayout != null) {
            refreshLayout.setVisibility(hasSections ? View.VISIBLE : View.GONE);
        }
    }

    private static class WeakMediaListener implements MediaLoadCallback {

        WeakReference<MediaSectionFragment> ref;

        WeakMediaListener(MediaSectionFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onMediaPageLoaded(int loaderId, List<Media> data, boolean refresh, boolean silentRefresh) {
            if (ref.get() != null) {
                ref.get().onMediaPageLoaded(loaderId, data, refresh, silentRefresh);
            }
        }

        @Override
        public void onMediaLoaded(int loaderId, List<Media> data, boolean refresh) {
            if (ref.get() != null) {
                ref.get().onMediaLoaded(loaderId, data, refresh);
            }
        }

        @Override
        public void onMediaError(int loaderId, String error) {
            if (ref.get() != null) {
                ref.get().onMediaError(loaderId, error);
                // loading is cleared after the fragment's error handling so a later load or
                // load-more can run.
                ref.get().loading = false;
            }
        }
    }

    private static class LoadCallback implements MediaSectionCallback {
        WeakReference<MediaSectionFragment> ref;

        LoadCallback(MediaSectionFragment fragment) {
            this.ref = new WeakReference<MediaSectionFragment>(fragment);
        }

        @Override
        public void onSectionsLoaded(List<MediaSection> sections, boolean refresh) {
            if (ref != null) {
                MediaSectionFragment fragment = ref.get();
                if (fragment == null) {
                    return;
                }
                List<MediaSection> oldSections = fragment.getSections();
                fragment.loading = false;
                // The tab title is requested before the new sections are appended.
                if ((fragment.listener != null) && (fragment.listener.get() != null)) {
                    ((ProfileTabsFragment) fragment.listener.get()).updateTabTitle(fragment.mediaType);
                }
                // New sections are appended after the existing ones rather than replacing them.
                oldSections.addAll(sections);
                fragment.updateContent();
                fragment.setListenerEnabled(refresh);
                fragment.updatePlaceholder();
            }
        }

        @Override
        public void onSectionError(int loaderId, String error) {
            if (ref != null) {
                MediaSectionFragment fragment = ref.get();
                if (fragment == null) {
                    return;
                }
                // The fragment's error handling runs first, then loading is cleared so another
                // request can start.
                fragment.onMediaError(loaderId, error);
                fragment.loading = false;
            }
        }
    }
}
