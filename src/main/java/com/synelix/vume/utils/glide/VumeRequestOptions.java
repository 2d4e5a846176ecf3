package com.synelix.vume.utils.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.n.k;
import com.bumptech.glide.load.p.d.l;

/**
 * Request options whose overrides narrow each result to VumeRequestOptions, so chained calls keep
 * this type. Each cast assumes the superclass returns this object or a clone of this class.
 */
public final class VumeRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 E() {
        return (VumeRequestOptions)super.E();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 F() {
        return (VumeRequestOptions)super.F();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 G() {
        return (VumeRequestOptions)super.G();
    }

    /**
     * No cast here; the superclass result is dropped and this instance is returned.
     */
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 D() {
        super.D();
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 b(boolean b) {
        return (VumeRequestOptions)super.b(b);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 c() {
        return (VumeRequestOptions)super.c();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 b(@DrawableRes int resId) {
        return (VumeRequestOptions)super.b(resId);
    }

    /**
     * A clone must stay a VumeRequestOptions or the cast throws.
     */
    @CheckResult
    @Override
    public com.bumptech.glide.r.a_2 clone() {
        return (VumeRequestOptions)super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@FloatRange(from = 0.0,to = 1.0) float sizeMultiplier) {
        return (VumeRequestOptions)super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull k diskCacheStrategy) {
        return (VumeRequestOptions)super.a(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@Nullable Drawable placeholder) {
        return (VumeRequestOptions)super.a(placeholder);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull h_2 priority) {
        return (VumeRequestOptions)super.a(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@DrawableRes int resId) {
        return (VumeRequestOptions)super.a(resId);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(boolean skipMemoryCache) {
        return (VumeRequestOptions) super.a(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(int overrideWidth,int overrideHeight) {
        return (VumeRequestOptions)super.a(overrideWidth,overrideHeight);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull com.bumptech.glide.load.f_2 key) {
        return (VumeRequestOptions)super.a(key);
    }

    @CheckResult
    @NonNull
    @Override
    public <T> com.bumptech.glide.r.a_2 a(@NonNull g_2<T> option,@NonNull T value) {
        return (VumeRequestOptions)super.a(option,value);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull Class resourceClass){
        return (VumeRequestOptions)super.a(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull com.bumptech.glide.load.b_2 format) {
        return (VumeRequestOptions)super.a(format);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull l downsampleStrategy) {
        return (VumeRequestOptions)super.a(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a(@NonNull com.bumptech.glide.load.l<Bitmap> transformation) {
        return (VumeRequestOptions)super.a(transformation);
    }

    /**
     * Merges another options object into this one. VumeGlideRequests relies on this to wrap plain
     * options.
     */
    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions a(@NonNull com.bumptech.glide.r.a_2<?> o) {
        return (VumeRequestOptions)super.a(o);
    }

    /**
     * Every chained result is cast back to VumeRequestOptions; a superclass call that returned
     * another type would throw ClassCastException.
     */
    @NonNull
    @Override
    public com.bumptech.glide.r.a_2 a() {
        return (VumeRequestOptions)super.a();
    }
}
