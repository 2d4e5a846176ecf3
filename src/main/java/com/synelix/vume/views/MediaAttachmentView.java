/*
 * Shows one media attachment as a square thumbnail, loaded through a MediaLoader presenter, with a
 * progress spinner, a duration label or icon, and a live badge. bindPresenter resets the
 * placeholders, asks the presenter to load, and registers a MediaUpdateReceiver for the
 * presenter's media id. The presenter then calls back onMediaLoaded or onErrorLoadingMedia, and
 * broadcasts delivered to the receiver also end in bindMedia. Attaching to a window creates a new
 * Glide listener and rebinds the stored presenter. Detaching clears the presenter callback, the
 * listener and the receiver, so updates only reach the view while it is attached.
 */
package com.synelix.vume.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synelix.vume.R;
import com.synelix.vume.chat.dialog.MediaLoader;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.ddb.tasks.callbacks.MediaSingleLoadedCallback;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.glide.VumeGlideModule;

import java.lang.ref.WeakReference;

public final class MediaAttachmentView extends FrameLayout implements MediaSingleLoadedCallback, View.OnClickListener {
    /**
     * Created on attach and set to null on detach; while it is null, Glide loads run with no
     * listener, so nothing hides progressView.
     */
    private RequestListener<Drawable> imageListener;
    private MaskedImageView image;
    private View iconView;
    private View liveBox;
    private TextView timeText;
    private View progressView;
    /**
     * Receiver registered for the current media id; on every bind the old one is unregistered and
     * a new one takes its place.
     */
    private MediaUpdateReceiver receiver;
    @Nullable
    private MediaLoader presenter;
    /**
     * Passed unchanged to KeyboardUtils.openMedia when the image is clicked.
     */
    private String source;

