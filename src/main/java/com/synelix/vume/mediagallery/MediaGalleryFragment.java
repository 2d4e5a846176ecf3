/*
 * Keeps every loaded item in cachedMedia and rebuilds the grid from it whenever the filter, a load
 * result or the privacy state changes. Loads go through MediaListManager or FavoriteController
 * depending on the gallery type; the load callback merges the results into the cache, and
 * showMedia filters the cache into the adapter and refreshes the menu. Selection is stored on the
 * MediaWrapper objects, and selected() reads it from the cache. The menu actions build converters
 * from the selected items and pass them to MediaEditController. initViews must run after the view
 * fields are set, since it creates the adapter that showMedia waits for.
 */
package com.synelix.vume.mediagallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.synelix.vume.R;
import com.synelix.vume.adapters.MediaGridAdapter;
import com.synelix.vume.adapters.holders.MediaCellViewHolder;
import com.synelix.vume.callbacks.MediaLoadCallback;
import com.synelix.vume.media.management.FavoriteController;
import com.synelix.vume.media.management.MediaEditController;
import com.synelix.vume.media.management.MediaListManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.MediaWrapper;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.ddb.tasks.callbacks.BulkPrivacyMediaListener;
import com.synelix.vume.network.ddb.tasks.media.AbstractMediaConverter;
import com.synelix.vume.network.ddb.tasks.media.MediaConverter;
import com.synelix.vume.network.ddb.tasks.media.MediaPrivacyConverter;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.views.ProgressDialogFragment;
import com.synelix.vume.views.StatefulLayout;
import com.synelix.vume.views.gallery.GalleryMenu;
import com.synelix.vume.views.gallery.GalleryMenuListener;
import com.synelix.vume.views.tablayout.VuMeTabLayout;
import com.synelix.vume.workers.UploadMediaWorker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's gallery (type 1) or saved list (type 2) as a grid, filtered to all, videos or photos.
 * In the own gallery several items can be picked and deleted, re-privacied, shared or uploaded
 * at once.
 */
public class MediaGalleryFragment extends Fragment implements MediaCellViewHolder.MediaCellListener, GalleryMenuListener {

    /**
     * The two values mGalleryType takes.
     */
    static final int GALLERY_TYPE_MY_GALLERY = 1;
    static final int GALLERY_TYPE_SAVED = 2;
    /**
     * Filter values equal the positions of the tabs added in initViews (all, video, photo), so a
     * tab's position is stored directly as the filter.
     */
    static final int FILTER_ALL = 0;
    static final int FILTER_VIDEOS = 1;
    static final int FILTER_PHOTOS = 2;

    int mGalleryType = GALLERY_TYPE_MY_GALLERY;
    String mUserIdentityId;
    int mCurrentGalleryFilterType = FILTER_ALL;
    /**
     * Incremented once for each page that onMediaPageLoaded delivers.
     */
    int page;
    int mMenuCurrentItemId;

    StatefulLayout statefulLayout;
    VuMeTabLayout filterTabs;
    RecyclerView recyclerView;
    GalleryMenu galleryMenu;

    /** Everything loaded, whatever the filter; the grid shows the filtered part. */
    final MutableLiveData<List<MediaWrapper>> cachedMedia = new MutableLiveData<>(new ArrayList<>());
    MediaGridAdapter adapter;
    private MediaEditController editController;
    private MediaListManager listManager;
    private FavoriteController favoriteController;

