/*
 * Delayed step that hides the search field and shows the likes title again. It does nothing if the
 * fragment's views were already released.
 */
package com.synelix.vume.fragments.watch;

import android.view.View;

class ResetSearchRunnable implements Runnable {
    final BaseLikesFragment fragment;

    ResetSearchRunnable(BaseLikesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.searchEditText == null || fragment.likesCountView == null) {
            return;
        }
        fragment.searchEditText.setVisibility(View.GONE);
        fragment.likesCountView.setVisibility(View.VISIBLE);
    }
}
