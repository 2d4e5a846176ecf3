/*
 * Switches a RelativeLayout between three displays: its own content children, a loading overlay
 * and an error overlay that shows a message. Each overlay is inflated the first time it is shown,
 * tagged with STATE and added as a child, so addView leaves it out of the content list that
 * showLoading and showError hide. The state field starts from the first styled attribute and is
 * then set by each show method, and isLoading reads it. Detaching drops the content list and
 * overlay references, and attaching rebuilds them by scanning the children, telling overlays apart
 * by tag and id.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.StyleableIds;

import java.util.ArrayList;
import java.util.List;

public class StatefulLayout extends RelativeLayout {
    /**
     * Holds the content children only. It is filled by addView as children are added and is null
     * between detach and the next attach.
     */
    private List<View> childViews = new ArrayList<>();
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    /**
     * Shared by both overlays: each overlay's first creation replaces it, and it is only used for
     * that overlay's addView call.
     */
    private LayoutParams layoutParams;
    /**
     * Tag value that marks a child as an overlay, not content.
     */
    private final static String STATE = "StatefulLayout.STATE";
    // 0 = loading, 1 = content, 2 = error
    private int state;

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads attribute index 0 of STATEFUL_LAYOUT with default 1 (content). Only the state
        // field is set here; no visibility changes until a show method runs.
        TypedArray theAttrs = context.getTheme()
                .obtainStyledAttributes(attrs, StyleableIds.STATEFUL_LAYOUT, 0, 0);
        try {
            this.state = theAttrs.getInteger(0, 1);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading it throws.
            theAttrs.recycle();
        }
    }

    /**
     * The error overlay is built or shown last, after loading and content are hidden, and its
     * message is applied on that call.
     */
    public void showError(String message) {
        setLoadingVisible(false);
        setChildrenVisible(false);
        setErrorVisible(true, message);
        this.state = 2;
    }

    @Override
    public void addView(View child, int index,
                        ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The loading and error overlays carry the STATE tag, so they are kept out of childViews
        // and are never hidden or shown as content. While detached, onAttachedToWindow collects
        // the child.
        if (this.childViews != null && (child.getTag() == null ||
                !child.getTag().equals(STATE))) {
            this.childViews.add(child);
        }
    }

    public void showContent() {
        setLoadingVisible(false);
        setErrorVisible(false, null);
        setChildrenVisible(true);
        this.state = 1;
    }

    public void showLoading() {
        setChildrenVisible(false);
        setErrorVisible(false, null);
        setLoadingVisible(true);
        this.state = 0;
    }

    /**
     * Runs only when childViews is null, so the first attach after construction keeps the list
     * that addView filled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach, the content children and overlays are taken back from the children.
        if (this.childViews == null) {
            this.childViews = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Any tagged child without the loading id is taken as the error overlay.
                if (!STATE.equals(child.getTag())) {
                    this.childViews.add(child);
                } else if (child.getId() == R.id.loading_layout) {
                    this.loadingLayout = (RelativeLayout) child;
                } else {
                    this.errorLayout = (RelativeLayout) child;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The references are dropped while detached; onAttachedToWindow takes them back.
        this.childViews = null;
        this.loadingLayout = null;
        this.errorLayout = null;
    }

    /**
     * Does nothing while the view is detached, because childViews is then null; null entries are
     * skipped.
     */
    private void setChildrenVisible(boolean visible) {
        if (this.childViews != null) {
            for (View view : this.childViews) {
                // GONE rather than INVISIBLE, so hidden children take no space in the layout.
                int visibility = visible ? ViewGroup.VISIBLE : GONE;
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Before any show method runs, this reflects the attribute value read in the constructor.
     */
    public boolean isLoading() {
        return this.state == 0;
    }

    public void setLoadingVisible(boolean visible) {
        // Hiding before the overlay exists does nothing, because only a visible request inflates
        // it.
        int visibility = visible ? ViewGroup.VISIBLE : GONE;
        if (visible && loadingLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with attachToRoot false so the parent's LayoutParams type is used, then the
            // loading_layout view is picked out of the result.
            loadingLayout = (RelativeLayout) inflater.inflate(
                    R.layout.view_loading, this, false).findViewById(R.id.loading_layout);
            // The tag is set before addView, so the addView override does not count the overlay as
            // content.
            loadingLayout.setTag(STATE);
            loadingLayout.requestLayout();
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // RelativeLayout routes addView(child, params) through the overridden addView(child,
            // index, params), where the STATE tag check runs.
            this.addView(loadingLayout, layoutParams);
        } else if (loadingLayout != null) {
            loadingLayout.setVisibility(visibility);
        }
    }

    private void setErrorVisible(boolean visible, String message) {
        int visibility = visible ? ViewGroup.VISIBLE : GONE;
        // The message is applied when the layout is first built and again on each later showError
        // call, so the latest message shows.
        if (visible && errorLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View layout = inflater.inflate(R.layout.view_error, this, false);

            errorLayout = layout.findViewById(R.id.error_layout);
            errorLayout.setTag(STATE);
            errorLayout.requestLayout();

            // With a null message, the TextView keeps the text from the error layout.
            if (message != null) {
                TextView messageText = layout.findViewById(R.id.message);
                messageText.setText(message);
                messageText.requestLayout();
            }
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(errorLayout, layoutParams);
        } else if (errorLayout != null) {
            errorLayout.setVisibility(visibility);
            // Hiding, or showing with a null message, leaves the earlier text in place.
            if (visible && message != null) {
                ((TextView) errorLayout.findViewById(R.id.message)).setText(message);
            }
        }
    }
}
