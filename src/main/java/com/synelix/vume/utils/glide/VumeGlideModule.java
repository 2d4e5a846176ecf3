package com.synelix.vume.utils.glide;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.d_2;
import com.bumptech.glide.load.n.C.f_2;
import com.bumptech.glide.load.n.C.g_2;
import com.bumptech.glide.load.n.C.i_2;

/**
 * Glide module: sets the memory cache size, a 100 MiB disk cache and ARGB_8888 decoding as
 * defaults.
 */
public class VumeGlideModule extends com.bumptech.glide.p.a_2 {

    @Override
    public void a(@NonNull Context context, @NonNull d_2 gBuilder) {

        i_2.a_2 calculator = new i_2.a_2(context);
        // The factor 2.0 scales the calculator's screen-based memory size; the result from c()
        // sizes the memory cache.
        calculator.a(2.0f);

        i_2 lmmc = calculator.a();

        int mbc = lmmc.c();

        // 100*1024*1024 = 104857600 bytes, stored under image_manager_disk_cache.
        gBuilder.a(new f_2(context,"image_manager_disk_cache",100*1024*1024));
        gBuilder.a(new g_2(mbc));

        com.bumptech.glide.r.f_2 rgbq = new com.bumptech.glide.r.f_2().a(com.bumptech.glide.load.b_2
                .PREFER_ARGB_8888);

        gBuilder.a(rgbq);
    }

    /**
     * False for null or for an activity that is destroyed or finishing; any other context counts
     * as alive. Check before starting a load.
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
