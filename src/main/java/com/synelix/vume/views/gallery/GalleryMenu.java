/*
 * Shows a horizontal row of four buttons: delete, upload, privacy and share. Each click is sent by
 * view id to an optional listener and is dropped when no listener is set. Detaching clears the
 * listener, so it has to be set again after the view is reattached. Enabling or disabling the menu
 * applies to every button. Only visibility is saved and restored, through GalleryMenuSavedState.
 */
package com.synelix.vume.views.gallery;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.synelix.vume.R;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.views.textview.VuMeTextView;

public class GalleryMenu extends LinearLayout implements View.OnClickListener {
    private VuMeTextView deleteButton;
    private VuMeTextView uploadButton;
    private VuMeTextView privacyButton;
    private VuMeTextView shareButton;

    /**
     * May be null; onClick checks for this before sending any click.
     */
    @Nullable
    private GalleryMenuListener listener;

    public GalleryMenu(Context context) {
        super(context);
        initViews();
    }

    public GalleryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GalleryMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public GalleryMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setListener(GalleryMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_delete:
                listener.onDeleteClicked();
                break;
            case R.id.btn_upload:
                listener.onUploadClicked();
                break;
            case R.id.btn_privacy:
                listener.onPrivacyClicked();
                break;
            case R.id.btn_share:
                listener.onShareClicked();
                break;
            default:
                break;
        }
    }

    /**
     * After detach, clicks do nothing until setListener is called again.
     */
    @Override
    protected void onDetachedFromWindow() {
        listener = null;
        super.onDetachedFromWindow();
    }

    /**
     * A state of another type is passed whole to the superclass; a state of this type has its
     * inner state unwrapped first and then its saved visibility is applied.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof GalleryMenuSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        GalleryMenuSavedState savedState = (GalleryMenuSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setVisibility(savedState.getVisibility());
    }

    /**
     * Wraps the superclass state with the current visibility. The framework only calls this for
     * views that have an id.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        GalleryMenuSavedState savedState = new GalleryMenuSavedState(superState);
        savedState.setVisibility(getVisibility());
        return savedState;
    }

    /**
     * The buttons are separate views, so each one is updated to match the menu's enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        uploadButton.setEnabled(enabled);
        privacyButton.setEnabled(enabled);
        shareButton.setEnabled(enabled);
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.merge_gallery_menu, this);
        deleteButton = findViewById(R.id.btn_delete);
        uploadButton = findViewById(R.id.btn_upload);
        privacyButton = findViewById(R.id.btn_privacy);
        shareButton = findViewById(R.id.btn_share);
        // Only the upload button gets this tint.
        int color = AppUtils.getColor(R.color.drawable_color_filter);
        AppUtils.setTextColorWithTint(uploadButton, color);
        deleteButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }
}
