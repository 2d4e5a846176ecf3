// Stand-in for the mention widget library (com.iris.mentionwidget), which no registry serves: the text field
// with @mention suggestions. Written from the app's callers.
package com.iris.mentionwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

public class MentionView extends MultiAutoCompleteTextView {
    public MentionView(Context context) {
        super(context);
    }

    public MentionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Hides the suggestion list. */
    public void hideSuggestions() {
        dismissDropDown();
    }
}
