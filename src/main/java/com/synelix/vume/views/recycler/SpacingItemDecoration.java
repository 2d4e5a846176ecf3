/*
 * Picks the side from the layout manager's scroll direction: bottom for vertical lists, right
 * otherwise.
 */
package com.synelix.vume.views.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of the given width after every item of a linear list except the last.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last item is judged by the item count of this layout pass.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        // With no layout manager the horizontal case is used.
        boolean vertical = parent.getLayoutManager() != null && parent.getLayoutManager().canScrollVertically();
        if (vertical) {
            outRect.bottom = spacing;
        } else {
            outRect.right = spacing;
        }
    }
}
