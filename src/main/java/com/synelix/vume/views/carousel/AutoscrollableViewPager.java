/*
 * Runs a ViewPager that advances one page every 3000 ms and wraps from the last page back to the
 * first. Each tick is posted to a Handler and ends by posting the next one. Touches, visibility
 * changes and window detach cancel the pending tick, and lifting a finger or reattaching queues a
 * fresh one. Page changes use a fixed 500 ms linear scroll, set up through reflection when the
 * view is built.
 */
package com.synelix.vume.views.carousel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.synelix.vume.listeners.CancelCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import timber.log.Timber;

/**
 * Auto scrollable view pager.
 */
public class AutoscrollableViewPager extends ViewPager implements CancelCallback {
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view, normally the UI thread.
     */
    private Handler handler;
    /**
     * One task is reused for every tick, so removeCallbacks in startAutoscroll can find and
     * replace the pending one.
     */
    private AutoscrollTask autoscrollTask;

    public AutoscrollableViewPager(Context context) {
        super(context);
        initialize();
    }

    public AutoscrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        handler = new Handler();
        autoscrollTask = new AutoscrollTask(this);
        try {
            // Replace the pager's scroller so page changes use a fixed duration
            Field mScroller;
            // Reflection on a private ViewPager field; if the field is absent or inaccessible the
            // exception is logged and paging keeps its default timing.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this, new FixedDurationScroller(getContext(), new LinearInterpolator(), 500));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Example with four pages: from item 3 the next index is 4, which equals the count, so it
     * becomes 0 and the jump back to the first page is not animated.
     */
    private void scrollToNext() {
        int currentItem = getCurrentItem();
        int nextItem = currentItem + 1;
        if (nextItem == getAdapter().getCount()) {
            nextItem = 0;
        }
        setCurrentItem(nextItem, nextItem != 0);
    }

    private void startAutoscroll() {
        // Any pending tick is removed before queuing, so at most one tick is ever pending.
        handler.removeCallbacks(autoscrollTask);
        handler.postDelayed(autoscrollTask, 3000L);
    }

    /**
     * Removes every callback and message queued on this handler, not just the autoscroll task.
     */
    private void stopAutoscroll() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs when a queued tick fires: it moves one page on, then queues the next tick, which keeps
     * the cycle going.
     */
    @Override
    public void onCancel() {
        scrollToNext();
        startAutoscroll();
    }

    public void skipToNext() {
        stopAutoscroll();
        scrollToNext();
        startAutoscroll();
    }

    /**
     * Example with four pages: from item 0 the previous index is -1, so it wraps to 3, and the
     * jump to the last page is not animated.
     */
    public void skipToPrevious() {
        stopAutoscroll();
        int currentItem = getCurrentItem();
        int previousItem = currentItem - 1;
        int adapterCount = getAdapter().getCount();
        if (previousItem < 0) {
            previousItem = adapterCount - 1;
        }
        // Only reached when the adapter has no items: a count of 0 leaves the index at -1, so it
        // is clamped to 0.
        if (previousItem < 0) {
            previousItem = 0;
        }
        setCurrentItem(previousItem, previousItem != adapterCount - 1);
        startAutoscroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoscroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoscroll();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: // pager pressed
                stopAutoscroll();
                break;
            case MotionEvent.ACTION_CANCEL: // interceptable events finished
            case MotionEvent.ACTION_UP:
                startAutoscroll();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                stopAutoscroll();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startAutoscroll();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down event that reaches this view is passed to the pager's own handling, so
                // the rest of the gesture, including its lift, reaches this view.
                break;
            case MotionEvent.ACTION_UP:
                startAutoscroll();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer going down is reported as not consumed, and ViewPager's own
                // handling is skipped for it.
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                startAutoscroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                startAutoscroll();
                break;
            // Dragging removes any tick queued earlier, so the timer only restarts after the
            // finger lifts.
            case MotionEvent.ACTION_MOVE:
                stopAutoscroll();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible restarts the wait from zero; any other visibility drops all queued
        // ticks.
        if (visibility == View.VISIBLE) {
            stopAutoscroll();
            startAutoscroll();
        } else {
            stopAutoscroll();
        }
    }

    /**
     * Holds the pager weakly, so a tick still waiting on the handler does not keep the pager
     * reachable; if the pager is gone the tick does nothing.
     */
    private static class AutoscrollTask implements Runnable {
        private WeakReference<CancelCallback> targetRef;

        AutoscrollTask(CancelCallback target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void run() {
            CancelCallback target = targetRef.get();
            if (target != null) {
                target.onCancel();
            }
        }

    }
}
