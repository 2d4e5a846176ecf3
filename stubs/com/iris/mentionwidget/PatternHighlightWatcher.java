// Stand-in for the mention widget library (com.iris.mentionwidget): colours (and optionally bolds and underlines)
// every match of a pattern while the text changes.
package com.iris.mentionwidget;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternHighlightWatcher implements TextWatcher {
    private final Pattern pattern;
    private final int color;
    private final boolean bold;
    private final boolean underline;

    public PatternHighlightWatcher(String regex, int color, boolean bold, boolean underline) {
        this.pattern = Pattern.compile(regex);
        this.color = color;
        this.bold = bold;
        this.underline = underline;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (Mark mark : s.getSpans(0, s.length(), Mark.class)) {
            for (Object extra : mark.extras) {
                s.removeSpan(extra);
            }
            s.removeSpan(mark);
        }
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            Mark mark = new Mark(color);
            if (bold) {
                mark.extras.add(new StyleSpan(Typeface.BOLD));
            }
            if (underline) {
                mark.extras.add(new UnderlineSpan());
            }
            s.setSpan(mark, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            for (Object extra : mark.extras) {
                s.setSpan(extra, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static class Mark extends ForegroundColorSpan {
        final List<Object> extras = new ArrayList<>();

        Mark(int color) {
            super(color);
        }
    }
}
