/*
 * Editor-action listener for the participants filter field: on a submit key it applies the filter
 * and hides the keyboard.
 */
package com.synelix.vume.attachments;

import android.view.KeyEvent;
import android.widget.TextView;

import com.synelix.vume.utils.KeyboardUtils;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final ChatParticipantsBaseFragment fragment;

    SearchEditorActionListener(ChatParticipantsBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (KeyboardUtils.isSubmitKey(actionId, event)) {
            fragment.applyFilter();
            KeyboardUtils.hideKeyboard(v);
        }
        // Returning true consumes every editor action, including ones that are not submit keys.
        return true;
    }
}
