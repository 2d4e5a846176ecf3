package com.synelix.vume.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.j_2;
import com.bumptech.glide.k;
import com.bumptech.glide.o.h_2;
import com.bumptech.glide.o.m;
import com.bumptech.glide.r.f_2;

/**
 * Request manager that builds VumeGlideRequest objects and stores all default options as
 * VumeRequestOptions.
 */
public class VumeGlideRequests extends k {
    public VumeGlideRequests(
            @NonNull com.bumptech.glide.c_2 glide,@NonNull h_2 lifecycle,@NonNull m treeNode,@NonNull Context context) {
        super(glide,lifecycle,treeNode,context);
    }

    @CheckResult
    @NonNull
    @Override
    public j_2<Drawable> c() {
        return (VumeGlideRequest<Drawable>)super.c();
    }

    @CheckResult
    @NonNull
    public VumeGlideRequest<com.bumptech.glide.load.p.h.c_2> asGifRequest() {
        return (VumeGlideRequest<com.bumptech.glide.load.p.h.c_2>)super.d();
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> VumeGlideRequest<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Every typed request is built here, so the casts in c(), b() and asGifRequest() only hold
        // if the superclass builds through this method.
        return new VumeGlideRequest<>(a,this,resourceClass,b);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<Bitmap> b() {
        return (VumeGlideRequest<Bitmap>)super.b();
    }

    /**
     * Options that are not already VumeRequestOptions are copied into a new instance, so later
     * stored options keep this class.
     */
    @Override
    protected void a(@NonNull f_2 requestOptions) {
        if(requestOptions instanceof VumeRequestOptions){
            super.a(requestOptions);
        }else{
            super.a(new VumeRequestOptions().a(requestOptions));
        }
    }

    /**
     * Builds the request through c() before setting the model, so the cast to VumeGlideRequest
     * holds.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<Drawable> loadFromString(@Nullable String model) {
        return (VumeGlideRequest<Drawable>)c().a(model);
    }
}
