/*
 * Snaps a linear list like LinearSnapHelper, except that no snap distance is returned while either
 * end of the list is completely visible, so the list can rest at its edges.
 */
package com.synelix.vume.adapters.snap;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class EdgeSnapHelper extends LinearSnapHelper {
    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {

        final int adapterItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int firstVisibleItemPosition =
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            final int lastVisibleItemPosition =
                    linearLayoutManager.findLastCompletelyVisibleItemPosition();
            final int firstItem = 0;
            final int lastItem = adapterItemCount - 1;
            // No snapping once the first or the last item is completely visible
            if (((firstItem == firstVisibleItemPosition))
                    || ((lastItem == lastVisibleItemPosition))) {
                // new int[2] is {0, 0}, meaning no movement. With 10 items, a completely visible
                // position 0 or 9 stops snapping. With an empty list the finder returns
                // NO_POSITION (-1), which equals lastItem. Other layout managers always get the
                // parent's distance.
                return new int[2];
            }
        }
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
}
