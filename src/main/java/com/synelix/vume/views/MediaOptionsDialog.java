package com.synelix.vume.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.synelix.vume.listeners.MediaActionListener;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.workers.BlockedUsersWorker;

/**
 * Bottom options dialog for one media item: favorite, report or block, and cancel.
 */
public class MediaOptionsDialog extends BaseDialogFragment {

    protected Media media;

    private MediaActionListener listener;

    protected Button favoriteButton;

    /**
     * Creates new instance of {@link MediaOptionsDialog}.
     *
     * @param media
     *         the media stream object {@link Media}
     *
     * @return the instance.
     */
    public static MediaOptionsDialog newInstance(Media media) {
        // Always builds a WatchMoreOptionsDialog, which reads the media from its arguments.
        WatchMoreOptionsDialog.WatchMoreOptionsBuilder builder = WatchMoreOptionsDialog.builder();
        builder.setMedia(media);
        return builder.build();
    }

    /**
     * Invoked when the user clicks the cancel action in the current dialog {@link MediaOptionsDialog}.
     */
    protected void cancel() {
        if (listener != null) {
            listener.onClear();
        }
        dismiss();
    }

    /**
     * Invoked when the user clicks the favorite action in the current dialog {@link MediaOptionsDialog}.
     */
    void onFavoriteClicked() {
        if (listener != null) {
            // The favorite flag is read as it stands when clicked; the listener decides what to
            // do.
            if (media.isAddedToFavorite()) {
                listener.onMediaAdded(media);
            } else {
                listener.onMediaRemoved(media);
            }
        }
        dismiss();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // Cleared before the view is destroyed so no callback reaches the listener after that.
        listener = null;
        super.onDestroyView();
    }

    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Sets listener to handle the MediaOptionsDialog
     * response.
     *
     * @param listener
     *         the listener
     */
    void setListener(@Nullable MediaActionListener listener) {
        this.listener = listener;
    }

    public void blockUser(Activity activity, DialogInterface dialog, int which) {
        // Does nothing if the activity is already finishing. Otherwise the block is queued in the
        // background and the activity closes.
        if (!activity.isFinishing()) {
            BlockedUsersWorker.enqueueAction(media.getIdentityId(), "ACTION_BLOCK");
            dismiss();
            activity.finish();
        }
    }
}
