package com.synelix.vume.fragments.watch;

import android.view.View;

/**
 * Hides the search field and shows the likes count again; it reads the fragment's views, so it
 * must run while they are bound.
 */
class ResetSearchRunnable implements Runnable {
    final BaseLikesFragment fragment;

    ResetSearchRunnable(BaseLikesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.searchEditText.setVisibility(View.GONE);
        fragment.likesCountView.setVisibility(View.VISIBLE);
    }
}
