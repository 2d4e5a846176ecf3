/*
 * Vertical list of attachment views that reuses its children across binds. setAttachments first
 * grows or shrinks the child count to match the loader list, then binds each child to its loader
 * with the stored long-click listener and source. The addView overrides reject any child whose
 * class is not exactly MediaAttachmentView, and the binding loop's cast depends on that.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.synelix.vume.chat.dialog.MediaLoader;

import java.util.List;

/**
 * Compound view that displays message attachments. Binds each attachment
 * to a {@link MediaAttachmentView}.
 */

public class MessageAttachmentsView extends LinearLayout {

    /**
     * Applied to children only when setAttachments runs, so a change takes effect on the next
     * bind.
     */
    private String attachmentSource;
    private OnLongClickListener longClickListener;

    public MessageAttachmentsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MessageAttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public MessageAttachmentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public MessageAttachmentsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
    }

    public void setAttachments(List<MediaLoader> mediaLoaders) {

        int numNewAttachmentViews = mediaLoaders.size();
        int numExistingAttachmentViews = getChildCount();
        // Example: with 2 children and 5 loaders, 3 views are appended. With 5 children and 2
        // loaders, indexes 4, 3 and 2 are removed, counting down so the remaining indexes stay
        // valid.
        if (numNewAttachmentViews > numExistingAttachmentViews) {
            //need to create new
            int numToCreate = numNewAttachmentViews - numExistingAttachmentViews;
            while (numToCreate > 0) {
                MediaAttachmentView mediaAttachmentView = new MediaAttachmentView(getContext());
                mediaAttachmentView.setSource(attachmentSource);
                addView(mediaAttachmentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                numToCreate--;
            }
        } else if (numNewAttachmentViews < numExistingAttachmentViews) {
            //need to remove
            for (int i = numExistingAttachmentViews - 1; i >= numNewAttachmentViews; i--) {
                removeViewAt(i);
            }
        } //else all views will be reused
        //bind all
        for (int i = 0; i < getChildCount(); i++) {
            MediaAttachmentView mediaAttachmentView = (MediaAttachmentView) getChildAt(i);
            mediaAttachmentView.setOnLongClickListener(longClickListener);
            mediaAttachmentView.bindPresenter(mediaLoaders.get(i));
            mediaAttachmentView.setSource(attachmentSource);
        }
    }

    @Override
    public void addView(View child) {
        checkChildType(child);
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        checkChildType(child);
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        checkChildType(child);
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        checkChildType(child);
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        checkChildType(child);
        super.addView(child, index, params);
    }

    /**
     * Kept so that children added later get the same listener in setAttachments; it is also set on
     * this container.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        longClickListener = l;
        super.setOnLongClickListener(l);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the stored copy is dropped; listeners already set on this view and its children are
        // left in place.
        longClickListener = null;
        super.onDetachedFromWindow();
    }

    private void checkChildType(View child) {
        // Compares exact classes, so subclasses of MediaAttachmentView are rejected too.
        if (child.getClass() != MediaAttachmentView.class) {
            throw new IllegalArgumentException("Child must be AttachmentItemView");
        }
    }

    public void setAttachmentSource(String source) {
        this.attachmentSource = source;
    }
}
