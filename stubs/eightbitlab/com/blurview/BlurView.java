// Stand-in for the BlurView library (eightbitlab.com.blurview), which no registry serves: a renderer of the blurred
// background behind a container. Here it is the plain container, drawn without blur.
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Has no setupWith, which the library's BlurView needs to pick the root view it blurs.
 */
public class BlurView extends FrameLayout {
    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