    void initViews() {
        // An empty id means the signed-in user's own gallery.
        if (TextUtils.isEmpty(mUserIdentityId)) {
            mUserIdentityId = SessionManager.getInstance().getIdentityId();
        }
        adapter = new MediaGridAdapter(new WeakReference<>(this));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        filterTabs.removeAllTabs();
        filterTabs.addTab(filterTabs.newTab().setText(R.string.camera_roll_all_media));
        filterTabs.addTab(filterTabs.newTab().setText(R.string.media_type_video));
        filterTabs.addTab(filterTabs.newTab().setText(R.string.media_type_photo));
        // The tab for the current filter is selected before the listener is attached, so restoring
        // the filter does not trigger showMedia a second time.
        TabLayout.Tab current = filterTabs.getTabAt(mCurrentGalleryFilterType);
        if (current != null) {
            current.select();
        }
        filterTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentGalleryFilterType = tab.getPosition();
                showMedia();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        galleryMenu.setListener(this);
        // The menu is shown only where selection is possible.
        galleryMenu.setVisibility(isSelectionEnabled() ? View.VISIBLE : View.GONE);
        editController = new MediaEditController(LoaderManager.getInstance(this));
        // The loading state stays until showMedia or an error replaces it.
        statefulLayout.showLoading();
        onMediaGalleryListRefresh(true);
    }

    /**
     * Loads the gallery (or the saved list) again; a hard reset starts from the first page.
     */
    void onMediaGalleryListRefresh(boolean hardReset) {
        GalleryLoadCallback callback = new GalleryLoadCallback(this);
        // Saved lists and galleries use separate loaders, each created on the first refresh that
        // needs it and released in onDestroy.
        if (mGalleryType == GALLERY_TYPE_SAVED) {
            if (favoriteController == null) {
                favoriteController = new FavoriteController(LoaderManager.getInstance(this));
            }
            // FavoriteController receives the negated flag, while MediaListManager below receives
            // hardReset itself for two of its parameters.
            favoriteController.loadFavoriteMedia(callback, !hardReset, mUserIdentityId);
        } else {
            if (listManager == null) {
                listManager = new MediaListManager(LoaderManager.getInstance(this));
            }
            listManager.loadMedia(mUserIdentityId, callback, hardReset, hardReset, false);
        }
    }

    void onMediaLoaded(List<Media> items, boolean replace) {
        // With replace, the list starts empty; otherwise new items are appended after the cached
        // ones. contains relies on MediaWrapper.equals, so an item already cached is not added
        // twice: a page overlapping the previous one by two items adds only the rest.
        List<MediaWrapper> all = replace ? new ArrayList<>() : new ArrayList<>(cachedMedia.getValue());
        for (Media item : items) {
            MediaWrapper wrapper = new MediaWrapper(item);
            if (!all.contains(wrapper)) {
                all.add(wrapper);
            }
        }
        // A new list is set each time rather than the old one being changed; setValue must be
        // called on the main thread, so load callbacks have to arrive there.
        cachedMedia.setValue(all);
        showMedia();
    }

    /**
     * Shows the cached items that match the filter, or the empty message.
     */
    void showMedia() {
        // A load can finish before initViews creates the adapter; nothing is shown then, and the
        // next showMedia call picks up the cache.
        if (adapter == null) {
            return;
        }
        List<MediaWrapper> shown = new ArrayList<>();
        for (MediaWrapper wrapper : cachedMedia.getValue()) {
            // Items with media type 0 count as videos, here and in selected(). With FILTER_VIDEOS
            // an item passes when its type is 0, and with FILTER_PHOTOS when it is not; for
            // example, filter 2 with type 0 compares false with true, so the item is hidden.
            if (mCurrentGalleryFilterType == FILTER_ALL
                    || (mCurrentGalleryFilterType == FILTER_VIDEOS) == (wrapper.getMediaType() == 0)) {
                shown.add(wrapper);
            }
        }
        adapter.setMedia(shown);
        adapter.notifyDataSetChanged();
        if (shown.isEmpty()) {
            // Every filter shows the same empty message.
            statefulLayout.showError(getString(R.string.media_gallery_my_gallery_empty));
        } else {
            statefulLayout.showContent();
        }
        // Runs after every rebuild, so the menu's enabled state follows the cache.
        updateMenu();
    }

