// Stand-in for android-spinnerwheel's AbstractWheel (antistatic.spinnerwheel; no Maven coordinate exists).
// Keeps the current item of its adapter, shows it centred, and tells listeners about changes and scrolls.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends FrameLayout {
    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private View itemView;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A new adapter keeps the current index when it still fits, else starts at 0. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        if (currentItem >= itemsCount()) {
            currentItem = 0;
        }
        showCurrentItem();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out of range indexes wrap round on a cyclic wheel and are ignored otherwise (or with no items). */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showCurrentItem();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** Moves by itemsToScroll items (negative: back); the move is immediate, time is not animated. */
    public void scroll(int itemsToScroll, int time) {
        if (itemsCount() == 0) {
            return;
        }
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
        setCurrentItem(currentItem + itemsToScroll);
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** The item view is reused, so setting a new adapter of the same layout only changes its text. */
    private void showCurrentItem() {
        if (itemsCount() == 0) {
            removeAllViews();
            itemView = null;
            return;
        }
        // Only the current item's view is built, where the library's wheel also lays out the
        // neighbouring visible items around it.
        View view = viewAdapter.getItem(currentItem, itemView, this);
        if (view != itemView) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            itemView = view;
        }
    }
}
