/*
 * Shows a grid of media the user can pick as message attachments. The selection is kept by the
 * parent fragment, which must implement DialogSelection. setupGrid configures the RecyclerView and
 * either replays cached media into the sorted list or starts a MediaListManager load.
 * onMediaPageLoaded fills the list and then chains a load of the user's own media through
 * MediaLoadCallback, and onMediaError falls back to that same own-media load. Items are identified
 * by a share-link URI string, used both when toggling a selection and when drawing a cell's
 * selected state.
 */
package com.synelix.vume.attachments;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.MediaCellViewHolder;
import com.synelix.vume.callbacks.DialogSelection;
import com.synelix.vume.chat4.MediaSortedList;
import com.synelix.vume.media.management.MediaListManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.data.CachedValue;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.StatefulLayout;
import com.synelix.vume.views.recycler.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

/**
 * Grid of media the user can pick as message attachments.
 */

public class MessageAttachmentsMediaFragment extends BaseFragment implements MediaCellViewHolder.MediaCellListener,
        com.synelix.vume.callbacks.MediaLoadCallback {

    /**
     * Assigned by a subclass when the view is bound and cleared when it is destroyed.
     * MediaLoadCallback checks it for null.
     */
    StatefulLayout statefulLayout;

    RecyclerView recyclerView;

    AttachmentsAdapter adapter = new AttachmentsAdapter();

    private MediaListManager mediaLoader;
    private DialogSelection attachmentsDialog;
    /**
     * Built around adapter, which is initialised on the line above. Field initialisers run in
     * order, so adapter must stay declared first.
     */
    MediaSortedList mediaList =
            new MediaSortedList(adapter);

    /**
     * Holds every item loaded so far, so a rebuilt grid can be refilled without a new load.
     * Readers still check for null and replace it with an empty list.
     */
    CachedValue<ArrayList<Media>> cachedMedia = new CachedValue<>(new ArrayList<>());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped after release, so a later setupGrid creates a fresh manager instead of reusing
        // this one.
        if (mediaLoader != null) {
            mediaLoader.release();
            mediaLoader = null;
        }
    }

    void setupGrid() {
        // Precondition: the parent must implement DialogSelection, because the selected ids and
        // the selection limit come from it. Otherwise setup fails at once.
        if (!(getParentFragment() instanceof DialogSelection)) {
            throw new RuntimeException("Parent fragment must implement MessageAttachmentsDialogInterface!");
        }

        attachmentsDialog = (DialogSelection) getParentFragment();

        SessionManager.getInstance().getIdentityId();
        final int spanCount = AppUtils.getInteger(R.integer.chat_attachments_grid_span_count);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount,
                (int) AppUtils.getDimension(R.dimen.media_galleries_grid_spacing), false));

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // A load starts, and the loading state is shown, only when nothing is cached. Otherwise,
        // for example after the view is recreated, the cached items are replayed into the list
        // with no new load.
        if (cachedMedia.getValue() == null || cachedMedia.getValue().isEmpty()) {
            statefulLayout.showLoading();

            if (mediaLoader == null) {
                mediaLoader = new MediaListManager(LoaderManager.getInstance(this));
            }

            mediaLoader.loadMediaWithoutQuery(this, true, false, adapter == null || adapter.getItemCount() == 0);
        } else {
            mediaList.addAll(cachedMedia.getValue());
        }
    }

    @Override
    public void onMediaError(int requestCode, String errorMessage) {
        UserStorage.loadOwnMedia(new MediaLoadCallback(MessageAttachmentsMediaFragment.this,true));
    }

    @Override
    public void onCellClicked(MediaCellViewHolder holder) {
        // Toggles the tapped item. It is removed if already selected, added if the parent's limit
        // is not reached, and otherwise a toast is shown. For example, with a limit of 3 and 3 ids
        // selected, tapping an unselected cell only shows the toast. The cell is redrawn in every
        // case.
        List<String> selectedIds = attachmentsDialog.getSelectedIds();
        String selectedUri = getMediaUri(holder.getMedia());

        if (selectedIds.contains(selectedUri)) {
            selectedIds.remove(selectedUri);
            Logger.log("onGalleryItemHolderClick, remove item");
        } else if (selectedIds.size() < attachmentsDialog.getCount()) {
            selectedIds.add(selectedUri);
            Logger.log("onGalleryItemHolderClick, add item");
        } else {
            Toast.makeText(getContext(), R.string.attachments_count_exceeded, Toast.LENGTH_SHORT).show();
            Logger.log("onGalleryItemHolderClick,attachments count exceeded");
        }
        // indexOf on the sorted list finds the cell's current position, so only that item is
        // rebound.
        int position = mediaList.indexOf(holder.getMedia());
        adapter.notifyItemChanged(position);
    }

    private String getMediaUri(Media media) {
        Uri uri;

        // Type 0 maps to a video share link and 1 to a photo share link. Any other type throws.
        switch (media.getMediaType()) {
            case 0:
                uri = Uri.parse(KeyboardUtils.getVideoShareLink(media.getId()));
                break;
            case 1:
                uri = Uri.parse(KeyboardUtils.getPhotoShareLink(media.getId()));
                break;
            default:
                throw new RuntimeException("Unknown Media Type!");
        }

        // Local items get the scheme replaced by local, so a local and a remote item with the same
        // id produce different strings.
        if (media.isLocal()) {
            uri = uri.buildUpon().scheme("local").build();
        }

        return uri.toString();
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public void onMediaPageLoaded(
            int reqCode,
            List<Media> loadedMedia, boolean isLocal, boolean endReached) {
        // The list is cleared, and the adapter told, before the new page is added, so each page
        // replaces what the grid shows. The cache, in contrast, keeps accumulating.
        mediaList.clear();
        adapter.notifyDataSetChanged();

        if (cachedMedia.getValue() == null) {
            cachedMedia.setValue(new ArrayList<>());
        }
        cachedMedia.getValue().addAll(loadedMedia);

        mediaList.addAll(loadedMedia);

        // The user's own media is then appended through MediaLoadCallback with showingDialog
        // false. That callback also settles the content or empty state.
        UserStorage.loadOwnMedia(new MediaLoadCallback(MessageAttachmentsMediaFragment.this,false));
    }

    @Override
    public void onMediaLoaded(int requestCode, List<Media> loadedVideos, boolean isResumed) {

    }

    class AttachmentsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MediaCellViewHolder holderCell = (MediaCellViewHolder) holder;
            Media media = (Media) mediaList.get(position);

            // Selection is recomputed from the parent's ids on every bind, using the same URI
            // string as onCellClicked. The cell gets 6 when selected and 2 otherwise.
            List<String> selectedIds = attachmentsDialog.getSelectedIds();
            String selectedUri = getMediaUri(media);

            holderCell.bindMedia(media,
                    selectedIds.contains(selectedUri) ? 6 : 2);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MediaCellViewHolder(parent, R.layout.list_item_gallery_grid_cell, MessageAttachmentsMediaFragment.this);
        }
    }
}
