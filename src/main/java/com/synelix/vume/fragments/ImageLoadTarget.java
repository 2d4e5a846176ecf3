/*
 * Glide target that puts a loaded drawable into the owning photo fragment's image view, if there
 * is one. It then reports to the owner through two static callbacks: first that this url has
 * finished loading, then that loading is complete. On failure it only reports the url as finished,
 * and that call is posted to a Handler.
 */
package com.synelix.vume.fragments;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class ImageLoadTarget extends SimpleTarget<Drawable> {
    final BasePhotoFragment owner;
    final String url;

    /**
     * Target that shows the loaded drawable in the owner's image view.
     *
     * @param owner The photo fragment owner.
     * @param url The url of the resource.
     */
    ImageLoadTarget(BasePhotoFragment owner,String url) {
        super();
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onResourceReady(@NonNull  Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if(this.owner.imageView != null){
            this.owner.imageView.setImageDrawable(resource);
        }
       BasePhotoFragment.onLoadFinished(this.owner,this.url);
       BasePhotoFragment.onLoadComplete(this.owner);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // A no-argument Handler binds to the calling thread's Looper, so the finished call runs on
        // a later pass of that thread's message queue instead of inside Glide's failure callback.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                BasePhotoFragment.onLoadFinished(owner,url);
            }
        });
    }


}
