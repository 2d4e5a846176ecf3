/*
 * Toggles a gallery item's selection on tap. An unselected item is added to the parent's
 * selected-URI list only while the list holds fewer than getCount() entries; otherwise a toast is
 * shown. The cell is then rebound with payload true, so only its check mark changes.
 */
package com.synelix.vume.attachments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.synelix.vume.R;

import timber.log.Timber;

import java.util.List;

class SelectableMediaViewHolder extends GalleryAttachmentFragment.MediaViewHolder {
    final GalleryAttachmentFragment.MediaAdapter adapter;

    SelectableMediaViewHolder(GalleryAttachmentFragment.MediaAdapter adapter, ViewGroup parent) {
        // MediaViewHolder is an inner class, so its constructor is invoked qualified by the owning
        // fragment instance.
        adapter.getFragment().super(parent);
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        final GalleryAttachmentFragment.MediaItem item = (GalleryAttachmentFragment.MediaItem) view.getTag();
        String uri = item.contentUri.toString();
        List<String> ids = adapter.getFragment().listener.getSelectedIds();
        // The parent's list is changed in place, so the adapter's next bind reads the new state.
        if (ids.contains(uri)) {
            ids.remove(uri);
        } else if (ids.size() < adapter.getFragment().listener.getCount()) {
            ids.add(uri);
        } else {
            Toast.makeText(adapter.getFragment().getContext(), R.string.attachments_count_exceeded, Toast.LENGTH_SHORT).show();
            Timber.d("attachments count exceeded");
        }
        // The payload true makes the adapter update only the check mark rather than reload the
        // image.
        adapter.getFragment().adapter.notifyItemChanged(adapter.getFragment().recyclerView.getChildLayoutPosition(view), true);
    }
}
