/*
 * Maps an integer loader id to the media loader that serves it. Ids 1 and 2 build user-post
 * loaders, 3 builds a point-of-view loader, and 4 through 10 build media searches that differ in
 * their numeric argument and search field. Any other id gets null.
 */
package com.synelix.vume.network.lambdas.tasks;

import android.annotation.SuppressLint;

import androidx.loader.content.Loader;

import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;
import com.synelix.vume.utils.AppConfig;

public class MediaLoaderFactory {
    @SuppressLint("SwitchIntDef")
    public static Loader<LambdaResponseWrapper<LambdaMediaResponse>> createLoaderById(int id, String query, String token, Integer offset, boolean shouldWaitForLiveMediaResult) {
        // The query argument means different things by case: it is the identity id for the post
        // loaders, unused for case 3, and the search text for cases 4 through 10.
        switch (id) {
            case 1:
                return new LambdaUserPostsTask(query, token, offset);
            case 2:
                return new LambdaUserPostsTask(query, token, offset);
            case 3:
                AppConfig.getInstance().getPageSize();
                // The point-of-view loader always gets a limit of 50, whatever the config returns.
                Integer limit = 50;
                // shouldWaitForLiveMediaResult is used only here, as the cache-first flag.
                return new LambdaPointOfVuTask(token, offset, limit).withLoadFromCacheFirst(shouldWaitForLiveMediaResult);
            case 4:
                return new LambdaMediaSearchTask(0, "live", query);
            case 5:
                return new LambdaMediaSearchTask(0, "recent", query);
            case 6:
                return new LambdaMediaSearchTask(1, "recent", query);
            case 7:
                return new LambdaMediaSearchTask(1, "description", query);
            case 8:
                return new LambdaMediaSearchTask(0, "description", query);
            case 9:
                return new LambdaMediaSearchTask(1, "username", query);
            case 10:
                return new LambdaMediaSearchTask(0, "username", query);
        }

        // Unknown ids return null, so callers must check the result before using it as a loader.
        return null;
    }

}
