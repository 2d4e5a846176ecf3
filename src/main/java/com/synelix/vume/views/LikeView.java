/*
 * Like toggle for one bound media item that shows a checkbox, or a progress spinner while a like
 * request is running. A LikeController exists only while the view is attached to a
 * FragmentActivity. Clicks send a like request through it, and onLikeResult restores the checkbox,
 * records the result locally and tells a MediaUpdateListener context. setLikedByUsers separately
 * sets the checkbox from a list of users, checked against the session's identity id.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.synelix.vume.R;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.listeners.MediaUpdateListener;
import com.synelix.vume.media.management.LikeController;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;

import java.util.List;

public class LikeView extends FrameLayout implements View.OnClickListener, LikeController.MediaLikeCallback {
    private CheckBox likeCheckBox;
    private View progressBar;
    private Media media;
    /**
     * While true, setMedia shows the progress spinner instead of the checkbox; onLikeResult clears
     * it on success.
     */
    private boolean pending;
    @Nullable
    private LikeController likeController;
    /**
     * Last liked state worked out in setLikedByUsers. It is null until the first call, so the
     * first list is always applied.
     */
    private Boolean cachedLiked;

    public LikeView(Context context) {
        super(context);
        initViews();
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.merge_like_view, this);
        likeCheckBox = findViewById(R.id.cb_like);
        progressBar = findViewById(R.id.progress_bar);
        likeCheckBox.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        LoaderManager loaderManager = null;
        // Only a FragmentActivity context gives a LoaderManager; otherwise likeController stays
        // null and onClick does nothing.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            loaderManager = LoaderManager.getInstance(activity);
        }
        if (loaderManager != null) {
            likeController = new LikeController(loaderManager);
        }
    }

    @Override
    public void onClick(View v) {
        // Local media is never sent. The checkbox is swapped for the spinner until onLikeResult
        // swaps them back.
        if (v.getId() == R.id.cb_like && likeController != null && !media.isLocal()) {
            likeCheckBox.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            likeController.createLike(this, media);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing and clearing the controller here means a later attach builds a fresh one.
        if (likeController != null) {
            likeController.release();
            likeController = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * A null media hides the checkbox and leaves its checked state as it was; otherwise the
     * checkbox follows the media's liked flag.
     */
    public void setMedia(Media media) {
        this.media = media;
        int visibility = VISIBLE;
        int progressVisibility = INVISIBLE;
        if (this.media == null) {
            visibility = GONE;
        } else {
            likeCheckBox.setChecked(this.media.isLikedByLoggedInUser());
        }
        if (pending) {
            visibility = GONE;
            progressVisibility = VISIBLE;
        }
        likeCheckBox.setVisibility(visibility);
        progressBar.setVisibility(progressVisibility);
    }

    @Override
    public void onLikeResult(Media media, Error error) {
        // A null media result is treated as failure: the checkbox is reset to the bound media's
        // state and no state is saved.
        if (media != null) {
            pending = false;
            boolean currentlyLiked = media.isLikedByLoggedInUser();
            if (currentlyLiked) {
                // Saves the like under the media passed to this callback, not the currently bound
                // item.
                LikeController.saveLike(media.getMediaType(), media.getId(), SessionManager.getInstance().getIdentityId());
            } else {
                // deleteLike takes the identity id before the media id, the reverse of saveLike.
                LikeController.deleteLike(media.getMediaType(), SessionManager.getInstance().getIdentityId(), media.getId());
            }
            likeCheckBox.setChecked(currentlyLiked);
            Context context = getContext();
            // The view's context is told of the updated media only if it implements
            // MediaUpdateListener.
            if (context != null && (context instanceof MediaUpdateListener)) {
                MediaUpdateListener mediaUpdateListener = (MediaUpdateListener) context;
                mediaUpdateListener.onMediaUpdated(media);
            }
        } else if (this.media != null) {
            likeCheckBox.setChecked(this.media.isLikedByLoggedInUser());
        }
        likeCheckBox.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Requires media to be bound already, since its type and id are used to save or delete the
     * local like.
     */
    public void setLikedByUsers(List<User> likedByUsers) {
        if (likedByUsers == null) {
            return;
        }

        String identityId = SessionManager.getInstance().getIdentityId();
        boolean liked = false;
        for (User user : likedByUsers) {
            if (TextUtils.equals(user.getIdentityId(), identityId)) {
                liked = true;
                break;
            }
        }

        //if value has not changed, ignore.
        if (cachedLiked != null && (cachedLiked == liked)) {
            return;
        }

        cachedLiked = liked;

        // Example: a list holding the session user gives liked true. A second such list returns
        // early, while a list without that user sets cachedLiked to false and deletes the stored
        // like.
        if (liked) {
            LikeController.saveLike(media.getMediaType(), media.getId(), identityId);
        } else {
            LikeController.deleteLike(media.getMediaType(), identityId, media.getId());
        }

        likeCheckBox.setChecked(liked);
    }
}
