/*
 * Binds one gallery cell for a photo or video: bindMedia loads the thumbnail, sets the live,
 * duration, photo and privacy marks, applies the selection flags and, for media a manager still
 * tracks, shows a progress ring and registers the cell with PhotoManager or VideoUploadManager.
 * onUploadProgress updates the ring and, at 100, drops the listener. Broadcast updates, adds and
 * removals all rebind with flags 1, which has bit 2 clear, so selection display is turned off.
 * onDismiss and onClear remove the manager listeners when the cell is let go.
 */
package com.synelix.vume.adapters.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.adprogressbarlib.AdCircleProgress;
import com.synelix.vume.R;
import com.synelix.vume.listeners.MediaActionListener;
import com.synelix.vume.media.management.PhotoManager;
import com.synelix.vume.media.management.VideoUploadManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.FileUtils;
import com.synelix.vume.utils.glide.VumeGlideModule;

import java.lang.ref.WeakReference;

import outline.helpers.common.text.StringConcat;

// Media type 0 is a video, 1 is a photo.
// Flag bit 2 enables selection mode, bit 4 marks the cell as selected.
public class MediaCellViewHolder extends BaseMediaViewHolder implements View.OnClickListener, MediaActionListener {

    private ImageView thumbnail;
    private TextView timeView;
    private View photo;
    private View liveIndicator;

    private View checkCircle;
    private ImageView checkbox;
    private View privacyView;
    private AdCircleProgress progressView;

    /**
     * Weak so the cell does not keep its owner alive.
     */
    private WeakReference<MediaCellListener> listener;
    /**
     * Last flags given to bindMedia or updateSelectionState; isSelectionMode reads it when
     * progress arrives.
     */
    private int mediaFlags;

    public MediaCellViewHolder(ViewGroup parent, int layoutResId, MediaCellListener listener) {
        super(StringConcat.inflate(parent, layoutResId, parent, false));

        this.listener = new WeakReference<>(listener);

        liveIndicator = itemView.findViewById(R.id.gallery_cell_live);
        timeView = itemView.findViewById(R.id.gallery_cell_time);
        thumbnail = itemView.findViewById(R.id.gallery_cell_image);
        photo = itemView.findViewById(R.id.gallery_cell_photo);
        privacyView = itemView.findViewById(R.id.gallery_cell_privacy);

        checkCircle = itemView.findViewById(R.id.gallery_cell_check_circle);
        checkbox = itemView.findViewById(R.id.gallery_cell_checkbox);

        progressView = itemView.findViewById(R.id.uploading_progress);
    }

    private void updatePrivacyIcon() {
        String id = media.getId();
        boolean local = media.isLocal();
        // Asks the manager matching the type: PhotoManager for photos, VideoUploadManager for
        // anything else.
        boolean tracked = (media.getMediaType() == 1 ? PhotoManager.getInstance()
                : VideoUploadManager.getInstance()).isTracked(id);
        boolean isUploading = local && tracked;

        // The cloud icon wins only for local media still tracked; otherwise the icon follows
        // isOnlyMeOrPrivate.
        privacyView.setBackgroundResource(isUploading ? R.drawable.ic_cloud :
                media.isOnlyMeOrPrivate() ? R.drawable.ic_privacy_only_me :
                        R.drawable.ic_privacy_public);
    }

    private boolean isSelectionMode() {
        // Flags 6 gives 6 & 2 = 2, so selection mode is on; flags 1 gives 0, so it is off.
        return (mediaFlags & 2) == 2;
    }

    public Media getMedia() {
        return this.media;
    }

    @Override
    public void onMediaUpdated(Media media, boolean listOrderChanged) {
        // Flags 1 leaves bit 2 clear, so an update hides the check views even if the cell was in
        // selection mode.
        bindMedia(media, 1);
    }

    @Override
    public void onMediaAdded(Media media) {
        bindMedia(media, 1);
    }

    @Override
    public void onMediaRemoved(Media media) {
        bindMedia(media, 1);
    }

    @Override
    public void onClear() {
        onDismiss();
    }

    @Override
    public void onClick(View v) {
        // If the listener has been collected the click does nothing.
        MediaCellListener l = listener.get();
        if (l != null) {
            l.onCellClicked(MediaCellViewHolder.this);
        }
    }