    /**
     * Scans the whole cache, not just the shown items, so items picked under another filter stay
     * picked and are included in the actions.
     */
    private List<MediaWrapper> selected(boolean videos) {
        List<MediaWrapper> picked = new ArrayList<>();
        for (MediaWrapper wrapper : cachedMedia.getValue()) {
            if (wrapper.isSelected() && (wrapper.getMediaType() == 0) == videos) {
                picked.add(wrapper);
            }
        }
        return picked;
    }

    private void updateMenu() {
        // Enabled when at least one photo or video is picked.
        galleryMenu.setEnabled(!selected(true).isEmpty() || !selected(false).isEmpty());
    }

    /**
     * Selection (and the menu) is for the own gallery only.
     */
    @Override
    public boolean isSelectionEnabled() {
        // Both parts must hold: a saved list is never selectable, and neither is another user's
        // gallery.
        return mGalleryType == GALLERY_TYPE_MY_GALLERY
                && TextUtils.equals(mUserIdentityId, SessionManager.getInstance().getIdentityId());
    }

    @Override
    public void onCellClicked(MediaCellViewHolder holder) {
        int position = holder.getAdapterPosition();
        // NO_POSITION occurs while the holder is being removed or rebound; the tap is ignored
        // then.
        if (!isSelectionEnabled() || position == RecyclerView.NO_POSITION) {
            return;
        }
        // Indexes the adapter's shown, filtered list, not the cache, because the position comes
        // from the adapter.
        MediaWrapper wrapper = adapter.getMedia2().get(position);
        wrapper.setSelected(!wrapper.isSelected());
        // The non-null payload reaches onBindViewHolder's payload list, which allows a partial
        // rebind of the cell.
        adapter.notifyItemChanged(position, Boolean.TRUE);
        updateMenu();
    }

