/*
 * Runs after a delay to hide the search input and show the title again on the given fragment.
 */
package com.synelix.vume.fragments.watch;

import android.view.View;

class HideSearchRunnable implements Runnable {
    final BaseParticipantsFragment fragment;

    HideSearchRunnable(BaseParticipantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The view may be destroyed during the delay, which nulls both fields.
        if (fragment.searchInput == null || fragment.titleView == null) {
            return;
        }
        fragment.searchInput.setVisibility(View.GONE);
        fragment.titleView.setVisibility(View.VISIBLE);
    }
}