    public <T extends Media> void bindMedia(T media, int flags) {
        // media must not be null; the steps below read it without a check.
        this.media = media;
        this.mediaFlags = flags;

        boolean liveIndicate = this.media.isLive();
        liveIndicator.setVisibility(liveIndicate ? View.VISIBLE : View.GONE);

        final Context context = itemView.getContext();

        // Image loading is skipped when VumeGlideModule reports the context is not alive; the rest
        // of the cell is still bound.
        if (VumeGlideModule.isContextAlive(context)) {
            // Local media is loaded from its file on disk, remote media from the small thumbnail URL.
            String photoUrl = media.isLocal() ? StringConcat.of("file://").append(media.getMediaType() == 0 ?
                            FileUtils.getVideoThumbPath(media.getId()) : FileUtils.getPhotoThumbPath(media.getId())).toString()
                    : media.getSmallThumbnailUrl();

            // If the first URL fails, Glide falls back to the full thumbnail URL; thumbnail(0.1f)
            // first shows the image at a tenth of its size.
            AppUtils.getGlideRequests(context)
                    .load(photoUrl)
                    .error(AppUtils.getGlideRequests(context).load(this.media.getThumbnailUrl()))
                    .thumbnail(0.1f)
                    .centerCrop()
                    .dontAnimate()
                    .into(thumbnail);
        }

        photo.setVisibility(media.getMediaType() == 1 ? View.VISIBLE : View.GONE);
        // Duration is shown only for videos that are not live.
        timeView.setVisibility(!liveIndicate && media.getMediaType() == 0
                ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(this);
        privacyView.setVisibility(View.VISIBLE);

        updatePrivacyIcon();
        updateSelectionState(flags);

        // Reset on every bind because cells are reused; it becomes visible again only if the
        // matching manager tracks this media id.
        progressView.setVisibility(View.GONE);

        if (media.getMediaType() == 0) {
            Video video = (Video) media;

            timeView.setText(video.getDurationForDisplay());

            if (VideoUploadManager.getInstance().isTracked(media.getId())) {
                progressView.setVisibility(View.VISIBLE);
                // Registers under the media id; onDismiss or a 100 progress removes it.
                VideoUploadManager.getInstance().addTransferListener(this.media.getId(), this);
            }
        }

        if (media.getMediaType() == 1 && PhotoManager.getInstance().isTracked(media.getId())) {
            progressView.setVisibility(View.VISIBLE);
            PhotoManager.getInstance().addListener(this.media.getId(), this);
        }

        // Done last so the receiver subscribes under the media just set.
        registerReceiver();
    }

    public void updateSelectionState(final int mediaFlags) {
        this.mediaFlags = mediaFlags;
        final boolean selectionEnabled = (this.mediaFlags & 2) == 2;
        if (selectionEnabled) {
            // Bit 4 counts only when bit 2 is set: flags 6 shows the filled check, flags 2 the
            // empty circle, flags 4 alone hides both.
            boolean isSelected = (this.mediaFlags & 4) == 4;
            checkCircle.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.VISIBLE);
            checkCircle.setBackgroundResource(isSelected ? R.drawable.indicator_rectangle : R.drawable.empty);
            if (isSelected) {
                checkbox.setBackgroundResource(R.drawable.indicator_circle);
                checkbox.setImageResource(R.drawable.ic_check_circle_primary_24dp);
            } else {
                checkbox.setBackgroundResource(R.drawable.indicator_circle_empty);
                // Cleared so a reused cell does not keep the previous check image.
                checkbox.setImageBitmap(null);
            }
        } else {
            checkCircle.setVisibility(View.GONE);
            checkbox.setVisibility(View.GONE);
        }
    }

    public void onUploadProgress(String mediaId, int progress) {
        // At 100 for this cell's media the item is marked recorded, its icon refreshed, and the
        // listener removed from VideoUploadManager if it still tracks the id, else from
        // PhotoManager.
        if (progress == 100 && TextUtils.equals(mediaId, media.getId())) {
            media.setMediaDisplayTypeRecorded();
            updatePrivacyIcon();

            if (VideoUploadManager.getInstance().isTracked(mediaId)) {
                VideoUploadManager.getInstance().removeTransferListener(media.getId());
            } else {
                PhotoManager.getInstance().removeListener(media.getId());
            }
        }

        // Calls for other ids change nothing; progress 40 with flags 1 shows the ring at 40, while
        // selection mode or 100 hides it.
        if (TextUtils.equals(mediaId, media.getId())) {
            progressView.setVisibility(progress != 100 && !isSelectionMode() ? View.VISIBLE : View.GONE);
            progressView.setAdProgress(progress);
        }
    }

    @Override
    public void onDismiss() {
        // Videos drop their transfer listener and, when local, the broadcast receiver; photos only
        // drop the PhotoManager listener.
        if (media.getMediaType() == 0) {
            VideoUploadManager.getInstance().removeTransferListener(media.getId());
            if (media.isLocal()) {
                unregisterReceiver();
            }
        } else {
            PhotoManager.getInstance().removeListener(media.getId());
        }
    }

    /**
     * onCellClicked receives the whole holder, so the owner can read the item through getMedia.
     */
    public interface MediaCellListener {
        boolean isSelectionEnabled();
        void onCellClicked(MediaCellViewHolder holder);
    }
}
