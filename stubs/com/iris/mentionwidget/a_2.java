// Stand-in for the mention widget library (com.iris.mentionwidget): drops a mention span from a MentionView once
// the text under it no longer reads as the mention that was chosen.
package com.iris.mentionwidget;

import android.text.Editable;
import android.text.TextWatcher;

public class a_2 implements TextWatcher {
    private final MentionView view;

    public a_2(MentionView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (f_2.a_2 span : s.getSpans(0, s.length(), f_2.a_2.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            if (!s.subSequence(start, end).toString().equals(span.text)) {
                s.removeSpan(span);
            }
        }
    }
}
