// Stand-in for android-spinnerwheel's WheelHorizontalView (antistatic.spinnerwheel; no Maven coordinate exists).
// A horizontal wheel: a swipe left shows the next item, a swipe right the previous one.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class WheelHorizontalView extends AbstractWheel {
    private final int touchSlop;
    private float downX;

    public WheelHorizontalView(Context context) {
        this(context, null);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // Each swipe moves exactly one item however long it is, where the library's
                    // wheel follows the drag and can fling across several items.
                    scroll(dx < 0 ? 1 : -1, 0);
                } else {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
