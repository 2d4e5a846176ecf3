package com.synelix.vume.views;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Custom RecyclerView OnScrollListener for infinite/endless scrolling pagination.
 * Triggers load-more callback when the user scrolls near the end of the list.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

	/** Callback interface for triggering data loading */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	// Number of items from the end at which loading is triggered
	private int threshold;

	// Set once loading has been triggered, until reset
	private boolean loadTriggered = false;

	// Listener, held weakly
	private WeakReference<OnLoadMoreListener> listenerRef;

	/**
	 * Creates and attaches a scroll listener to the given RecyclerView.
	 * @param recyclerView  The RecyclerView to monitor
	 * @param threshold     Number of items from the end to trigger loading
	 */
	private EndlessScrollListener(@NonNull RecyclerView recyclerView, int threshold) {
		// The listener attaches itself on construction, so each new instance adds another scroll
		// listener.
		this.threshold = threshold;
		recyclerView.addOnScrollListener(this);
	}

	/**
	 * Static factory method to create and attach the listener.
	 * @param recyclerView  The RecyclerView to monitor
	 * @param threshold     Number of items from the end to trigger loading
	 * @return  The created scroll listener
	 */
	public static EndlessScrollListener attach(@NonNull RecyclerView recyclerView, int threshold) {
		return new EndlessScrollListener(recyclerView, threshold);
	}

	/**
	 * Removes the scroll listener from the RecyclerView.
	 */
	public void detach(@NonNull RecyclerView recyclerView) {
		recyclerView.removeOnScrollListener(this);
	}

	/**
	 * Resets the load trigger, allowing the listener to fire again.
	 */
	public void resetTrigger() {
		this.loadTriggered = false;
	}

	/**
	 * Sets the listener for load-more events.
	 * The listener is held through a WeakReference.
	 */
	public void setOnLoadMoreListener(@Nullable OnLoadMoreListener listener) {
		this.listenerRef = new WeakReference<>(listener);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		// Only check for load-more when scrolling down
		if (dy > 0) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			if (layoutManager == null) {
				return;
			}

			int visibleItemCount = layoutManager.getChildCount();
			int totalItemCount = layoutManager.getItemCount();
			int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();

			// With 50 items and a threshold of 5, loading starts once first visible plus visible
			// count reaches 45.
			int limit = totalItemCount - this.threshold;

			// Check if we've scrolled past the threshold
			if (!loadTriggered && (firstVisibleItemPos + visibleItemCount) >= limit) {
				// The trigger stays unset if the listener is missing or has been collected, so a
				// later scroll can still fire.
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onLoadMore();
					loadTriggered = true;
				}
			}
		}
	}
}
