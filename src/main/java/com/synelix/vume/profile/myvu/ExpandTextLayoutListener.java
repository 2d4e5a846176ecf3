/*
 * One-shot layout listener that shows the profile bio text once it has been laid out. It shows the
 * toggle only if the text wraps past three lines, then unregisters itself.
 */
package com.synelix.vume.profile.myvu;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

class ExpandTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ProfileFragment holder;

    ExpandTextLayoutListener(ProfileFragment fragment) { this.holder = fragment; }

    @Override
    public void onGlobalLayout() {
        if (holder.bioText != null) {
            ProfileFragment fragment = holder;
            fragment.bioText.setVisibility(View.VISIBLE);

            // the toggle is only needed when the text runs past three lines
            int toggleViewVisibility = (fragment.bioText.length() > 0 && fragment.bioText.getLineCount() > 3) ? View.VISIBLE : View.GONE;
            // For example, a bio that wraps to four lines gives VISIBLE, while empty text or
            // exactly three lines gives GONE.
            fragment.bioToggle.setVisibility(toggleViewVisibility);
        }

        TextView bioText = holder.bioText;
        // Removal only happens while bioText exists, so if it is null the listener stays
        // registered for the next layout pass.
        if (bioText != null) bioText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
