/*
 * Option set that mirrors Glide's RequestOptions but returns VumeRequestOptions from each
 * override, so option chains keep this type. VumeGlideRequests turns any default options it
 * receives into this class. Each override calls the superclass and casts its result, which is this
 * object or a clone of it.
 */
package com.synelix.vume.utils.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class VumeRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions fitCenter() {
        return (VumeRequestOptions)super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions centerInside() {
        return (VumeRequestOptions)super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions circleCrop() {
        return (VumeRequestOptions)super.circleCrop();
    }

    @NonNull
    @Override
    public VumeRequestOptions lock() {
        // Freezes these options; afterwards Glide throws IllegalStateException on further changes
        // unless autoClone() was used.
        super.lock();
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions onlyRetrieveFromCache(boolean b) {
        return (VumeRequestOptions)super.onlyRetrieveFromCache(b);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions centerCrop() {
        return (VumeRequestOptions)super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions placeholder(@DrawableRes int resId) {
        return (VumeRequestOptions)super.placeholder(resId);
    }

    @CheckResult
    @Override
    public VumeRequestOptions clone() {
        // Returns a separate options object of this class that is not locked, so it can be changed
        // even when this one is locked.
        return (VumeRequestOptions)super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions sizeMultiplier(@FloatRange(from = 0.0,to = 1.0) float sizeMultiplier) {
        // Must lie between 0 and 1; for example, 0.25 on a 400 px target decodes at 100 px.
        return (VumeRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // Decides which data, source or transformed, is written to and read from the disk cache.
        return (VumeRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions placeholder(@Nullable Drawable placeholder) {
        return (VumeRequestOptions)super.placeholder(placeholder);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions priority(@NonNull Priority priority) {
        return (VumeRequestOptions)super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions error(@DrawableRes int resId) {
        return (VumeRequestOptions)super.error(resId);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        // With true, the resource skips the memory cache; disk caching still follows
        // diskCacheStrategy.
        return (VumeRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions override(int overrideWidth,int overrideHeight) {
        // Sets the decoded size in pixels, used instead of the target view's measured size.
        return (VumeRequestOptions)super.override(overrideWidth,overrideHeight);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        // The key becomes part of the cache key, so a new key makes any cached entry for the same
        // model miss.
        return (VumeRequestOptions)super.signature(key);
    }

    @CheckResult
    @NonNull
    @Override
    public <T> VumeRequestOptions set(@NonNull Option<T> option,@NonNull T value) {
        // Stores a typed value under the Option key, where decoders and encoders can read it.
        return (VumeRequestOptions)super.set(option,value);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions decode(@NonNull Class resourceClass){
        return (VumeRequestOptions)super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions format(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        // VumeGlideModule sets PREFER_ARGB_8888 through this option as its default.
        return (VumeRequestOptions)super.format(format);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (VumeRequestOptions)super.downsample(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (VumeRequestOptions)super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // Copies only the options that o sets, overriding the same ones here.
        return (VumeRequestOptions)super.apply(o);
    }

    @NonNull
    @Override
    public VumeRequestOptions autoClone() {
        // Locks these options and marks them so that later changes are made on a clone instead of
        // throwing.
        return (VumeRequestOptions)super.autoClone();
    }
}
