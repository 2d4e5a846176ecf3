/*
 * RequestManager that builds every typed request as a VumeGlideRequest through its as(Class)
 * override, which lets asDrawable(), asBitmap() and asGifRequest() cast the superclass results.
 * Before storing default request options, it converts them into VumeRequestOptions.
 */
package com.synelix.vume.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class VumeGlideRequests extends RequestManager {
    public VumeGlideRequests(
            @NonNull com.bumptech.glide.Glide glide,@NonNull Lifecycle lifecycle,@NonNull RequestManagerTreeNode treeNode,@NonNull Context context) {
        super(glide,lifecycle,treeNode,context);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<Drawable> asDrawable() {
        return (VumeGlideRequest<Drawable>)super.asDrawable();
    }

    @CheckResult
    @NonNull
    public VumeGlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> asGifRequest() {
        // The superclass asGif() builds its request through as(Class) here, so the result can be
        // cast to VumeGlideRequest.
        return (VumeGlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>)super.asGif();
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> VumeGlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed request is built here, so the casts in asDrawable(), asBitmap() and asGifRequest() only hold
        // if the superclass builds through this method.
        return new VumeGlideRequest<>(glide,this,resourceClass,context);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<Bitmap> asBitmap() {
        return (VumeGlideRequest<Bitmap>)super.asBitmap();
    }

    /**
     * Both branches hand the superclass a VumeRequestOptions. A plain RequestOptions is applied
     * onto a fresh VumeRequestOptions, which copies over the options it sets.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if(requestOptions instanceof VumeRequestOptions){
            super.setRequestOptions(requestOptions);
        }else{
            super.setRequestOptions(new VumeRequestOptions().apply(requestOptions));
        }
    }

    /**
     * Builds the request through asDrawable() before setting the model, so the cast to VumeGlideRequest
     * holds.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<Drawable> loadFromString(@Nullable String model) {
        return (VumeGlideRequest<Drawable>)asDrawable().load(model);
    }
}
