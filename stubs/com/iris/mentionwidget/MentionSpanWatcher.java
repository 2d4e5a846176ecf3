// Stand-in for the mention widget library (com.iris.mentionwidget): drops a mention span from a MentionView once
// the text under it no longer reads as the mention that was chosen.
package com.iris.mentionwidget;

import android.text.Editable;
import android.text.TextWatcher;

public class MentionSpanWatcher implements TextWatcher {
    private final MentionView view;

    public MentionSpanWatcher(MentionView view) {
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
        for (MentionSource.MentionSpan span : s.getSpans(0, s.length(), MentionSource.MentionSpan.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            if (!s.subSequence(start, end).toString().equals(span.text)) {
                s.removeSpan(span);
            }
        }
    }
}
