/*
 * Exposes the found count and media list of a favourites result. When the result is absent, the
 * count falls back to 0 but the list falls back to null, not to an empty list.
 */
package com.synelix.vume.network.lambdas.responses;

import com.synelix.vume.models.media.Media;

import java.util.List;

public class LambdaFavoriteListResponse {

    private Result result;

    public long getFound() {
        return result != null ? result.getFound() : 0;
    }

    public List<Media> getMedias() {
        return result != null ? result.getMedias() : null;
    }

    private static class Result {

        private long found;
        private List<Media> medias;

        public long getFound() {
            return found;
        }

        public List<Media> getMedias() {
            return medias;
        }
    }
}
