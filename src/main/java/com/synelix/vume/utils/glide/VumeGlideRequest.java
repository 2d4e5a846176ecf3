/*
 * Typed Glide request builder: each override delegates to RequestBuilder and hands back either the
 * result cast to VumeGlideRequest or this, so chained calls keep the app's builder type. Extra
 * names such as withDiskCacheStrategy, loadUri, loadBitmap, thumbnailMultiplier and
 * thumbnailBuilder are declared to return VumeGlideRequest, while many overrides keep
 * RequestBuilder as their declared type. The shown code creates instances in
 * VumeGlideRequests.as(Class). The casts hold while the superclass returns this builder or a clone
 * of it, because a clone keeps the runtime class.
 */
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

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class VumeGlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
                                                implements Cloneable {

    /**
     * The declared return type is RequestBuilder, so a chain that continues from here loses the
     * VumeGlideRequest static type even though the object is one.
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> fitCenter() {
        return (VumeGlideRequest)super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> centerInside() {
        return (VumeGlideRequest)super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> circleCrop() {
        return (VumeGlideRequest)super.circleCrop();
    }

    /**
     * Disallows hardware bitmap configs via the superclass disallowHardwareConfig().
     */
    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> disallowHardwareConfig() {
        return (VumeGlideRequest) super.disallowHardwareConfig();
    }
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean b) {
        // With true, the load fails instead of fetching from the source when neither the memory
        // cache nor the disk cache holds the resource.
        return (VumeGlideRequest)super.onlyRetrieveFromCache(b);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> centerCrop() {
        return (VumeGlideRequest<TranscodeType>)super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> placeholder(@DrawableRes int drawableResId) {
        return (VumeGlideRequest<TranscodeType>)super.placeholder(drawableResId);
    }

    /**
     * Named wrapper around the superclass dontAnimate(); returns the cast result.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> dontAnimate() {
        return (VumeGlideRequest) super.dontAnimate();
    }
    @CheckResult
    @Override
    public VumeGlideRequest<TranscodeType> clone() {
        // Produces a separate builder of the same runtime type, so a variant can be set up without
        // changing this one.
        return (VumeGlideRequest<TranscodeType>)super.clone();
    }

    /**
     * Same call as the overriding listener(RequestListener) below, but under a name that keeps the VumeGlideRequest
     * type.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> transitionOptions(@Nullable RequestListener<TranscodeType> transitionOptions) {
        // addListener keeps any listeners already set and adds this one, whereas
        // listener(RequestListener) replaces them.
        return (VumeGlideRequest<TranscodeType>)super.addListener(transitionOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0,to = 1.0) float sizeMultiplier) {
        // Glide accepts only values from 0 to 1 and throws IllegalArgumentException otherwise; for
        // example, 0.5 on a 200 × 200 px target loads at 100 × 100.
        return (VumeGlideRequest<TranscodeType>)super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> thumbnailMultiplier(float value) {
        // Loads a thumbnail at value times the target size alongside the full request, for example
        // 0.25 on a 400 px target gives 100 px. The superclass result is dropped and this builder
        // is returned.
        super.thumbnail(value);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (VumeGlideRequest) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * Same as diskCacheStrategy(DiskCacheStrategy) above, but declared to return VumeGlideRequest.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> withDiskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (VumeGlideRequest) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (VumeGlideRequest<TranscodeType>)super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> placeholder(@Nullable Drawable placeholder) {
        return (VumeGlideRequest<TranscodeType>)super.placeholder(placeholder);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        return (VumeGlideRequest<TranscodeType>)super.error(resourceId);
    }

    @CheckResult
    @NonNull

    @Override
    public RequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (VumeGlideRequest) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> override(int width,int height) {
        // Fixes the decoded width and height in pixels instead of taking them from the target
        // view.
        return (VumeGlideRequest<TranscodeType>)super.override(width,height);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        // The key is mixed into the cache key, so changing it makes the caches treat the same
        // model as a new entry.
        return (VumeGlideRequest) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> RequestBuilder<TranscodeType> set(@NonNull Option<Y> option,@NonNull Y value) {
        return (VumeGlideRequest) super.set(option,value);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> decode(@NonNull Class resourceClass) {
        return (VumeGlideRequest) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (VumeGlideRequest) super.downsample(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (VumeGlideRequest) super.transform(transformation);
    }

    /**
     * apply is the options-merge entry.
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        // Options that the argument sets replace the same options here; options it leaves unset
        // stay as they are.
        return (VumeGlideRequest)super.apply(requestOptions);
    }

    @NonNull
    public VumeGlideRequest<TranscodeType> thumbnailBuilder(@Nullable RequestBuilder<TranscodeType>
                                                              request) {
        // Runs the given builder as a thumbnail request next to this one; passing null removes the
        // thumbnail request.
        super.thumbnail(request);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType>
                                                    transitionOptions) {
        // Replaces any listeners already set with this one, then returns this builder rather than
        // the superclass result.
        super.listener(transitionOptions);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Accepts any model type for which Glide has a registered loader, and returns this builder
        // rather than the superclass result.
        super.load(model);
        return this;
    }

    /**
     * The cast assumes super.load(Bitmap) returns this request.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> loadBitmap(@Nullable Bitmap bmp) {
        return (VumeGlideRequest) super.load(bmp);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> load(@Nullable String s) {
        super.load(s);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        super.load(uri);
        return this;
    }

    /**
     * Same as load(Uri), but typed as VumeGlideRequest.
     */
    @CheckResult
    @NonNull
    public VumeGlideRequest<TranscodeType> loadUri(@Nullable Uri uri) {
        super.load(uri);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public VumeGlideRequest<TranscodeType> load(@Nullable File file) {
        super.load(file);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resId) {
        // Loads an Android drawable or raw resource by its id.
        return (VumeGlideRequest<TranscodeType>)super.load(resId);
    }

    /**
     * Package-private; requests come from VumeGlideRequests.as(Class).
     */
    VumeGlideRequest(@NonNull com.bumptech.glide.Glide glide,@NonNull RequestManager requestManager,@NonNull Class<TranscodeType> transcodeClass,@NonNull Context context){
        super(glide,requestManager,transcodeClass,context);
    }
}
