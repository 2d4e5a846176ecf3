/*
 * Opens the Sift SDK for an activity and starts collection, passing the config only on the first
 * open in the process. It also sets or clears the Sift user id.
 */
package com.synelix.vume.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import siftscience.android.Sift;

public final class SiftUtils {
    private static boolean siftInitialized;

    public static void openSift(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }

        // Later opens reuse the configuration from the first one; the flag is a plain static, not
        // synchronized.
        if (siftInitialized) {
            Sift.open(activity);
        } else {
            Sift.Config config = new Sift.Config.Builder()
                    .withAccountId("")
                    .withBeaconKey("")
                    .build();
            Sift.open(activity, config);
            siftInitialized = true;
        }

        Sift.collect();
    }

    public static void setSiftUserId(@Nullable String userId) {
        // A null or empty id clears the user instead of setting an empty one.
        if (TextUtils.isEmpty(userId)) {
            Sift.unsetUserId();
        } else {
            Sift.setUserId(userId);
        }
    }
}
