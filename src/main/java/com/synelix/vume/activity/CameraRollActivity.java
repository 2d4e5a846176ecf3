/*
 * Lets the user browse the device's MediaStore images and videos by album, pick one or several,
 * and preview the shown pick. An image can be cropped, rotated and colour-filtered before it is
 * sent on to ShareActivity_. loadMedia fills allMedia once, showAlbum filters it into shownMedia
 * for the grid, and onMediaClicked keeps the ordered selection and the shown item, selectedMedia.
 * cropMode, cropSource, rotation and filterMatrix all describe selectedMedia alone, so picking
 * another item resets crop mode and the filter. Only that one image is rewritten into MediaStore
 * by onNext.
 */
package com.synelix.vume.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.synelix.vume.R;
import com.synelix.vume.adapters.FilterAdapter;
import com.synelix.vume.cropper.CropImageView;
import com.synelix.vume.imagepicker.ImagePicker;
import com.synelix.vume.imagepicker.MediaType;
import com.synelix.vume.imagepicker.core.model.ValidationError;
import com.synelix.vume.imagepicker.internal.model.PickerConfig;
import com.synelix.vume.imagepicker.media.model.Album;
import com.synelix.vume.upload.file.FileValidator;
import com.synelix.vume.views.AlbumPickerBlurView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;

import app.camera.FilterList;
import logging.core.Logger;

/**
 * The camera roll: the device's images and videos (MediaStore) by album, one or several picked,
 * an image cropped and rotated, a video previewed; "Next" takes the picks to the share screen.
 */
public class CameraRollActivity extends BaseActivity {

    /**
     * Default limit handed to the picker builder; onMediaClicked enforces the maxSelectable read
     * from PickerConfig.
     */
    static final int MAX_SELECTABLE = 10;

    ConstraintLayout rootLayout;
    Toolbar toolbar;
    RecyclerView gridRecycler;
    RecyclerView albumRecycler;
    RecyclerView thumbnailRecycler;
    CropImageView cropView;
    ImageView previewImage;
    ImageView multiSelectButton;
    ImageView adjustButton;
    ViewGroup adjustControls;
    PlayerView playerView;
    TextView titleText;
    ImageView albumToggleButton;
    View bottomBar;
    View emptyView;
    ImageView cameraIcon;
    TextView albumNameView;
    AlbumPickerBlurView albumPickerView;
    View dimOverlay;

    boolean multiSelectMode;
    Album selectedMedia;

    /**
     * Every image and video read by loadMedia, newest first; shownMedia and the album list are
     * derived from it.
     */
    final List<Album> allMedia = new ArrayList<>();
    final List<String> albums = new ArrayList<>();
    /**
     * The grid's data: allMedia filtered to currentAlbum, keeping the newest-first order.
     */
    final List<Album> shownMedia = new ArrayList<>();
    /**
     * Ordered picks; the order gives the grid badge numbers and the attachment order in onNext,
     * and onMediaClicked never lets it drop below one item.
     */
    final List<Album> selection = new ArrayList<>();
    /**
     * Null means the "all media" album.
     */
    String currentAlbum;
    boolean cropMode;
    /**
     * The decoded, unrotated image; every rotation is computed from it afresh, so turns never
     * compound image loss.
     */
    Bitmap cropSource;
    /**
     * Degrees applied to cropSource, always one of 0, 90, 180 or 270.
     */
    int rotation;
    /** The filter picked for the shown image; null for none. */
    ColorMatrix filterMatrix;
    private SimpleExoPlayer player;

    void afterViews() {
        ImagePicker.from(this)
                .builder(EnumSet.allOf(MediaType.class), true)
                .setCountable(true)
                .setMaxSelectable(MAX_SELECTABLE)
                .setColumnCount(4);
        // Set up the toolbar before any media is shown.
        toolbar.getMenu().add(R.string.next).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(item -> {
            onNext();
            return true;
        });
        toolbar.setNavigationOnClickListener(view -> finish());
        // Adapters must be attached before showAlbum, which calls notifyDataSetChanged on the
        // grid's adapter.
        gridRecycler.setLayoutManager(new GridLayoutManager(this, PickerConfig.getInstance().columnCount));
        gridRecycler.setAdapter(new MediaGridAdapter());
        albumRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumRecycler.setAdapter(new AlbumListAdapter());
        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailRecycler.setVisibility(View.GONE);
        setAlbumPickerVisible(false);
        // Media must be loaded before showAlbum filters it, otherwise the grid starts empty.
        loadMedia();
        showAlbum(null);
        // When no item was preset, the newest item of all media is shown and becomes the single
        // pick.
        if (selectedMedia == null && !shownMedia.isEmpty()) {
            selectedMedia = shownMedia.get(0);
        }
        if (selectedMedia != null) {
            selection.add(selectedMedia);
            showPreview(selectedMedia);
        }
        // Hides the crop controls and filter list, since crop mode starts off.
        updateCropControls();
    }

