/*
 * Shows the device's external images in a selectable grid for use as attachments. A subclass
 * assigns the view fields and then calls setUpViews, which builds the adapter and grid and calls
 * checkPermissionAndLoad. With read permission granted, the images loader runs first. Its results
 * become MediaItems, newest first, and then the thumbnails loader starts. Its results attach mini
 * thumbnail URIs to matching items before the list is handed to the adapter. Selection state is
 * not held here: it lives in the parent fragment's DialogSelection list of content URI strings,
 * which the adapter reads on every bind.
 */
package com.synelix.vume.attachments;

import static android.provider.BaseColumns._ID;
import static android.provider.MediaStore.MediaColumns.DATA;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.glide.VumeGlideModule;
import com.synelix.vume.views.StatefulLayout;
import com.synelix.vume.views.recycler.GridSpacingItemDecoration;
import com.synelix.vume.data.CachedValue;
import com.synelix.vume.callbacks.DialogSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Both loaders share these raw callbacks and are told apart only by loader id.
 */
public class GalleryAttachmentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * The thumbnails loader is started only from the images loader's finish callback, so these two
     * ids always run in that order.
     */
    private static final int IMAGES_LOADER = 3214;
    private static final int THUMBNAILS_LOADER = 3213;
    /**
     * Matched in onRequestPermissionsResult; a result with any other code is passed straight to
     * super.
     */
    private static final int RC_PERMISSION_EXTERNAL_STORAGE = 312;

    /**
     * The parent fragment, assigned in setUpViews; it owns the selected-URI list and the selection
     * limit.
     */
    DialogSelection listener;
    MediaAdapter adapter;
    RecyclerView recyclerView;
    View permissionContainer;
    StatefulLayout stateLayout;
    /**
     * One list instance is cleared and refilled on each images load, and that same instance is
     * handed to the adapter rather than a copy.
     */
    protected CachedValue<ArrayList<MediaItem>> items = new CachedValue<>(new ArrayList<MediaItem>());

    /**
     * Exactly one of permissionContainer and stateLayout is visible after this call. initLoader
     * reuses a running loader with the same id, so repeated calls do not restart the query.
     */
    private void checkPermissionAndLoad() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionContainer.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            stateLayout.showLoading();
            LoaderManager.getInstance(this).initLoader(IMAGES_LOADER, null, this);
        } else {
            permissionContainer.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == IMAGES_LOADER) {
            // No selection is given, so every external image row is returned; sorting by _ID DESC
            // puts the newest entries first.
            String[] projection = {_ID, MediaStore.Images.Media.DATA};
            return new CursorLoader(getContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, _ID + " DESC");
        } else if (id == THUMBNAILS_LOADER) {
            // Only MINI_KIND thumbnail rows are kept, and IMAGE_ID is the key used to match them
            // to the image items.
            String[] projection = {_ID, DATA, MediaStore.Images.Thumbnails.IMAGE_ID};
            return new CursorLoader(getContext(), MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Thumbnails.KIND + " = " + MediaStore.Images.Thumbnails.MINI_KIND,
                    null, MediaStore.Images.Thumbnails.IMAGE_ID + " DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (IMAGES_LOADER == loader.getId()) {
            if (items.getValue() != null) {
                items.getValue().clear();
            }
            // Rewinds before iterating, because a loader can deliver the same cursor again with
            // its position already past the end.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // For example, id 42 gives the images base URI with "/42" appended; this string is
                // also the selection key.
                item.contentUri = Uri.withAppendedPath(baseUri, String.valueOf(item.id));
                if (items.getValue() != null) {
                    items.getValue().add(item);
                }
            }
            // Started only now, because thumbnail matching needs the finished item list.
            LoaderManager.getInstance(this).initLoader(THUMBNAILS_LOADER, null, this);
        } else if (THUMBNAILS_LOADER == loader.getId() && items.getValue() != null) {
            // Every thumbnail row is compared against every item. An item with no matching row
            // keeps a null thumbnailUri, and bind then falls back to contentUri. If several rows
            // match one image, the last row wins.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                for (MediaItem item : items.getValue()) {
                    int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));
                    // Match thumbnail to gallery item by MediaStore IMAGE_ID column
                    if (item.id == imageId) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
                        Uri baseUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                        item.thumbnailUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                    }
                }
            }
            // The grid is filled only after both queries finish, so loading stays visible until
            // thumbnails are matched.
            adapter.setItems(items.getValue());
            // No images at all shows the empty-gallery message in place of an empty grid.
            if (adapter.getItemCount() == 0) {
                stateLayout.showError(getString(R.string.attachments_empty_gallery));
            } else {
                stateLayout.showContent();
            }
        }
    }


    /**
     * No cursor reference is kept, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reloads only on a single granted result; on denial the permission container stays
        // visible.
        if (requestCode == RC_PERMISSION_EXTERNAL_STORAGE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissionAndLoad();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void setUpViews() {
        // Fails before any view setup if the parent cannot provide the selection list.
        if (!(getParentFragment() instanceof DialogSelection)) {
            throw new RuntimeException("Parent fragment must implement MessageAttachmentsDialogInterface!");
        }
        listener = (DialogSelection) getParentFragment();
        adapter = new MediaAdapter();
        // The same span count feeds both the spacing decoration and the layout manager so their
        // column counts agree.
        int spanCount = AppUtils.getInteger(R.integer.chat_attachments_grid_span_count);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                spanCount, (int) AppUtils.getDimension(R.dimen.media_galleries_grid_spacing), false));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.setAdapter(adapter);
        // Runs last because the loader callbacks use the adapter and views set up above.
        checkPermissionAndLoad();
    }

    /**
     * Requested through the fragment so the result arrives in this fragment's
     * onRequestPermissionsResult.
     */
    void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_PERMISSION_EXTERNAL_STORAGE);
    }

    /**
     * id is the MediaStore image id, contentUri the full image URI, and thumbnailUri stays null
     * when no mini thumbnail matched.
     */
    static class MediaItem {
        private int id;
        Uri contentUri;
        private Uri thumbnailUri;
    }

    /**
     * Click handling is left to subclasses. As an inner class, each holder needs an owning
     * fragment instance to be constructed.
     */
    public abstract class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private View checkCircle;
        private MediaItem item;

        MediaViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media_store, parent, false));
            itemView.setOnClickListener(this);
            thumbnail = itemView.findViewById(R.id.gallery_cell_image);
            checkCircle = itemView.findViewById(R.id.gallery_cell_check_circle);
        }

        /**
         * The item is stored as the view tag so onClick can recover it. Image loading is skipped
         * when the context is no longer alive.
         */
        public void bind(MediaItem item, boolean isChecked) {
            this.item = item;
            itemView.setTag(this.item);
            Uri uri = (this.item.thumbnailUri != null) ? this.item.thumbnailUri : this.item.contentUri;
            Context context = thumbnail.getContext();
            if (VumeGlideModule.isContextAlive(context)) {
                AppUtils.getGlideRequests(context)
                        .asDrawable()
                        .load(uri)
                        .into(thumbnail);
            }
            checkCircle.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Updates only the check mark without reloading the image; used by partial payload binds.
         */
        public void setChecked(boolean isChecked) {
            checkCircle.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MediaItem> items = new ArrayList<>();

        /**
         * Keeps the caller's list by reference and refreshes the whole grid.
         */
        void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        // Owning fragment, for view holders declared outside this class
        GalleryAttachmentFragment getFragment() {
            return GalleryAttachmentFragment.this;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaViewHolder mHolder = ((MediaViewHolder) holder);
            MediaItem item = items.get(position);
            // Checked state is membership of the item's content URI string in the parent's
            // selection list.
            mHolder.bind(item, listener.getSelectedIds().contains(item.contentUri.toString()));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every cell is created as a selectable holder, so each one reacts to taps.
            return new SelectableMediaViewHolder(this, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            MediaViewHolder mHolder = ((MediaViewHolder) holder);
            MediaItem item = items.get(position);
            // A payload of Boolean true, as sent after a tap, refreshes only the check mark. Any
            // other payload falls through to super, which performs the full bind above.
            if (payloads != null && !payloads.isEmpty() && payloads.get(0).getClass() == Boolean.class &&
                    (boolean) payloads.get(0)) {
                mHolder.setChecked(listener.getSelectedIds().contains(item.contentUri.toString()));
            } else {
                super.onBindViewHolder(mHolder, position, payloads);
            }
        }
    }
}
