/*
 * Loads one page of a user's timeline through LambdaTimelineTask and feeds the sections to the
 * pending MediaSectionCallback. Paging state lives in the controller's savedState, keyed by loader
 * id. onCreateLoader reads the stored session id and page count to build the request.
 * onLoadFinished stores a new session id and raises the page count when a response brings one.
 * After delivery, every media in the sections goes to controller.observeLiveMedia.
 */
package com.synelix.vume.media.management;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.callbacks.MediaSectionCallback;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.MediaSection;
import com.synelix.vume.network.lambdas.responses.UserVuTimelineResponse;
import com.synelix.vume.network.lambdas.tasks.LambdaResponseWrapper;
import com.synelix.vume.network.lambdas.tasks.LambdaTimelineTask;
import com.synelix.vume.utils.AppConfig;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

class TimelineLoaderCallbacks implements LoaderManager.LoaderCallbacks<LambdaResponseWrapper<UserVuTimelineResponse>> {

    final MediaListManager controller;
    final String userId;
    final boolean loadFromCache;
    /**
     * The last session id seen by this instance. A second delivery carrying the same session id
     * does not advance the page count again.
     */
    private String lastSessionId;

    TimelineLoaderCallbacks(MediaListManager controller, @NonNull String userId, boolean loadFromCache) {
        this.controller = controller;
        this.userId = userId;
        this.loadFromCache = loadFromCache;
    }

    @NonNull
    @Override
    @SuppressWarnings("ConstantConditions")
    public Loader<LambdaResponseWrapper<UserVuTimelineResponse>> onCreateLoader(int id, Bundle args) {
        AppConfig config = AppConfig.getInstance();
        config.getMaxItems();
        // The page size follows the configured maximum.
        return new LambdaTimelineTask(userId,
                controller.savedState.sessionIds.get(id),
                controller.savedState.getPageCount(id),
                config.getMaxItems()
        ).withLoadFromCacheFirst(loadFromCache);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LambdaResponseWrapper<UserVuTimelineResponse>> loader, LambdaResponseWrapper<UserVuTimelineResponse> wrapper) {
        // A null wrapper destroys the loader without telling the callback anything.
        if (wrapper == null) {
            if (controller.manager != null) {
                controller.manager.destroyLoader(loader.getId());
            }
            return;
        }

        UserVuTimelineResponse response = wrapper.getResponse();
        MediaSectionCallback callback = (MediaSectionCallback) controller.getPending(loader.getId());
        if (callback != null) {

            // A successful response with a null section list counts as a failure and goes to
            // onSectionError.
            if (response.isSuccess() && response.getMediaSections() != null) {

                // On success loading, if there are next data, set it accordingly
                String sessionId = response.getSessionId();
                // For example, with page count 2 stored for this id and a response carrying a new
                // session id s, s is saved and the count becomes 3. A later delivery with s again
                // leaves both unchanged. An empty session id only updates lastSessionId.
                if (!TextUtils.equals(lastSessionId, sessionId)) {
                    if (!TextUtils.isEmpty(sessionId)) {
                        controller.savedState.sessionIds.put(loader.getId(), sessionId);
                        controller.savedState.pageCounts.put(loader.getId(), controller.savedState.getPageCount(loader.getId()) + 1);
                    }
                    lastSessionId = sessionId;
                }

                // The sections are copied into a new list, so the callback receives a list
                // separate from the response's own.
                List<MediaSection> sections = new ArrayList<>(response.getMediaSections());
                callback.onSectionsLoaded(sections, response.hasMore());
                // Sections with null media lists are skipped while flattening, so observeLiveMedia
                // gets every media of the page in section order.
                List<Media> medias = new ArrayList<>();
                for (MediaSection section : sections) {
                    if (section.getMedias() != null) {
                        medias.addAll(section.getMedias());
                    }
                }
                controller.observeLiveMedia(medias);
            } else {
                callback.onSectionError(loader.getId(), response.getError().toString());
            }

            // A result from local storage keeps the loader. A result that arrives with no pending
            // callback never reaches this check, so that loader is also left in place.
            if (controller.manager != null && !wrapper.isFromLocalStorage()) {
                controller.manager.destroyLoader(loader.getId());
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LambdaResponseWrapper<UserVuTimelineResponse>> loader) {
        Logger.debug("Loader reset");
    }
}
