/*
 * Handles a load of the user's own media for MessageAttachmentsMediaFragment. It appends the items
 * to the fragment's cache and sorted list, then shows the grid, or an error text when the adapter
 * is still empty.
 */
package com.synelix.vume.attachments;

import com.synelix.vume.R;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.storage.session.cleanup.UserStorage;

import java.util.ArrayList;
import java.util.List;

class MediaLoadCallback implements UserStorage.ResultCallback {
    final boolean showingDialog;
    final MessageAttachmentsMediaFragment container;

    MediaLoadCallback(MessageAttachmentsMediaFragment container, boolean showingDialog) {
        this.container = container;
        this.showingDialog = showingDialog;
    }

    @Override
    public void onResult(Object ret) {
        // The result is cast unchecked to a list of Media. The cache is created here if it holds
        // null.
        List<Media> localList = (List<Media>) ret;
        if (container.cachedMedia.getValue() == null) {
            container.cachedMedia.setValue(new ArrayList<>());
        }
        container.cachedMedia.getValue().addAll(localList);

        container.mediaList.addAll(localList);
        // statefulLayout is null once the view is destroyed, so the data is still stored but no
        // state is shown.
        if (container.statefulLayout != null) {
            if (container.adapter.getItemCount() != 0) {
                container.statefulLayout.showContent();
            } else {
                // From the error path (showingDialog true) an empty grid shows the generic error;
                // otherwise it shows the empty-gallery text.
                int errorMsgRes = showingDialog ? R.string.generic_error :
                        R.string.media_gallery_my_gallery_empty;
                container.statefulLayout.showError(container.getString(errorMsgRes));
            }
        }
    }
}
