/*
 * Checks that SquareRelativeLayout measures itself as a square whose side is the given width,
 * ignoring an exact height that differs from it.
 */
package com.synelix.vume.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquareRelativeLayoutTest {
    @Test
    public void heightFollowsWidth() {
        SquareRelativeLayout layout = new SquareRelativeLayout(RuntimeEnvironment.getApplication());
        // The height spec is EXACTLY 90, so a measured height of 240 shows that the width
        // overrides even a fixed height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        assertEquals(240, layout.getMeasuredWidth());
        assertEquals(240, layout.getMeasuredHeight());
    }
}
