/*
 * Sets Glide's memory and disk caches and its default decode format when Glide builds its
 * instance. It also offers a check on whether a context can still be used to start a load.
 */
package com.synelix.vume.utils.glide;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

public class VumeGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder gBuilder) {

        MemorySizeCalculator.Builder calculator = new MemorySizeCalculator.Builder(context);
        // The factor 2.0 scales the calculator's screen-based memory size; the result from getMemoryCacheSize()
        // sizes the memory cache.
        calculator.setMemoryCacheScreens(2.0f);

        MemorySizeCalculator lmmc = calculator.build();

        int mbc = lmmc.getMemoryCacheSize();

        // The disk cache sits in the app's internal cache directory under
        // image_manager_disk_cache, capped at 100 × 1024 × 1024 = 104,857,600 bytes.
        gBuilder.setDiskCache(new InternalCacheDiskCacheFactory(context,"image_manager_disk_cache",100*1024*1024));
        gBuilder.setMemoryCache(new LruResourceCache(mbc));

        // Makes ARGB_8888 the preferred bitmap config for requests that do not pick their own
        // format.
        com.bumptech.glide.request.RequestOptions rgbq = new com.bumptech.glide.request.RequestOptions().format(com.bumptech.glide.load.DecodeFormat
                .PREFER_ARGB_8888);

        gBuilder.setDefaultRequestOptions(rgbq);
    }

    /**
     * A null context gives false. An Activity counts as alive only while it is neither destroyed
     * nor finishing. Any other context, such as the application context, gives true.
     */
    public static boolean isContextAlive(Context context){
        if(context == null){
            return false;
        }

        if(context instanceof Activity){
            Activity activity = (Activity)context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }

        return true;
    }
}