    @Override
    public void onDeleteClicked() {
        List<MediaWrapper> photos = selected(false);
        List<MediaWrapper> videos = selected(true);
        if (photos.isEmpty() && videos.isEmpty()) {
            return;
        }
        // The wording names videos whenever any video is picked, and photos only when none is.
        String what = getString(videos.isEmpty() ? R.string.media_type_photo_lowercase : R.string.media_type_video_lowercase);
        // Nothing is deleted until Yes is tapped; photos and videos are passed as two separate
        // converters.
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_delete_media_title, what))
                .setMessage(getString(R.string.dialog_delete_media_message, what))
                .setPositiveButton(R.string.yes, (dialog, which) ->
                        editController.bulkDeleteMedia(new MediaConverter(photos), new MediaConverter(videos), new DeleteMediaListener(this)))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Makes the picked items only-me when any of them is public, else public.
     */
    @Override
    public void onPrivacyClicked() {
        List<MediaWrapper> photos = selected(false);
        List<MediaWrapper> videos = selected(true);
        if (photos.isEmpty() && videos.isEmpty()) {
            return;
        }
        // anyPublic becomes true as soon as one picked item has privacy type 2, and both
        // converters receive that same flag, so a mixed selection all moves the same way.
        boolean anyPublic = false;
        List<MediaWrapper> all = new ArrayList<>(photos);
        all.addAll(videos);
        for (MediaWrapper wrapper : all) {
            anyPublic |= wrapper.getMedia().getPrivacyType() == 2;
        }
        editController.bulkChangePrivacy(new MediaPrivacyConverter(photos, anyPublic),
                new MediaPrivacyConverter(videos, anyPublic), new PrivacyListener(this));
    }

    /**
     * Shares the share links of the picked items through the system share sheet.
     */
    @Override
    public void onShareClicked() {
        List<String> links = new ArrayList<>();
        for (MediaWrapper wrapper : selected(false)) {
            // Photos come first, then videos; each id fills its URL pattern, and the links are
            // joined one per line.
            links.add(String.format(NetworkConfig.PHOTO_SHARE_URL_BASE, wrapper.getId()));
        }
        for (MediaWrapper wrapper : selected(true)) {
            links.add(String.format(NetworkConfig.VIDEO_SHARE_URL_BASE, wrapper.getId()));
        }
        if (links.isEmpty()) {
            return;
        }
        // Plain text with all the links in EXTRA_TEXT; createChooser always shows the picker, with
        // no default app.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", links));
        startActivity(Intent.createChooser(send, getString(R.string.label_share)));
    }

    /**
     * Starts the background upload of media still waiting on the device.
     */
    @Override
    public void onUploadClicked() {
        // Runs whether or not anything is selected.
        UploadMediaWorker.enqueue();
    }

    void hideProgressDialog() {
        // Looked up by the same tag PrivacyListener shows the dialog under;
        // dismissAllowingStateLoss avoids a crash when the state is already saved.
        Fragment dialog = getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getName());
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * The deleted items are already gone from the cache; the grid shows what is left.
     */
    void onMediaDeleted() {
        showMedia();
    }

    @Override
    public void onDestroy() {
        // A loader exists only for the gallery type that was refreshed, hence the null checks.
        if (listManager != null) {
            listManager.release();
        }
        if (favoriteController != null) {
            favoriteController.release();
        }
        super.onDestroy();
    }

    /**
     * Holds the fragment weakly, so a late load does not keep a closed screen alive.
     */
    static class GalleryLoadCallback implements MediaLoadCallback {
        private final WeakReference<MediaGalleryFragment> owner;

        GalleryLoadCallback(MediaGalleryFragment fragment) {
            owner = new WeakReference<>(fragment);
        }

        @Override
        public void onMediaLoaded(int action, List<Media> result, boolean more) {
            MediaGalleryFragment fragment = owner.get();
            // A null adapter means initViews has not run, and the result is dropped.
            if (fragment != null && fragment.adapter != null) {
                // A full load replaces the whole cache.
                fragment.onMediaLoaded(result, true);
            }
        }

        @Override
        public void onMediaPageLoaded(int action, List<Media> result, boolean more, boolean last) {
            MediaGalleryFragment fragment = owner.get();
            if (fragment != null && fragment.adapter != null) {
                // A page is appended to the cache instead of replacing it.
                fragment.page++;
                fragment.onMediaLoaded(result, false);
            }
        }

        @Override
        public void onMediaError(int action, String message) {
            MediaGalleryFragment fragment = owner.get();
            // The error message is shown in place of the grid.
            if (fragment != null && fragment.statefulLayout != null) {
                fragment.statefulLayout.showError(message);
            }
        }
    }

    static class PrivacyListener implements BulkPrivacyMediaListener {
        /**
         * Holds the fragment through a plain reference, unlike GalleryLoadCallback.
         */
        private final MediaGalleryFragment holder;

        PrivacyListener(MediaGalleryFragment holder) {
            this.holder = holder;
        }

        @Override
        public void onChangeMediaPrivacyStart() {
            DialogFragment progress = new ProgressDialogFragment();
            // Not cancelable, so it stays up until the canceled or finished callback dismisses it.
            progress.setCancelable(false);
            // The tag is the one hideProgressDialog searches for.
            progress.show(holder.getChildFragmentManager(), ProgressDialogFragment.class.getName());
        }

        @Override
        public void onChangeMediaPrivacyCanceled() {
            holder.hideProgressDialog();
        }

        /**
         * The converters already set the new privacy on the cached items; they are unpicked and
         * shown again.
         */
        @Override
        public void onChangeMediaPrivacyFinish(@Nullable Pair<AbstractMediaConverter, AbstractMediaConverter> converters) {
            holder.hideProgressDialog();
            // Clears every pick in the cache, not only the items whose privacy changed.
            for (MediaWrapper wrapper : holder.cachedMedia.getValue()) {
                wrapper.setSelected(false);
            }
            // The grid is redrawn only while the fragment is still attached; the cleared picks
            // remain either way.
            if (holder.getActivity() != null) {
                holder.showMedia();
            }
        }
    }
}
