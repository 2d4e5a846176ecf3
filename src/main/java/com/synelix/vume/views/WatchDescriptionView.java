/*
 * A vertical panel showing the uploader's avatar and name, the title, the description and an
 * edit/favorite button, plus a control that expands or collapses the text in portrait. bindMedia
 * fills the views and posts updateLayout so that, once the title is laid out, its line count
 * decides whether the expand control appears. Height follows collapsedHeight and expandedHeight,
 * which setCollapsedHeight records and onMeasure and collapse apply. Favorite changes go through a
 * FavoriteController that is built lazily from the host activity's LoaderManager and released on
 * detach. Its callbacks update the media's favorite flag and the button.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.listeners.MediaActionListener;
import com.synelix.vume.media.management.FavoriteController;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.tasks.callbacks.FavoriteMediaCallback;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.LocationProvider;
import com.synelix.vume.views.avatar.AvatarView;

import logging.core.Logger;

public class WatchDescriptionView extends LinearLayout implements View.OnClickListener, MediaActionListener, FavoriteMediaCallback {
    @Nullable
    private DescriptionListener listener;
    private AvatarView avatarView;
    private TextView userNameView;
    private View editButton;
    private TextView titleView;
    private TextView descriptionView;
    private View dividerView;
    private ImageView expandButton;
    private boolean expanded;
    private MediaTypeView mediaTypeView;
    private Media media;
    private boolean isOwnMedia;
    /**
     * Posted to titleView rather than run directly, so getLineCount reflects a finished layout of
     * the new title.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateLayout();
        }
    };

    /**
     * Set once a favorite status query has answered; after that, bindMedia skips a new query when
     * the media already carries a favorite value.
     */
    private boolean favoriteUpdated;
    @Nullable
    private FavoriteController actionHelper;

    /**
     * Both stay 0 until setCollapsedHeight runs in portrait. collapsedHeight is the exact height
     * forced while expanded, and expandedHeight is the layout height first seen, which collapse
     * puts back.
     */
    private int collapsedHeight;
    private int expandedHeight;

    public WatchDescriptionView(Context context) {
        super(context);
        init();
    }

    @Nullable
    private AppCompatActivity getHostActivity() {
        Context context = getContext();
        return context instanceof AppCompatActivity
                ? (AppCompatActivity) context
                : null;
    }

    @Nullable
    private FavoriteController getActionHelper() {
        // Built once and reused until detach; it stays null without a host activity, so every
        // caller checks it.
        if (actionHelper == null) {
            AppCompatActivity activity = getHostActivity();

            if (activity != null) {
                actionHelper = new FavoriteController(LoaderManager.getInstance(activity));
            }
        }
        return actionHelper;
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflates the children into this layout, so the lookups below search its own subtree.
        LinearLayout.inflate(getContext(), R.layout.include_watch_screen_description, this);

        avatarView = findViewById(R.id.user_profile_picture);
        userNameView = findViewById(R.id.user_name);
        editButton = findViewById(R.id.iv_edit);
        titleView = findViewById(R.id.tv_title);
        descriptionView = findViewById(R.id.tv_description);
        dividerView = findViewById(R.id.text_divider);
        mediaTypeView = findViewById(R.id.media_type_view);
        expandButton = findViewById(R.id.iv_expand_collapse);

        editButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
    }

    @Override
    public void onMediaRemoved(Media media) {
        // Without a controller nothing happens. Otherwise the media and the current location go to
        // addToFavorite with this view as callback, and the button is hidden until a callback
        // shows it again.
        FavoriteController helper = getActionHelper();
        if (helper != null) {
            Location location = LocationProvider.getInstance().getLocation();
            helper.addToFavorite(media, new com.synelix.vume.network.ddb.models.Location(location.getLatitude(), location.getLongitude()), this);

            editButton.setVisibility(GONE);
        }
    }

    public void bindMedia(@NonNull Media media) {
        this.media = media;

        avatarView.loadAvatar(this.media.getIdentityId(), this.media.getAvatarName());
        userNameView.setText(this.media.getUsername());
        // Ownership compares identity ids with TextUtils.equals, so two null ids count as equal.
        isOwnMedia = TextUtils.equals(this.media.getIdentityId(), SessionManager.getInstance().getIdentityId());

        // The button shows at once for own media, or when a favorite value is already known from
        // an earlier query. Otherwise it stays hidden while the status is fetched, and
        // onFavoriteStatusUpdated decides.
        if (isOwnMedia || (this.media.isAddedToFavorite() != null && favoriteUpdated)) {
            editButton.setVisibility(VISIBLE);
        } else {
            editButton.setVisibility(GONE);
            FavoriteController helper = getActionHelper();
            if (helper != null) {
                helper.queryFavoriteStatus(this.media, this);
            }
        }
        mediaTypeView.bindMedia(this.media);

        // Lifting the line limit lets the title lay out fully, so updateLayout counts its real
        // lines before clamping.
        titleView.setMaxLines(Integer.MAX_VALUE);
        titleView.setText(this.media.getTitle());
        descriptionView.setVisibility(GONE);
        dividerView.setVisibility(GONE);

        titleView.post(updateRunnable);

        KeyboardUtils.bindText(media.getMediaDescription(), descriptionView, true,true);
    }

    @Override
    public void onAddedToFavorite(Media media) {
        applyFavoriteState(media);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit:
                // Own media goes to the listener for editing. Other media opens MediaOptionsDialog
                // with this view as its MediaActionListener.
                if (isOwnMedia) {
                    if (listener != null) {
                        listener.onEditMedia(media);
                    }
                } else {
                    AppCompatActivity activity = getHostActivity();
                    // The dialog is shown only on a host activity that is not finishing, but
                    // onEditRequested is reported either way.
                    if (activity != null && !activity.isFinishing()) {
                        MediaOptionsDialog optionsDialog = MediaOptionsDialog.newInstance(media);
                        optionsDialog.setListener(this);
                        optionsDialog.show(activity.getSupportFragmentManager(), MediaOptionsDialog.class.getName());
                    }

                    if (listener != null) {
                        listener.onEditRequested();
                    }
                }
                break;

            case R.id.iv_expand_collapse:
                if (expanded) {
                    collapse();
                } else {
                    titleView.setMaxLines(Integer.MAX_VALUE);
                    descriptionView.setVisibility(VISIBLE);
                    dividerView.setVisibility(VISIBLE);
                    expandButton.setImageResource(R.drawable.ic_slide_down);
                    expanded = true;
                    // Expanding pins the layout height to collapsedHeight, the same value
                    // onMeasure forces while expanded in portrait.
                    getLayoutParams().height = collapsedHeight;
                    requestLayout();
                }
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs again after a configuration change, because updateLayout treats portrait and
        // landscape differently.
        titleView.post(updateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The listener and controller are let go on detach; getActionHelper builds a new
        // controller if the view is used again.
        listener = null;
        if (actionHelper != null) {
            actionHelper.release();
            actionHelper = null;
        }
    }

    @Override
    public void onFavoriteStatusUpdated(Media media) {
        Logger.debug("Favorite status has been updated! %s", media.isAddedToFavorite());
        // Copies only the favorite flag into the bound media; null means unknown and keeps the
        // button hidden.
        this.media.setAddedToFavorite(media.isAddedToFavorite());
        editButton.setVisibility(this.media.isAddedToFavorite() == null ? GONE : VISIBLE);
        favoriteUpdated = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener hears of every touch passing through this layout before the children get
        // it; interception itself is left to the default.
        if (listener != null) {
            listener.onInterceptTouch();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modifiedHeight = heightMeasureSpec;

        // Only in portrait while expanded is the height forced to exactly collapsedHeight;
        // otherwise the parent's spec passes through unchanged.
        if (AppUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (expanded) {
                modifiedHeight = MeasureSpec.makeMeasureSpec(collapsedHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, modifiedHeight);
    }

    @Override
    public void onRemovedFromFavorite(Media media) {
        applyFavoriteState(media);
    }

    public void setCollapsedHeight(int collapsedHeight) {
        // Ignored in landscape. The layout height is saved only while expandedHeight is still 0,
        // so later calls keep the first value.
        if(AppUtils.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        if(expandedHeight == 0) {
            expandedHeight = getLayoutParams().height;
        }
        this.collapsedHeight = collapsedHeight;
    }

    public WatchDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void applyFavoriteState(Media media) {
        // Updates the local flag, shows the button again and broadcasts the new favorite state
        // together with the media.
        this.media.setAddedToFavorite(media.isAddedToFavorite());
        editButton.setVisibility(VISIBLE);
        CognitoJWTParser.sendFavoriteListUpdatedBroadcast(media.isAddedToFavorite(), media);
    }

    private void updateLayout() {
        // In portrait, a title over two lines forces a collapse and shows the expand control,
        // while a shorter title shows it only if a description exists. For example, a 3-line title
        // is clamped to 2 lines with the control visible, and a 1-line title with an empty
        // description hides it. Landscape shows everything with no line limit and no control.
        int visibility = GONE;
        int maxLines = 2;

        if(AppUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int lineCount = titleView.getLineCount();

            if (lineCount > 2) {
                collapse();
                visibility = VISIBLE;
            } else if (!TextUtils.isEmpty(descriptionView.getText())) {
                visibility = VISIBLE;
            }
            // collapse above sets expanded to false, so a long title always ends at 2 lines here.
            maxLines = expanded ? Integer.MAX_VALUE : 2;
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            maxLines = Integer.MAX_VALUE;
        }
        titleView.setMaxLines(maxLines);
        expandButton.setVisibility(visibility);
    }

    public void setListener(@Nullable DescriptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMediaAdded(Media media) {
        // The reverse of onMediaRemoved: asks the controller to remove the media from favorites
        // and hides the button until its callback.
        FavoriteController helper = getActionHelper();
        if (helper != null) {
            helper.removeFromFavorite(media, this);
            editButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClear() {
        if (listener != null) {
            listener.onContentUpdated();
        }
    }

    public void setFavoriteEnabled(boolean enabled) {
        editButton.setEnabled(enabled);
    }

    public void setFavoriteVisible(boolean show) {
        this.editButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void collapse() {
        titleView.setMaxLines(2);
        descriptionView.setVisibility(GONE);
        dividerView.setVisibility(GONE);
        expandButton.setImageResource(R.drawable.ic_slide_up);
        expanded = false;

        // The height is restored only after setCollapsedHeight has captured a value.
        if(expandedHeight != 0) {
            getLayoutParams().height = expandedHeight;
            requestLayout();
        }
    }

    public interface DescriptionListener {
        void onContentUpdated();

        void onInterceptTouch();

        void onEditRequested();

        void onEditMedia(@NonNull Media media);
    }
}
