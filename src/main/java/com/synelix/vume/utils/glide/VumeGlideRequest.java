package com.synelix.vume.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.h_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.k;
import com.bumptech.glide.load.f_2;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.p.d.l;
import com.bumptech.glide.load.p.h.i_2;
import com.bumptech.glide.r.e_2;

import java.io.File;

/**
 * Typed request builder that keeps VumeGlideRequest through chained calls. Several overrides
 * return the base type, so callers may have to cast to reach the named helpers.
 */
public class VumeGlideRequest<TranscodeType> extends j_2<TranscodeType>
                                                implements Cloneable {

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 E() {
        return (VumeGlideRequest)super.E();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 F() {
        return (VumeGlideRequest)super.F();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 G() {
        return (VumeGlideRequest)super.G();
    }

    /**
     * Sets the option in i_2.b to true via the generic option setter.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> disallowHardwareConfig() {
        return (VumeGlideRequest) a(i_2.b,true);
    }
    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 b(boolean b) {
        return (VumeGlideRequest)super.b(b);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> c() {
        return (VumeGlideRequest<TranscodeType>)super.c();
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> b(@DrawableRes int drawableResId) {
        return (VumeGlideRequest<TranscodeType>)super.b(drawableResId);
    }

    /**
     * Named wrapper around the superclass b(); returns the cast result.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> dontAnimate() {
        return (VumeGlideRequest) super.b();
    }
    @CheckResult
    @Override
    public VumeGlideRequest<TranscodeType> clone() {
        return (VumeGlideRequest<TranscodeType>)super.clone();
    }

    /**
     * Same call as the overriding a(e_2) below, but under a name that keeps the VumeGlideRequest
     * type.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> transitionOptions(@Nullable e_2<TranscodeType> transitionOptions) {
        return (VumeGlideRequest<TranscodeType>)super.b(transitionOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@FloatRange(from = 0.0,to = 1.0) float sizeMultiplier) {
        return (VumeGlideRequest<TranscodeType>)super.a(sizeMultiplier);
    }

    /**
     * Returns this, ignoring the superclass return, so the chain stays on this request.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> thumbnailMultiplier(float value) {
        super.b(value);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull com.bumptech.glide.load.n.k diskCacheStrategy) {
        return (VumeGlideRequest) super.a(diskCacheStrategy);
    }

    /**
     * Same as a(k) above, but declared to return VumeGlideRequest.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> withDiskCacheStrategy(@NonNull com.bumptech.glide.load.n.k diskCacheStrategy) {
        return (VumeGlideRequest) super.a(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> a(@NonNull h_2 priority) {
        return (VumeGlideRequest<TranscodeType>)super.a(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> a(@Nullable Drawable placeholder) {
        return (VumeGlideRequest<TranscodeType>)super.a(placeholder);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> a(@DrawableRes int resourceId) {
        return (VumeGlideRequest<TranscodeType>)super.a(resourceId);
    }

    @CheckResult
    @NonNull

    @Override
    public com.bumptech.glide.r.a_2 a(boolean skipMemoryCache) {
        return (VumeGlideRequest) super.a(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> a(int width,int height) {
        return (VumeGlideRequest<TranscodeType>)super.a(width,height);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull f_2 signature) {
        return (VumeGlideRequest) super.a(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> com.bumptech.glide.r.a_2 a(@NonNull g_2<Y> option,@NonNull Y value) {
        return (VumeGlideRequest) super.a(option,value);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull Class resourceClass) {
        return (VumeGlideRequest) super.a(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull l downsampleStrategy) {
        return (VumeGlideRequest) super.a(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull com.bumptech.glide.load.l<Bitmap> transformation) {
        return (VumeGlideRequest) super.a(transformation);
    }

    /**
     * a_5 is the options-merge entry; a(a_2) below forwards to it, so both paths behave the same.
     */
    @CheckResult
    @NonNull
    @Override
    public j_2<TranscodeType> a_5(@NonNull com.bumptech.glide.r.a_2<?> requestOptions) {
        return (VumeGlideRequest)super.a_5(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull com.bumptech.glide.r.a_2<?> o) {
        return (VumeGlideRequest)super.a_5(o);
    }

    /**
     * Sets a separate request as a thumbnail; null is passed through unchanged.
     */
    @NonNull
    public VumeGlideRequest<TranscodeType> thumbnailBuilder(@Nullable j_2<TranscodeType>
                                                              request) {
        super.a(request);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public j_2<TranscodeType> a(@Nullable e_2<TranscodeType>
                                                    transitionOptions) {
        super.a(transitionOptions);
        return this;
    }

    /**
     * The model overloads call the superclass and return this, so the type is kept without a cast.
     */
    @CheckResult
    @NonNull
    @Override
    public j_2<TranscodeType> a(@Nullable Object model) {
        super.a(model);
        return this;
    }

    /**
     * The cast assumes super.a(Bitmap) returns this request.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> loadBitmap(@Nullable Bitmap bmp) {
        return (VumeGlideRequest) super.a(bmp);
    }

    @CheckResult
    @NonNull
    @Override
    public j_2<TranscodeType> a(@Nullable String s) {
        super.a(s);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public j_2<TranscodeType> a(@Nullable Uri uri) {
        super.a(uri);
        return this;
    }

    /**
     * Same as a(Uri), but typed as VumeGlideRequest.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> loadUri(@Nullable Uri uri) {
        super.a(uri);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> a(@Nullable File file) {
        super.a(file);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public j_2<TranscodeType> a(@DrawableRes @Nullable @RawRes Integer resId) {
        return (VumeGlideRequest<TranscodeType>)super.a(resId);
    }

    /**
     * Package-private; requests come from VumeGlideRequests.a(Class).
     */
    VumeGlideRequest(@NonNull com.bumptech.glide.c_2 glide,@NonNull k requestManager,@NonNull Class<TranscodeType> transcodeClass,@NonNull Context context){
        super(glide,requestManager,transcodeClass,context);
    }
}
