// Stand-in for the mention widget library (com.iris.mentionwidget): a tokenizer whose tokens start at a prefix
// character and end at a terminator.
package com.iris.mentionwidget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class PrefixTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    private final char prefix;
    private final String terminator;

    public PrefixTokenizer(char prefix, String terminator) {
        this.prefix = prefix;
        this.terminator = terminator;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        for (int i = cursor - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == prefix) {
                return i;
            }
            if (terminator.indexOf(c) >= 0) {
                break;
            }
        }
        return cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int end = text.toString().indexOf(terminator, cursor);
        return end < 0 ? text.length() : end;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        if (text.toString().endsWith(terminator)) {
            return text;
        }
        if (text instanceof Spanned) {
            SpannableString terminated = new SpannableString(text + terminator);
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, terminated, 0);
            return terminated;
        }
        return text + terminator;
    }
}
