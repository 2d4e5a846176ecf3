/*
 * Keeps a bound media item in step with broadcast updates. Each holder owns one
 * MediaUpdateReceiver, and registerReceiver subscribes it under the current media id through
 * CognitoJWTParser. On a matching broadcast the receiver copies the new data into the holder's
 * existing media object and calls onMediaUpdated with listOrderChanged false. Subclasses set media
 * before calling registerReceiver and call unregisterReceiver when done; mediaId records which id
 * is currently subscribed.
 */
package com.synelix.vume.adapters.holders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.callbacks.DismissCallback;
import com.synelix.vume.models.media.Media;

import java.lang.ref.WeakReference;

public abstract class BaseMediaViewHolder extends RecyclerView.ViewHolder implements DismissCallback {

    private String mediaId;
    protected Media media;
    private final MediaUpdateReceiver receiver;

    protected static class MediaUpdateReceiver extends BroadcastReceiver {

        /**
         * Weak so a registered receiver does not keep a recycled holder and its views in memory.
         */
        private WeakReference<BaseMediaViewHolder> mediaRef;

        MediaUpdateReceiver(BaseMediaViewHolder holder) {
            mediaRef = new WeakReference<>(holder);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Media media = intent.getParcelableExtra("media");
            BaseMediaViewHolder holder = mediaRef.get();
            // The broadcast is ignored unless the holder is still reachable, both items exist, and
            // id and media type both match, so a photo and a video sharing an id do not update
            // each other.
            if (holder != null && holder.media != null && media != null &&
                    holder.media.getId().equals(media.getId()) &&
                    holder.media.getMediaType() == media.getMediaType()) {
                // Copies into holder.media instead of replacing it, so other code holding that
                // same object sees the new values.
                media.copyTo(holder.media);
                holder.onMediaUpdated(holder.media, false);
            }
        }
    }

    public BaseMediaViewHolder(View itemView) {
        super(itemView);
        receiver = new MediaUpdateReceiver(this);
    }

    @Override
    public abstract void onDismiss();

    public abstract void onMediaUpdated(Media media, boolean listOrderChanged);

    protected void registerReceiver() {
        if (media == null) {
            return;
        }
        // Registers only when the id differs from the last one: binding A registers A, binding A
        // again does nothing, then binding B registers B.
        if (TextUtils.isEmpty(mediaId) || !mediaId.equals(media.getId())) {
            mediaId = media.getId();
            CognitoJWTParser.registerMediaChangedReceiver(receiver, media.getId());
        }
    }

    protected void unregisterReceiver() {
        // Clearing mediaId makes the next registerReceiver register again, even for the same id.
        mediaId = null;
        CognitoJWTParser.unregisterLocalReceiver(receiver);
    }

}
