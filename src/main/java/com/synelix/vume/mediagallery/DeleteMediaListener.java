/*
 * Reacts to a bulk media deletion for MediaGalleryFragment. It shows a progress dialog on start
 * and hides it on cancel or finish. On a non-null result it removes the deleted items from the
 * fragment's cache, refreshes the gallery if the fragment is still attached, and broadcasts the
 * converted media list.
 */
package com.synelix.vume.mediagallery;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.tasks.callbacks.BulkDeleteMediaListener;
import com.synelix.vume.network.ddb.tasks.media.AbstractMediaConverter;
import com.synelix.vume.views.ProgressDialogFragment;

import java.util.ArrayList;

class DeleteMediaListener implements BulkDeleteMediaListener {
    final MediaGalleryFragment holder;

    DeleteMediaListener(MediaGalleryFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onDeleteMediaStart() {
        DialogFragment mProgressDialogFragment = new ProgressDialogFragment();
        // Made non-cancelable so it cannot be dismissed while the deletion runs. It is shown in
        // the child fragment manager, tagged with the class name.
        mProgressDialogFragment.setCancelable(false);
        mProgressDialogFragment.show(holder.getChildFragmentManager(), ProgressDialogFragment.class.getName());
    }

    @Override
    public void onDeleteMediaCanceled() {
        holder.hideProgressDialog();
    }

    @Override
    public void onDeleteMediaFinish(@Nullable Pair<AbstractMediaConverter, AbstractMediaConverter> results) {
        holder.hideProgressDialog();

        // A null result ends here once the dialog is hidden, leaving the cache and the gallery
        // unchanged.
        if (results == null) {
            return;
        }

        // The media from both converters is gathered into one list for the broadcast. The cache is
        // pruned by each converter's holders separately, with a null check before each.
        ArrayList<Media> mediaList = new ArrayList<>();
        mediaList.addAll(((results.first)).convertMedia());
        mediaList.addAll(results.second.convertMedia());

        if (holder.cachedMedia.getValue() != null) {
            holder.cachedMedia.getValue().removeAll(results.first.getHolders());
        }

        if (holder.cachedMedia.getValue() != null) {
            holder.cachedMedia.getValue().removeAll(results.second.getHolders());
        }

        // The gallery is refreshed only while attached to an activity; the broadcast below is sent
        // either way.
        if (holder.getActivity() != null) {
            holder.onMediaDeleted();
            holder.onMediaGalleryListRefresh(false);
        }

        CognitoJWTParser.sendMediaListUpdatedBroadcast(false, mediaList);
    }
}
