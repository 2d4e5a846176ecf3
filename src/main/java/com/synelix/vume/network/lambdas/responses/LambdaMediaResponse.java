/*
 * Builds a media timeline page from a parsed result, from a ready list, or as an error, and
 * exposes its items, paging flags and session data. getItems flattens whichever of the result's
 * four item lists applies into one cached list. addItems appends to that same list, so later pages
 * build on the first. isSuccess checks only the stored throwable. getFound, getUserId and every
 * setter that writes into result need result to be non-null, while getSessionId and hasMore accept
 * a missing result.
 */
package com.synelix.vume.network.lambdas.responses;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.lambdas.ErrorContainer;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class LambdaMediaResponse implements ErrorContainer {

    private int count;
    private List<Media> medias;
    private Throwable error;
    /**
     * Marked transient, so Java serialization and other serializers that honour the modifier skip
     * it. It is set only through setLoadMore.
     */
    private transient boolean isLoadMore;
    private TimelineResult result;

    public LambdaMediaResponse(Throwable error) {
        this.error = error;
    }

    public LambdaMediaResponse(List<Media> medias) {
        this.medias = medias;
    }

    public void addItems(List<Media> medias) {
        // Builds the cached list first so that appending has a target. Once getItems has run,
        // medias is non-null on every path.
        if (this.medias == null) {
            getItems();
        }
        for (Media media : medias) {
            // Null entries are dropped. The incoming list itself must not be null.
            if (media != null) {
                this.medias.add(media);
            }
        }
    }

    public int getCount() {
        return count;
    }

    @Override
    public Throwable getError() {
        return error;
    }

    public int getFound() {
        return result.found;
    }

    /* The result may carry its items under medias, videos, photos or items;
     * the first one present is used. */
    public List<Media> getItems() {
        if (medias != null) {
            // Return the existing list so items added later are kept.
            return medias;
        }
        // When there is an error, response may not contain a result
        if (result == null) {
            medias = new ArrayList<>();
            return medias;
        }
        try {
            medias = new ArrayList<>();
            // The branch order decides which list wins. A non-null medias list wins even when it
            // is empty, while videos and photos are used only when non-empty. For example, an
            // empty medias list next to a videos list of two entries yields an empty list.
            if (result.medias != null) {
                for (LambdaMediaItem mediaItem : result.medias) {
                    if (mediaItem != null && mediaItem.getItem() != null) {
                        medias.add(mediaItem.getItem());
                    }
                }
            } else if (result.videos != null && !result.videos.isEmpty()) {
                for (Video video : result.videos) {
                    medias.add(video);
                }
            } else if (result.photos != null && !result.photos.isEmpty()) {
                for (Photo photo : result.photos) {
                    medias.add(photo);
                }
            } else if (result.items != null) {
                for (MediaItem mediaItem : result.items) {
                    medias.add(mediaItem.getItem());
                }
            }
            return medias;
        } catch (IllegalStateException e) {
            Logger.error("Error when retrieving lambda response: %s", e.getMessage());
            return null;
        }
    }

    public String getSessionId() {
        return result != null ? result.sessionId : null;
    }

    public String getUserId() {
        return result.userId;
    }

    public boolean hasMore() {
        // A result whose hasMore is absent counts as having no more.
        return result != null && Boolean.TRUE.equals(result.hasMore);
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFound(int found) {
        result.found = found;
    }

    public void setHasMore(boolean hasMore) {
        this.result.hasMore = hasMore;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public void setSessionId(String sessionId) {
        result.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        result.userId = userId;
    }

    @SuppressWarnings({"unused", "MismatchedQueryAndUpdateOfCollection"})
    private class TimelineResult {

        int found, page;
        String sessionId;
        List<LambdaMediaItem> medias;
        List<Video> videos;
        List<Photo> photos;
        List<MediaItem> items;
        String userId, myId;
        Boolean hasMore;
    }

    private class MediaItem {

        Photo photo;
        Video video;

        public Media getItem() {
            return video == null ? photo : video;
        }
    }
}