    public MediaAttachmentView(Context context) {
        super(context);
        inflate(getContext(), R.layout.merge_attachment_view, this);
        this.image = findViewById(R.id.image_message_attachment);
        this.iconView = findViewById(R.id.image_message_icon);
        this.timeText = findViewById(R.id.tv_time);
        this.liveBox = findViewById(R.id.live_box);
        this.progressView = findViewById(R.id.progress_message_attachment);
        this.image.setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached before any bindPresenter call does nothing here, because bindPresenter
        // registers the callback and receiver itself.
        if (presenter != null) {
            presenter.setCallback(this);
            imageListener = new GlideImageListener(this);
            unregisterMediaReceiver();
            receiver = new MediaUpdateReceiver(this);
            CognitoJWTParser.registerMediaChangedReceiver(receiver, presenter.getMediaId());
            // bindPresenter swaps the receiver again and restarts the load, now with the fresh
            // imageListener in place.
            bindPresenter(presenter);
            this.image.setOnClickListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // Clicks are ignored until the presenter holds loaded media.
        if (view.getId() == R.id.image_message_attachment && presenter != null && presenter.getMedia() != null) {
            FragmentActivity activity = AppUtils.toFragmentActivity(view.getContext());
            // With a FragmentActivity the media opens from it with false as the last argument;
            // otherwise the plain context is used with true.
            if (activity != null) {
                KeyboardUtils.openMedia(activity, presenter.getMedia(), source, false);
            } else {
                KeyboardUtils.openMedia(view.getContext(), presenter.getMedia(), source, true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            // Stops the presenter from calling onMediaLoaded into a detached view; the presenter
            // itself is kept for the next attach.
            presenter.clearCallback();
            imageListener = null;
        }
        // Runs even with no presenter, since a receiver may still be registered.
        unregisterMediaReceiver();
        image.setOnClickListener(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onErrorLoadingMedia() {
        // Replaces the black placeholder and hides the spinner, leaving the icon, duration and
        // live badge as bindPresenter set them.
        image.setImageResource(R.drawable.img_error_white);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Measures the view as a square: the width spec is used for both dimensions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMediaLoaded(@NonNull Media media) {
        bindMedia(media);
    }

    /**
     * Sets on long click listener.
     *
     * @param onLongClickListener
     *         the on long click listener
     */
    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener onLongClickListener) {
        super.setOnLongClickListener(onLongClickListener);
        // The inner image consumes touches and has its own click listener, so long clicks are
        // forwarded to it as well as to this frame.
        image.setOnLongClickListener(onLongClickListener);
    }

    public void bindPresenter(MediaLoader presenter) {
        this.presenter = presenter;
        final MediaLoader settedPresenter = this.presenter;
        // Registering the callback before load(false) lets the result reach onMediaLoaded.
        presenter.setCallback(this);
        // Resets to the loading state: live badge hidden, spinner shown and a black image until
        // bindMedia decides.
        liveBox.setVisibility(INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        image.setImageResource(R.color.black);
        // Type code 1 shows the icon; code 0 shows an empty duration label that bindMedia fills
        // later; any other code hides both.
        switch (settedPresenter.getMediaTypeCode()) {
            case 1:
                iconView.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                break;
            case 0:
                iconView.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.VISIBLE);
                timeText.setText("");
                break;
            default:
                iconView.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
        }
        settedPresenter.load(false);
        unregisterMediaReceiver();
        receiver = new MediaUpdateReceiver(this);
        CognitoJWTParser.registerMediaChangedReceiver(receiver, presenter.getMediaId());
    }

    private void bindMedia(@NonNull Media media) {
        // Results that arrive while detached are dropped; onAttachedToWindow binds and loads
        // again.
        if (!isAttachedToWindow()) {
            return;
        }
        // media type 0 is a video
        if (media.getMediaType() == 0) {
            timeText.setText(((Video) media).getDurationForDisplay());
        }

        String thumbUrl = media.getSmallThumbnailUrl();
        // Worked case: a live video gives time INVISIBLE and live box VISIBLE; a non-live video
        // gives time VISIBLE and live box INVISIBLE; other non-live types hide both.
        int timeTextVisibility = media.getMediaType() == 0 ? VISIBLE : INVISIBLE;
        int liveBoxVisibility;
        if (media.isLive()) {
            liveBoxVisibility = VISIBLE;
            timeTextVisibility = INVISIBLE;
        } else {
            liveBoxVisibility = INVISIBLE;
        }
        liveBox.setVisibility(liveBoxVisibility);
        timeText.setVisibility(timeTextVisibility);
        // An empty small-thumbnail URL starts no request, so the black placeholder and the spinner
        // stay on screen.
        if (!TextUtils.isEmpty(thumbUrl)) {
            Context context = getContext();
            if (VumeGlideModule.isContextAlive(context)) {
                // Tries the small thumbnail, falls back to the full thumbnail, then to the error
                // drawable; imageListener hides the spinner on success or failure.
                AppUtils.getGlideRequests(context).load(thumbUrl)
                        .error(AppUtils.getGlideRequests(context).load(media.getThumbnailUrl()).error(R.drawable.img_error_white))
                        .listener(imageListener).into(image);
            }
        }
    }

    private void unregisterMediaReceiver() {
        if (receiver != null) {
            CognitoJWTParser.unregisterLocalReceiver(receiver);
        }
    }

    /**
     * Sets media view source.
     *
     * @param source
     *         the source
     */
    public void setSource(String source) {
        this.source = source;
    }

    private static class MediaUpdateReceiver extends BroadcastReceiver {
        /**
         * Weak, so a registered receiver does not keep a detached view alive.
         */
        private WeakReference<MediaAttachmentView> viewRef;

        MediaUpdateReceiver(MediaAttachmentView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the updated Media under the "media" extra; it is stored in the presenter
            // before rebinding, so later clicks open the new version.
            Media media = intent.getParcelableExtra("media");
            MediaAttachmentView view = viewRef.get();
            if (view != null && view.presenter != null) {
                view.presenter.setMedia(media);
                view.bindMedia(media);
            }
        }
    }

    private static class GlideImageListener implements RequestListener<Drawable> {
        private WeakReference<MediaAttachmentView> viewRef;

        GlideImageListener(MediaAttachmentView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false from both callbacks lets Glide still place the image or error
            // drawable into the target.
            if (viewRef.get() != null && viewRef.get().progressView != null) {
                viewRef.get().progressView.setVisibility(GONE);
            }
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (viewRef.get() != null && viewRef.get().progressView != null) {
                viewRef.get().progressView.setVisibility(GONE);
            }
            return false;
        }
    }
}
