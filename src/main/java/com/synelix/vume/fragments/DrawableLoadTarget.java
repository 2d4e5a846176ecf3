package com.synelix.vume.fragments;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class DrawableLoadTarget extends SimpleTarget<Drawable> {
    final BasePhotoFragment owner;

    /**
     * Target that shows the loaded drawable in the owner's image view.
     *
     * @param owner The photo fragment owner.
     */
    DrawableLoadTarget(BasePhotoFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResourceReady(@NonNull  Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // A null image view skips the display but still reports completion.
        if(this.owner.imageView != null){
            this.owner.imageView.setImageDrawable(resource);
        }
       BasePhotoFragment.onLoadComplete(this.owner);

    }

}