    /**
     * Reads the images and videos of MediaStore, newest first, and the album (bucket) names.
     */
    void loadMedia() {
        allMedia.clear();
        albums.clear();
        ContentResolver resolver = getContentResolver();
        query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        // Images and videos come from two queries, so one merged sort by dateAdded (descending)
        // interleaves them.
        Collections.sort(allMedia, (first, second) -> Long.compare(second.dateAdded, first.dateAdded));
        // A LinkedHashSet drops duplicate bucket names and keeps first-seen order, so albums are
        // listed by their newest item; items without a bucket only appear under all media.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (Album item : allMedia) {
            if (item.bucketName != null) {
                names.add(item.bucketName);
            }
        }
        albums.addAll(names);
    }

    /**
     * Appends one Album per row of the given collection; the column indexes below match the
     * projection order, and DURATION (index 5) exists only in the video projection.
     */
    private void query(ContentResolver resolver, Uri base, boolean video) {
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = resolver.query(base, projection, null, null, null)) {
            // A null cursor yields no rows instead of failing.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                allMedia.add(new Album(id, ContentUris.withAppendedId(base, id), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), video ? cursor.getLong(5) : 0, cursor.getLong(4)));
            }
        } catch (RuntimeException e) {
            // Rows read before the failure stay in allMedia.
            Logger.error(e);
        }
    }

    /**
     * Shows one album's items, or all items for null.
     */
    void showAlbum(String album) {
        currentAlbum = album;
        shownMedia.clear();
        for (Album item : allMedia) {
            if (album == null || album.equals(item.bucketName)) {
                shownMedia.add(item);
            }
        }
        // A null album is labelled with the "all media" string in both the picker header and the
        // title.
        String name = album != null ? album : getString(R.string.camera_roll_all_media);
        albumNameView.setText(name);
        titleText.setText(name);
        gridRecycler.getAdapter().notifyDataSetChanged();
        if (bottomBar != null) {
            bottomBar.setVisibility(shownMedia.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (shownMedia.isEmpty()) {
            Toast.makeText(this, R.string.attachments_empty_gallery, Toast.LENGTH_SHORT).show();
        }
    }

    void toggleAlbumPicker() {
        // Opens the picker when it is hidden and closes it otherwise.
        setAlbumPickerVisible(albumPickerView.getVisibility() != View.VISIBLE);
    }

    private void setAlbumPickerVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        albumPickerView.setVisibility(visibility);
        albumRecycler.setVisibility(visibility);
        dimOverlay.setVisibility(visibility);
        // The arrows turn upside down while the list is open.
        cameraIcon.setRotation(visible ? 180 : 0);
        albumToggleButton.setRotation(visible ? 180 : 0);
        if (visible) {
            // The album list is refreshed only on opening, as albums changes only in loadMedia.
            albumRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    void toggleMultiSelect() {
        multiSelectMode = !multiSelectMode;
        adjustButton.setSelected(multiSelectMode);
        // Leaving multi-select with several picks keeps only the shown item; if none is shown the
        // selection ends empty.
        if (!multiSelectMode && selection.size() > 1) {
            selection.clear();
            if (selectedMedia != null) {
                selection.add(selectedMedia);
            }
        }
        // Rebinds the grid so badges switch between numbers and a check mark.
        gridRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Picks or (in multi-select) toggles an item; an item that fails validation is refused with
     * its message.
     */
    void onMediaClicked(Album item) {
        ValidationError error = FileValidator.validateFile(item);
        if (error != null) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (multiSelectMode) {
            // Tapping a picked item removes it unless it is the only one, and the last remaining
            // pick becomes the shown item; e.g. with [A, B, C], tapping B leaves [A, C] and shows
            // C, while tapping the lone A keeps it.
            if (selection.contains(item)) {
                if (selection.size() > 1) {
                    selection.remove(item);
                    item = selection.get(selection.size() - 1);
                }
            } else if (selection.size() >= PickerConfig.getInstance().maxSelectable) {
                Toast.makeText(this, R.string.attachments_count_exceeded, Toast.LENGTH_SHORT).show();
                return;
            } else {
                selection.add(item);
            }
        } else {
            // Single mode: the tapped item replaces the whole selection.
            selection.clear();
            selection.add(item);
        }
        selectedMedia = item;
        // Any pick drops crop mode and the filter, because both belong to the previously shown
        // item.
        cropMode = false;
        filterMatrix = null;
        showPreview(item);
        updateCropControls();
        gridRecycler.getAdapter().notifyDataSetChanged();
    }

    void showPreview(Album item) {
        // At most one player exists: the previous one is released before a video builds a new one
        // or an image is shown.
        releasePlayer();
        if (item.isVideo()) {
            previewImage.setVisibility(View.GONE);
            cropView.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(item.uri));
            player.prepare();
            player.setPlayWhenReady(true);
        } else {
            playerView.setVisibility(View.GONE);
            cropView.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(item.uri).into(previewImage);
        }
        // A null filterMatrix clears any filter left on the views; it is applied even while a
        // video plays.
        ColorMatrixColorFilter filter = filterMatrix == null ? null : new ColorMatrixColorFilter(filterMatrix);
        previewImage.setColorFilter(filter);
        cropView.setColorFilter(filter);
    }

    /**
     * The crop button: turns crop mode on or off for the shown image.
     */
    void updateCropVisibility() {
        // Videos and an empty selection cannot be cropped.
        if (selectedMedia == null || selectedMedia.isVideo()) {
            return;
        }
        cropMode = !cropMode;
        if (cropMode) {
            // Each time crop mode turns on, the image is decoded anew and any rotation dropped; if
            // decoding fails cropSource is null and rotate and reset do nothing.
            rotation = 0;
            cropSource = decode(selectedMedia.uri);
            cropView.setImageBitmap(cropSource);
        }
        cropView.setVisibility(cropMode ? View.VISIBLE : View.GONE);
        previewImage.setVisibility(cropMode ? View.GONE : View.VISIBLE);
        updateCropControls();
    }

    private void updateCropControls() {
        adjustControls.setVisibility(cropMode ? View.VISIBLE : View.GONE);
        multiSelectButton.setSelected(cropMode);
        if (!cropMode) {
            // The filter list is hidden whenever crop mode is off.
            thumbnailRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * The reset button: drops the rotation and crop window of the image in crop mode.
     */
    void clearSelection() {
        if (cropMode && cropSource != null) {
            rotation = 0;
            cropView.setImageBitmap(cropSource);
        }
    }

    void rotateRight() {
        rotate(90);
    }

    void rotateLeft() {
        rotate(-90);
    }

    private void rotate(int degrees) {
        if (!cropMode || cropSource == null) {
            return;
        }
        // Adding 360 keeps the sum positive before the modulo; e.g. 0 - 90 + 360 = 270 and 270 +
        // 90 + 360 = 720, which gives 0.
        rotation = (rotation + degrees + 360) % 360;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Rotating from cropSource sets a new bitmap, which also resets the crop window.
        cropView.setImageBitmap(Bitmap.createBitmap(cropSource, 0, 0, cropSource.getWidth(), cropSource.getHeight(), matrix, true));
    }

    /**
     * The text and filter buttons: shows or hides the filter list under the image.
     */
    void openAppSettings() {
        if (thumbnailRecycler.getAdapter() == null) {
            // The filter list is created on first use and reused afterwards.
            thumbnailRecycler.setAdapter(new FilterAdapter(getResources(), this::onFilterChosen));
        }
        thumbnailRecycler.setVisibility(thumbnailRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies the filter just picked in the list (its key is kept by FilterList's settings) to the
     * shown image.
     */
    void onFilterChosen() {
        thumbnailRecycler.setVisibility(View.GONE);
        FilterList filters = new FilterList(getResources());
        // A negative selected index is clamped to the first filter.
        String key = filters.getFilterKey(Math.max(0, filters.getSelectedFilterIndex()));
        ColorMatrix matrix = new ColorMatrix();
        // Filters are matched by the end of their key; any key not matched here means no filter.
        if (key.endsWith("grayscale")) {
            matrix.setSaturation(0);
        } else if (key.endsWith("sepia")) {
            matrix.setSaturation(0);
            ColorMatrix tint = new ColorMatrix();
            // Sepia: after full desaturation, green and blue are scaled down; e.g. a gray 200
            // becomes red 200, green 190 and blue 164.
            tint.setScale(1f, 0.95f, 0.82f, 1f);
            matrix.postConcat(tint);
        } else if (key.endsWith("invertColors")) {
            // Each colour channel becomes 255 minus itself; alpha is kept.
            matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
        } else {
            matrix = null;
        }
        filterMatrix = matrix;
        // showPreview hides the crop view, so the crop and preview visibility is restored from
        // cropMode afterwards.
        if (selectedMedia != null && !selectedMedia.isVideo()) {
            showPreview(selectedMedia);
            cropView.setVisibility(cropMode ? View.VISIBLE : View.GONE);
            previewImage.setVisibility(cropMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Takes the picks to the share screen; the shown image goes as its cropped or filtered copy.
     */
    void onNext() {
        if (selection.isEmpty()) {
            Toast.makeText(this, R.string.attachments_empty_gallery, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Uri> attachments = new ArrayList<>();
        for (Album item : selection) {
            Uri uri = item.uri;
            // Only the shown image is rewritten, and only when it is in crop mode or filtered; a
            // cropped image is the crop window's contents, otherwise the full image is decoded,
            // and both pass through the filter.
            if ((cropMode || filterMatrix != null) && item.equals(selectedMedia) && !item.isVideo()) {
                Uri cropped = saveCropped(applyFilter(cropMode ? cropView.getCroppedImage() : decode(item.uri)));
                // When saving fails the original item is sent instead.
                if (cropped != null) {
                    uri = cropped;
                }
            }
            attachments.add(uri);
        }
        ShareActivity_.newBuilder(this).withAttachments(attachments).start();
        // The camera roll closes once the share screen starts.
        finish();
    }

    /**
     * Saves the cropped image into MediaStore, so it is shared as any other picked image.
     */
    Uri saveCropped(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // The file name carries the current time in milliseconds.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "crop_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, MediaType.JPEG.toString());
        try {
            // The MediaStore row is inserted first, then its stream is filled with JPEG data at
            // quality 90.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return uri;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    private Bitmap applyFilter(Bitmap bitmap) {
        // Without a filter the bitmap is returned as is, not copied.
        if (bitmap == null || filterMatrix == null) {
            return bitmap;
        }
        // Draws the image through the colour filter into a new ARGB_8888 bitmap of the same size.
        Bitmap filtered = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filterMatrix));
        new Canvas(filtered).drawBitmap(bitmap, 0, 0, paint);
        return filtered;
    }

    private Bitmap decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // Returns null when the stream cannot be opened or decoded, after logging any
            // exception.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player of a video preview still showing.
        releasePlayer();
        super.onDestroy();
    }

    private class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Square cells: the parent's width over the column count, e.g. 1080 / 4 = 270; when
            // the parent is not yet laid out the width is 0 and 240 is used.
            int side = parent.getWidth() / PickerConfig.getInstance().columnCount;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side > 0 ? side : 240));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is child 0 and the badge child 1; onBindViewHolder looks them up by these
            // indexes.
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(parent.getContext());
            badge.setTextColor(0xFFFFFFFF);
            cell.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Album item = shownMedia.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView badge = (TextView) cell.getChildAt(1);
            PickerConfig config = PickerConfig.getInstance();
            // A loader set in PickerConfig takes precedence over the Glide thumbnail load.
            if (config.imageLoader != null) {
                config.imageLoader.loadThumbnail(image.getContext(), cell.getLayoutParams().height, image, item.uri);
            } else {
                Glide.with(image).load(item.uri).thumbnail(config.thumbnailScale).centerCrop().into(image);
            }
            int index = selection.indexOf(item);
            // Picked cells show their 1-based place in the selection in multi-select, e.g. the
            // second pick shows "2", a check mark otherwise, and nothing when not picked.
            badge.setText(index < 0 ? "" : multiSelectMode ? String.valueOf(index + 1) : "\u2713");
            // Picked cells are dimmed.
            image.setAlpha(index < 0 ? 1f : 0.6f);
            cell.setOnClickListener(view -> onMediaClicked(item));
        }

        @Override
        public int getItemCount() {
            return shownMedia.size();
        }
    }

    private class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setPadding(32, 24, 32, 24);
            row.setTextColor(0xFFFFFFFF);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Row 0 is "all media" (null); row n shows albums[n - 1], hence one extra row in
            // getItemCount.
            String album = position == 0 ? null : albums.get(position - 1);
            ((TextView) holder.itemView).setText(album != null ? album : getString(R.string.camera_roll_all_media));
            holder.itemView.setOnClickListener(view -> {
                showAlbum(album);
                setAlbumPickerVisible(false);
            });
        }

        @Override
        public int getItemCount() {
            return albums.size() + 1;
        }
    }
}
