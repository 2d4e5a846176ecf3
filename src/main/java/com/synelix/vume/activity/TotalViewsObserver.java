/*
 * A LiveData observer that fires once: on its first change it removes itself, then stores any
 * non-null count in the owner's viewsCount and media and rebinds the description view.
 */
package com.synelix.vume.activity;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

class TotalViewsObserver implements Observer {

    final WatchActivity owner;
    final LiveData liveData;

    TotalViewsObserver(WatchActivity owner, LiveData liveData) {
        this.owner = owner;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(@Nullable Object viewsCount) {
        // The cast throws ClassCastException if the LiveData emits anything other than an Integer.
        Integer viewCount = (Integer) viewsCount;
        //Remove the observer from the LiveData
        liveData.removeObserver(this);
        if (viewCount != null) {
            owner.viewsCount = viewCount;
            owner.media.setTotalViewsCount(viewCount);
            owner.descriptionView.bindMedia(owner.media);
        }
    }
}
